/*
 * Builds the request for the queue endpoint. The host comes from ServerUrls unless setKeyAndHost
 * has supplied one. The parameters always carry the group id, plus the key once one is set.
 * Calling setKeyAndHost before sending changes both the URL and the parameter list.
 */
package com.netease.mpay.server.queue;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class QueueRequest extends BaseRequest {

  private String groupId;
  private String key;

  private String baseUrl;

  public QueueRequest(String groupId) {
    super(0, "/queue");
    this.groupId = groupId;

    this.key = null;

    this.baseUrl = null;
  }

  @Override
  public String getUrl(Activity activity, String checkSum){
    // A null or empty baseUrl falls back to the default queue host, and the path is appended to
    // whichever host is chosen.
    return (TextUtils.isEmpty(baseUrl) ? ServerUrls.getQueueUrl() : baseUrl) + path;
  }

  @Override
  public ArrayList<Endpoint> buildParams(Context context) {
    ArrayList<Endpoint> params = new ArrayList<Endpoint>();

    params.add(new SimpleNameValuePair("group", groupId));

    // The key is omitted while it is null or empty, so a fresh request sends only the group.
    if(!TextUtils.isEmpty(key))
      params.add(new SimpleNameValuePair("key", key));

    return params;
  }

  public void setKeyAndHost(String key, String baseUrl) {
    this.key = key;
    this.baseUrl = baseUrl;
  }

}
