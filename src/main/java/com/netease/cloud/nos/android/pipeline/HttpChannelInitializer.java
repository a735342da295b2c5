/*
 * Sets up each new plain-HTTP client socket channel. Outgoing requests are encoded, and incoming
 * responses are decoded and merged into whole messages before PipelineHttpClientHandler receives
 * them.
 */
package com.netease.cloud.nos.android.pipeline;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;

public class HttpChannelInitializer extends ChannelInitializer<SocketChannel> {
	@Override
	protected void initChannel(SocketChannel ctx) throws Exception {
		ChannelPipeline pipeline = ctx.pipeline();

		HttpResponseDecoder decoder = new HttpResponseDecoder();
		HttpRequestEncoder encoder = new HttpRequestEncoder();
		// 1024 * 1024 = 1,048,576 bytes is the most response content the aggregator will collect
		// into one message.
		HttpObjectAggregator aggregator = new HttpObjectAggregator(1024 * 1024);
		// Inbound data passes through decoder, then aggregator, then handler; the encoder only
		// acts on outbound writes.
		pipeline.addLast("decoder", decoder);
		pipeline.addLast("encoder", encoder);
		pipeline.addLast("aggregator", aggregator);
		pipeline.addLast("handler", new PipelineHttpClientHandler());

	}
}
