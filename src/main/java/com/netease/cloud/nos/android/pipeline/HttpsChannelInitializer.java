package com.netease.cloud.nos.android.pipeline;

import a.a.c.az;
import a.a.c.b.c;
import a.a.c.bj;
import a.a.d.a.a.ab;
import a.a.d.a.a.an;
import a.a.d.a.a.ap_2;
import a.a.d.b.d;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class HttpsChannelInitializer extends az<c> {

	@Override
	protected void initChannel(c ctx) throws Exception {
		bj pipeline = ctx.b();

		// default context validates the server certificate chain
		SSLEngine engine = SSLContext.getDefault().createSSLEngine();
		// Client mode makes this side start the TLS handshake with the server.
		engine.setUseClientMode(true);
		d ssl = new d(engine);
		ap_2 decoder = new ap_2();
		an encoder = new an();
		// Same 1,048,576-byte aggregation limit as the plain HTTP pipeline.
		ab aggregator = new ab(1024 * 1024);
		// Added first so the codec handlers see decrypted bytes; adding it later would decode raw
		// TLS records.
		pipeline.a("ssl", ssl);
		pipeline.a("decoder", decoder);
		pipeline.a("encoder", encoder);
		pipeline.a("aggregator", aggregator);
		pipeline.a("handler", new PipelineHttpClientHandler());
	}
}
