/*
 * Checks that ConfigStore keeps login and filter configs per game id. Values saved through one
 * instance, including a nested exit entry, are read back through fresh instances for the same
 * game, while another game id gets the values it reads when nothing was saved for it.
 */
package com.netease.mpay.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.mpay.config.model.ExitInfo;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.LoginConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginConfigAndFilterComeBackPerGame() {
        LoginConfig config = new LoginConfig();
        config.gameName = "Tides";
        config.accountLimit = 3;
        config.keepSession = true;
        config.exitInfo = new ExitInfo();
        ExitInfo.Entry entry = new ExitInfo.Entry();
        entry.imageUrl = "http://127.0.0.1/exit.png";
        config.exitInfo.entries.add(entry);
        // Every save and every read uses a new ConfigStore, so the values must come from storage
        // and not from a held instance.
        new ConfigStore(context, "game-1").saveLoginConfig(config);
        FilterConfig filter = new FilterConfig();
        filter.flagD = true;
        new ConfigStore(context, "game-1").saveFilterConfig(filter);

        LoginConfig loaded = new ConfigStore(context, "game-1").getLoginConfig();
        assertEquals("Tides", loaded.gameName);
        assertEquals(3, loaded.accountLimit);
        assertTrue(loaded.keepSession);
        assertEquals("http://127.0.0.1/exit.png", loaded.exitInfo.entries.get(0).imageUrl);
        assertTrue(new ConfigStore(context, "game-1").getFilterConfig().flagD);
        // game-2 never saved anything, so it reads flagD false and accountLimit 5 instead of
        // game-1's true and 3.
        assertFalse(new ConfigStore(context, "game-2").getFilterConfig().flagD);
        assertEquals(5, new ConfigStore(context, "game-2").getLoginConfig().accountLimit);
    }
}
