/*
 * Requests storage info for client logs from the API host by GET, with product, service and an
 * expire value of 21600. All three timeouts are raised to 60000, and the response goes to the
 * caller's converter.
 */
package meltefen;

import java.util.concurrent.Executors;

public class LogUploader {

	static {
		Executors.newSingleThreadExecutor();
		String logZipPath = CcDirectory.rootDir + "/log.zip";
	}

	public static void uploadLogs(JsonResponseConverter callback) {
		UrlRequestBuilder builder = HttpRequestFactory.get();
		builder.name = CcUtils.buildApiUrl(UrlPaths.s3StoreInfoPath);
		RequestCall call = builder
				.addParam2("product", "record_sdk")
				.addParam2("service", "client_log")
				.addObjectParam("expire", Integer.valueOf(21600))
				.build();
		call.readTimeout = 60000L;
		call.connectTimeout = 60000L;
		call.writeTimeout = 60000L;
		call.execute(false, callback);
	}
}
