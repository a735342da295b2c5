package com.netease.loginapi.http;

import com.netease.loginapi.HttpResponse;
import com.netease.loginapi.http.comms.HttpCommsBuilder;

/** Turns a response into the object the call wants (or throws the service's refusal). */
public interface ResponseReader {
    Object read(HttpCommsBuilder builder, HttpResponse response) throws Exception;
}
