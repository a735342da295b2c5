package com.netease.cloud.nos.android.pipeline;

import a.a.c.az;
import a.a.c.b.c;
import a.a.c.bj;
import a.a.d.a.a.ab;
import a.a.d.a.a.an;
import a.a.d.a.a.ap_2;

/**
 * Plain HTTP pipeline: codec handlers run before aggregation, and the handler receives whole
 * messages.
 */
public class HttpChannelInitializer extends az<c> {
	@Override
	protected void initChannel(c ctx) throws Exception {
		bj pipeline = ctx.b();

		ap_2 decoder = new ap_2();
		an encoder = new an();
		// Messages above 1024 * 1024 = 1,048,576 bytes are not aggregated.
		ab aggregator = new ab(1024 * 1024);
		pipeline.a("decoder", decoder);
		pipeline.a("encoder", encoder);
		pipeline.a("aggregator", aggregator);
		pipeline.a("handler", new PipelineHttpClientHandler());

	}
}
