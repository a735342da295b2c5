/*
 * An RxJava function that pairs an incoming string with the image type found at the URL given at
 * construction. It opens an HTTP connection and reads up to the first eight bytes of the response.
 * It hands those bytes to ImageUtil.getImageType. The result is always a two-element array of the
 * input and that type.
 */
package meltefen;

import android.util.Log;

import com.netease.cc.utils.bitmap.ImageUtil;

import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageTypeFunction implements Function<String, String[]> {
    public final String url;

    public ImageTypeFunction(String url) {
        this.url = url;
    }

    @Override
    public String[] apply(String str) {
        byte[] header = new byte[8];
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            inputStream = httpURLConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            bufferedInputStream.read(header, 0, 8);
            httpURLConnection.disconnect();
            return new String[]{str, ImageUtil.getImageType(header)};
        } catch (Exception e) {
            Log.w("ImageUtil", "getImageType() imgUrl:" + this.url + ", exception:" + e.getMessage());
            return new String[]{str, null};
        } finally {
            ResourceHelper.closeQuietly(inputStream);
            ResourceHelper.closeQuietly(bufferedInputStream);
        }
    }
}
