/*
 * Records an OkHttp call's lifecycle as a trace string: each EventListener callback overridden
 * here appends its own name followed by ">" to events. A fresh HTTPS request typically reads
 * "callStart>dnsStart>dnsEnd>connectStart>secureConnectStart>secureConnectEnd>connectEnd>connectionAcquired>requestHeadersStart>…".
 * events is never cleared, so attaching one tracker to several calls concatenates their traces.
 */
package com.draletro.impl.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class StageTracker extends EventListener {
 // 记录请求经过的各阶段事件
 public final StringBuilder events = new StringBuilder();

 @Override
 public void callEnd(Call call) {
  // In OkHttp, either callEnd or callFailed normally closes a call's trace.
  events.append("callEnd>");
 }

 @Override
 public void callFailed(Call call, IOException ioe) {
  events.append("callFailed>");
 }

 @Override
 public void callStart(Call call) {
  events.append("callStart>");
 }

 @Override
 public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
  events.append("connectEnd>");
 }

 @Override
 public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
  // OkHttp may try another route after a failed connect, so a trace can show several connectStart
  // entries.
  events.append("connectFailed>");
 }

 @Override
 public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
  events.append("connectStart>");
 }

 @Override
 public void connectionAcquired(Call call, Connection connection) {
  // connectionAcquired with no preceding connect or DNS events means a pooled connection was
  // reused.
  events.append("connectionAcquired>");
 }

 @Override
 public void connectionReleased(Call call, Connection connection) {
  events.append("connectionReleased>");
 }

 @Override
 public void dnsEnd(Call call, String s, List<InetAddress> inetAddressList) {
  events.append("dnsEnd>");
 }

 @Override
 public void dnsStart(Call call, String s) {
  events.append("dnsStart>");
 }

 @Override
 public void requestBodyEnd(Call call, long l) {
  // The request body events appear only when the request has a body.
  events.append("requestBodyEnd>");
 }

 @Override
 public void requestBodyStart(Call call) {
  events.append("requestBodyStart>");
 }

 @Override
 public void requestHeadersEnd(Call call, Request request) {
  events.append("requestHeadersEnd>");
 }

 @Override
 public void requestHeadersStart(Call call) {
  events.append("requestHeadersStart>");
 }

 @Override
 public void responseBodyEnd(Call call, long l) {
  events.append("responseBodyEnd>");
 }

 @Override
 public void responseBodyStart(Call call) {
  events.append("responseBodyStart>");
 }

 @Override
 public void responseHeadersEnd(Call call, Response response) {
  events.append("responseHeadersEnd>");
 }

 @Override
 public void responseHeadersStart(Call call) {
  events.append("responseHeadersStart>");
 }

 @Override
 public void secureConnectEnd(Call call, Handshake handshake) {
  // The secure connect pair appears only for TLS connections, between connectStart and connectEnd.
  events.append("secureConnectEnd>");
 }

 @Override
 public void secureConnectStart(Call call) {
  events.append("secureConnectStart>");
 }
}
