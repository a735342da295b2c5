/*
 * Checks that a skin file whose inner package carries no signature is rejected. The test writes a
 * zip whose res/mobile_link.pkg entry is itself a zip holding only classes.dex. After loading, the
 * static MobileLinkConfig switch is off, the channel is back to default and no resources were
 * loaded.
 */
package com.netease.mobile.link.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.netease.mobile.link.MobileLinkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinPackageLoaderTest {
    /**
     * Builds an in-memory zip with a single entry; nesting two calls puts a zip inside a zip.
     */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.closeEntry();
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void anUnsignedSkinTurnsSkinsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File skin = new File(context.getCacheDir(), "blue.skin");
        FileOutputStream out = new FileOutputStream(skin);
        out.write(zip("res/mobile_link.pkg", zip("classes.dex", new byte[] {1, 2, 3})));
        out.close();
        // Preset to the opposite values, so the assertions show the loader resetting them.
        MobileLinkConfig.channel = "blue";
        MobileLinkConfig.enabled = true;

        SkinPackageLoader loader = new SkinPackageLoader(context, skin.getPath());

        assertFalse(MobileLinkConfig.enabled);
        assertEquals("default", MobileLinkConfig.channel);
        assertNull(loader.result.resources);
    }
}
