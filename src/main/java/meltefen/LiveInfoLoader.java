package meltefen;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;
import com.netease.ccrlsdk.live.model.SkinModel;

/**
 * The setting screens' skin for the game: the cached one at once, a newer one from the server.
 */
public class LiveInfoLoader {

    /** Told when a skin request has ended, whether or not it brought a newer skin. */
    public interface UserCallback {
        void onSuccess();

        void onFailure();
    }

    public static LiveInfoLoader instance;

    public SkinModel skinInfo;

    public static synchronized LiveInfoLoader getInstance() {
        if (instance == null) {
            instance = new LiveInfoLoader();
        }
        return instance;
    }

    public LiveInfoLoader() {
        skinInfo = new SkinModel(gameType());
    }

    public LiveSettingSkinModel getSkinModel() {
        return skinInfo.liveSettingSkinModel;
    }

    /** Asks the server for the game's skin; a newer version replaces the cached one. */
    public void loadSkin(UserCallback callback) {
        UrlRequestBuilder builder = HttpRequestFactory.get();
        builder.name = CcUtils.buildApiUrl(UrlPaths.gameRecommendStylePath);
        builder.addParam2("gametype", String.valueOf(skinInfo.gameType));
        builder.addParam2("version", String.valueOf(skinInfo.version));
        builder.build().execute(false, new SkinInfoCallback(this, callback));
    }

    private static int gameType() {
        LiveSDKInitConfig config = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig();
        return config == null ? 0 : StringUtil.parseIntSafe(config.gameType);
    }
}
