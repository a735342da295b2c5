/*
 * Reads the epaysdk_psw_short.rule asset into a list, one entry per line with line terminators
 * stripped. Any failure is reported through ExceptionUtil with code EP0604, and the lines read so
 * far are returned. A missing asset therefore yields an empty list rather than an exception.
 */
package verifypwd;

import android.content.Context;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RuleLoader {

    public static ArrayList<String> load(Context context) {
        ArrayList<String> rules = new ArrayList<>();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("epaysdk_psw_short.rule");
            // No charset is given, so the platform default is used to decode the asset.
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                rules.add(line);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0604");
        } finally {
            // Both streams are closed even after a failure. The second call covers the case where
            // opening succeeded but the reader was never built.
            FileUtil.closeStream(reader);
            FileUtil.closeStream(is);
        }
        return rules;
    }
}
