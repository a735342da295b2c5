/*
 * Reads two parallel string arrays from the app's resources on each call and builds a fresh list
 * from them.
 */
package c.i.a.a.k;

import android.content.res.Resources;

import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.entity.ProtocolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The protocols the privacy dialog lists: names and page urls from the app's resources, in pairs.
 */
public final class ProtocolHelper {

    private ProtocolHelper() {
    }

    public static List<ProtocolBean> getProtocols() {
        Resources res = MicroApp.getInstance().getResources();
        String[] names = res.getStringArray(R.array.mcg_protocol_names);
        String[] urls = res.getStringArray(R.array.mcg_protocol_urls);
        List<ProtocolBean> list = new ArrayList<>();
        // Pairing by index stops at the shorter array: 3 names with 2 urls give 2 entries and the
        // third name is dropped, while empty arrays give an empty list.
        for (int i = 0; i < Math.min(names.length, urls.length); i++) {
            list.add(new ProtocolBean(names[i], urls[i]));
        }
        return list;
    }
}
