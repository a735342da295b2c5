// Stand-in for the NOS upload SDK (see core/AcceleratorConf): the last stage of its Netty
// pipeline. It keeps the server's answer on the channel and closes it.
package com.netease.cloud.nos.android.pipeline;

import java.nio.charset.StandardCharsets;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.util.AttributeKey;

public class PipelineHttpClientHandler extends SimpleChannelInboundHandler<FullHttpResponse> {

    public static final AttributeKey<Answer> ANSWER = AttributeKey.valueOf("nos.answer");

    public static class Answer {
        public final int code;
        public final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpResponse response) {
        ctx.channel().attr(ANSWER).set(new Answer(response.status().code(),
                response.content().toString(StandardCharsets.UTF_8)));
        ctx.close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }
}
