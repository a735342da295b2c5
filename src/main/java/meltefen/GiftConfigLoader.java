/*
 * Callable that reads the stored gift config string and parses it as JSON through
 * GiftConfigParser; a null or empty string yields an empty HashMap.
 */
package meltefen;

import com.netease.cc.common.config.GiftConfig;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class GiftConfigLoader implements Callable {
    @Override
    public Object call() throws Exception {
        String giftConfig = GiftConfig.getGiftConfig();
        return StringUtil.isNotEmptyOrNull(giftConfig) ? GiftConfigParser.parseGiftConfig(new JSONObject(giftConfig)) : new HashMap<>();
    }
}
