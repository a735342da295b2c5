/*
 * Image-loader downloader that adds version and deviceid request headers to each connection the
 * base downloader opens, then returns that connection unchanged otherwise.
 */
package meltefen;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HeaderImageDownloader extends BaseImageDownloader {

    /**
     * Both fields are read anew for each connection, so changing them affects only downloads
     * started afterwards.
     */
    public String appVersion = "";
    public String deviceId = "";

    public HeaderImageDownloader(Context context) {
        super(context);
    }

    @Override
    public HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        conn.setRequestProperty("version", appVersion);
        conn.setRequestProperty("deviceid", deviceId);
        return conn;
    }
}
