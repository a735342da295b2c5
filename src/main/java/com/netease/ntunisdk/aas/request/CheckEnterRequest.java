/*
 * Sends the event as a JSON POST to /check_enter, reusing EnterRequest's body, headers and
 * timing-result parsing.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

public final class CheckEnterRequest extends EnterRequest {
  public CheckEnterRequest(String serverDomain, String gameId, GameEvent event) {
    super(serverDomain, gameId, "/check_enter", event);
  }

  @Override
  public final UrlMethod getMethod() {
    return UrlMethod.POST;
  }
}
