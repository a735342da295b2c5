/*
 * Runs the game client activity under Robolectric with the engine shadows and TranscodeHost, takes
 * its media plugin, and submits transcode jobs as Bundles. Completion is not returned by
 * transcodeVideo; it shows up later as a record in EngineHost.CALLS, so each test polls for it
 * with waitDone. On success TranscodeHost copies the input unchanged and records its arguments,
 * and the retriever shadow answers for the output path, so a thumbnail can be written. A missing
 * input makes the copy fail and the job report false.
 */
package com.netease.cc.transcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.netease.dtws0mobilecfs.GameClient;
import com.netease.neox.EngineHost;
import com.netease.neox.PluginMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The engine's media plugin transcodes a clip and takes its thumbnail through Transcode. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox", "com.netease.cc.transcode"}, shadows = {
        EngineHost.NativeActivityShadow.class, EngineHost.NeoXClientShadow.class,
        EngineHost.PluginMediaShadow.class, TranscodeHost.class})
public class TranscodeTest {
    private PluginMedia media;
    private File dir;

    @Before
    public void setUp() {
        // If task numbers repeat, records from an earlier test would otherwise satisfy waitDone.
        EngineHost.CALLS.clear();
        GameClient game = Robolectric.buildActivity(GameClient.class).setup().get();
        media = (PluginMedia) game.getPlugin("media");
        dir = game.getFilesDir();
    }

    // Checks up to 300 times with a 10 ms pause, about three seconds in all. It returns the first
    // matching record, or null, which then fails the assertEquals.
    private String waitDone(int task) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // Scans an array copy, so records appended meanwhile are seen on the next pass.
            for (String call : EngineHost.CALLS.toArray(new String[0])) {
                // The trailing colon keeps task 1 from matching a record for task 12.
                if (call.startsWith("nativeOnTranscodeVideoDone:" + task + ":")) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    // Each number differs from the others, so the lastArgs check can tell which request key
    // reached which transcode argument.
    private Bundle request(File in, File out, File thumb) {
        Bundle b = media.newBundle();
        b.putString("InputPath", in.getPath());
        b.putString("OutputPath", out.getPath());
        b.putString("ThumbnailPath", thumb.getPath());
        b.putInt("DurationLimit", 3000);
        b.putInt("OutputWidth", 640);
        b.putInt("OutputHeight", 360);
        b.putInt("StartTime", 500);
        b.putInt("BitRate", 800000);
        return b;
    }

    @Test
    public void clipIsTranscodedAndItsThumbnailWritten() throws Exception {
        File in = new File(dir, "clip.mp4");
        try (FileOutputStream os = new FileOutputStream(in)) {
            os.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        File out = new File(dir, "clip-720.mp4");
        File thumb = new File(dir, "clip.jpg");
        // The metadata and the frame are keyed by the output's absolute path, so only a retriever
        // pointed at that file gets them.
        DataSource source = DataSource.toDataSource(out.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame time is in microseconds: 1500000 is 1.5 s, half the 3000 ms duration given
        // above.
        ShadowMediaMetadataRetriever.addFrame(source, 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        Bundle job = request(in, out, thumb);
        int task = media.transcodeVideo(job);
        assertEquals("nativeOnTranscodeVideoDone:" + task + ":true", waitDone(task));
        // Eight bytes were written to the input, and the copy keeps them all.
        assertEquals(8, out.length());
        // The order follows TranscodeHost: width, height, bit rate, start, duration. DurationLimit
        // arrives as the duration.
        assertArrayEquals(new int[]{640, 360, 800000, 500, 3000}, TranscodeHost.lastArgs);
        assertTrue(thumb.length() > 0);
        assertTrue(job.containsKey("ThumbnailPath"));
    }

    @Test
    public void unreadableClipFailsWithoutThumbnail() throws Exception {
        File out = new File(dir, "none-720.mp4");
        // This input file is never created, so the copy throws and transcode_native answers -1.
        Bundle job = request(new File(dir, "none.mp4"), out, new File(dir, "none.jpg"));
        int task = media.transcodeVideo(job);
        assertEquals("nativeOnTranscodeVideoDone:" + task + ":false", waitDone(task));
        assertFalse(out.exists());
    }
}
