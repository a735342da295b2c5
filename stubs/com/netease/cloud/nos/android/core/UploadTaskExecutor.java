// Stand-in for the NOS upload SDK (see AcceleratorConf): one upload, sent as a single POST of the
// whole file through the SDK's own Netty pipeline (HttpsChannelInitializer) to
// https://<upload host>/<bucket>/<object>, with the token in the x-nos-token header. An answer of
// 200 is a success; anything else, or no answer, a failure. Callbacks come on the main thread.
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.pipeline.HttpsChannelInitializer;
import com.netease.cloud.nos.android.pipeline.PipelineHttpClientHandler;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;

public class UploadTaskExecutor {
    private final String host;
    private final File file;
    private final Object fileParam;
    private final String uploadContext;
    private final WanNOSObject object;
    private final Callback callback;
    private volatile boolean canceled;
    private volatile Channel channel;

    UploadTaskExecutor(String host, File file, Object fileParam, String uploadContext, WanNOSObject object, Callback callback) {
        this.host = host;
        this.file = file;
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.object = object;
        this.callback = callback;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "nos-upload").start();
    }

    public void cancel() {
        canceled = true;
        Channel current = channel;
        if (current != null) {
            current.close();
        }
    }

    /**
     * Callbacks are delivered on the main thread, where the caller's screens live.
     */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void upload() {
        final String context = uploadContext != null ? uploadContext : UUID.randomUUID().toString();
        final String thread = Thread.currentThread().getName();
        post(() -> callback.onUploadContextCreate(fileParam, thread, context));
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            final byte[] bytes = Files.readAllBytes(file.toPath());
            Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new HttpsChannelInitializer(host, 443));
            channel = bootstrap.connect(host, 443).sync().channel();
            FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
                    "/" + object.getNosBucketName() + "/" + object.getNosObjectName() + "?offset=0&complete=true&context=" + context,
                    Unpooled.wrappedBuffer(bytes));
            request.headers().set(HttpHeaderNames.HOST, host);
            request.headers().set("x-nos-token", object.getUploadToken());
            request.headers().set(HttpHeaderNames.CONTENT_TYPE, object.getContentType() == null ? "application/octet-stream" : object.getContentType());
            request.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            channel.writeAndFlush(request).sync();
            post(() -> callback.onProcess(fileParam, bytes.length, bytes.length));
            channel.closeFuture().sync();
            final PipelineHttpClientHandler.Answer answer = channel.attr(PipelineHttpClientHandler.ANSWER).get();
            if (canceled) {
                post(() -> callback.onCanceled(new CallRet(fileParam, 0, "canceled")));
            } else if (answer != null && answer.code == 200) {
                post(() -> callback.onSuccess(new CallRet(fileParam, answer.code, answer.body)));
            } else {
                post(() -> callback.onFailure(new CallRet(fileParam, answer == null ? 0 : answer.code,
                        answer == null ? "no answer" : answer.body)));
            }
        } catch (final Exception e) {
            if (canceled) {
                post(() -> callback.onCanceled(new CallRet(fileParam, 0, "canceled")));
            } else {
                post(() -> callback.onFailure(new CallRet(fileParam, 0, String.valueOf(e.getMessage()))));
            }
        } finally {
            group.shutdownGracefully();
        }
    }
}
