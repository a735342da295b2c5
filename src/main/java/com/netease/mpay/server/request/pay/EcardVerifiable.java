/*
 * Empty marker interface that EcardVerifyRequest implements purely as a type tag.
 */
package com.netease.mpay.server.request.pay;

public interface EcardVerifiable {
  // marker
}
