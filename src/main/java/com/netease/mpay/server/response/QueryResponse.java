/*
 * Query result type that adds no fields to BaseResultResponse.
 */
package com.netease.mpay.server.response;

public class QueryResponse extends BaseResultResponse {
}
