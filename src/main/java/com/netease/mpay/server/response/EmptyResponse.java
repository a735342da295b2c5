/*
 * A result response that adds no fields of its own beyond BaseResultResponse.
 */
package com.netease.mpay.server.response;

public class EmptyResponse extends BaseResultResponse {
}
