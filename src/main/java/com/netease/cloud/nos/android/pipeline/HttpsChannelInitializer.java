/*
 * Builds the client Netty pipeline for each new socket channel: inbound bytes go through TLS, then
 * HTTP response decoding and aggregation into whole messages, then PipelineHttpClientHandler,
 * while outbound requests pass the encoder and then TLS.
 */
package com.netease.cloud.nos.android.pipeline;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

public class HttpsChannelInitializer extends ChannelInitializer<SocketChannel> {
	/**
	 * Passed to the SSL engine as the peer host and port, so the certificate host-name check
	 * compares against host.
	 */
	private final String host;
	private final int port;

	public HttpsChannelInitializer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	protected void initChannel(SocketChannel ctx) throws Exception {
		ChannelPipeline pipeline = ctx.pipeline();

		// default context validates the server certificate chain; the HTTPS check, its host name
		SSLEngine engine = SSLContext.getDefault().createSSLEngine(host, port);
		SSLParameters parameters = engine.getSSLParameters();
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		engine.setSSLParameters(parameters);
		// Client mode makes this side start the TLS handshake.
		engine.setUseClientMode(true);
		SslHandler ssl = new SslHandler(engine);
		HttpResponseDecoder decoder = new HttpResponseDecoder();
		HttpRequestEncoder encoder = new HttpRequestEncoder();
		// Aggregated response content is capped at 1024 * 1024 = 1,048,576 bytes.
		HttpObjectAggregator aggregator = new HttpObjectAggregator(1024 * 1024);
		// TLS goes first so every later handler sees plaintext; the aggregator must follow the
		// decoder because it joins the decoder's parts.
		pipeline.addLast("ssl", ssl);
		pipeline.addLast("decoder", decoder);
		pipeline.addLast("encoder", encoder);
		pipeline.addLast("aggregator", aggregator);
		pipeline.addLast("handler", new PipelineHttpClientHandler());
	}
}
