/*
 * Stores whatever map was loaded in GiftConfigParser.giftModels, even a null or empty one, and
 * logs success only for a non-empty map.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import java.util.Map;

public final class GiftConfigCallback extends QuietDisposableObserver {
    @Override
    public void onNext(Object result) {
        Map map = (Map) result;
        GiftConfigParser.giftModels = map;
        if (map != null && map.size() > 0) {
            CLog.d("GiftConfigHelper", "initGiftConfig success ");
        } else {
            CLog.w("GiftConfigHelper", "initGiftConfig fail ");
        }
    }
}
