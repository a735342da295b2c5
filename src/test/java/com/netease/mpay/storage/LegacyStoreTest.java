/*
 * Checks that LegacyStore keeps entries for different game ids in shared external storage and
 * returns each game's own entry. It also checks that without WRITE_EXTERNAL_STORAGE a save
 * followed by a load yields nothing. External storage is marked mounted before each test.
 */
package com.netease.mpay.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.netease.mpay.config.model.StringPairPayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mounted() {
        // Mounting storage before each test leaves the permission as the only thing that differs
        // between the two tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static StringPairPayload entry(String uuid, String game) {
        StringPairPayload entry = new StringPairPayload();
        entry.firstValue = uuid;
        entry.secondValue = game;
        return entry;
    }

    @Test
    public void guestEntryComesBackFromTheSharedFile() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new LegacyStore(app, "game-1").saveEntry(entry("uuid-1", "game-1"));
        // A second game writes to the same store afterwards, and it must not replace the first
        // game's entry.
        new LegacyStore(app, "game-2").saveEntry(entry("uuid-2", "game-2"));

        StringPairPayload loaded = new LegacyStore(app, "game-1").getAppConfig();
        assertEquals("uuid-1", loaded.firstValue);
        assertEquals("game-1", loaded.secondValue);
    }

    @Test
    public void withoutStoragePermissionNothingIsWrittenOrRead() {
        // The permission is denied before the save, so the later read has to return null.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new LegacyStore(app, "game-1").saveEntry(entry("uuid-1", "game-1"));
        assertNull(new LegacyStore(app, "game-1").getAppConfig());
    }
}
