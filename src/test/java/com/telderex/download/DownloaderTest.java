/*
 * Downloads a generated file from an embedded JDK HttpServer through DownloaderManager and checks
 * the outcome. setUp builds seeded random content and serves it at /game.apk with an ETag and its
 * exact length on a free local port. download() creates the downloader, turns on the MD5 check and
 * polls until a listener callback reports success or a failure code. One test checks the file, its
 * MD5 and the SQLite record; the other checks that a wrong digest fails and removes the file.
 */
package com.telderex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralmevex.common.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;
import com.telderex.base.YiKeApp;
import com.telderex.db.DownloadDatabase;
import com.telderex.db.DownloadRecord;
import com.telderex.db.SqliteDownloadDao;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game file download: DownloaderManager hands out a DownloaderImpl that fetches the file over
 * HTTP, checks its MD5 and records the finished download in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 24 × 1024 = 24576 bytes, filled from seed 7 so each run serves identical content.
     */
    private final byte[] content = new byte[24 * 1024];
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        YiKeApp.setContext(RuntimeEnvironment.getApplication());
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port, which url reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.getResponseHeaders().add("ETag", "v1");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        // The manager is shared across tests, so its speed setting is applied again before each
        // one.
        DownloaderManager.get().setMaxSpeed(-1);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Formats each digest byte as two lowercase hex digits, for example 0x0a as "0a", giving 32
     * characters, the form compared with FileUtil.getFileMD5.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Starts the download the way the downloaders call the manager and waits for its outcome. */
    private int[] download(String dir, String md5) throws Exception {
        // Appending the folder name makes each test's URL differ, and the record lookup later uses
        // this same changed URL; the server's /game.apk context still matches, since the query is
        // not part of the path.
        url += "?dir=" + new File(dir).getName();
        Downloader downloader = DownloaderManager.get().getOrCreateDownloader(url, dir, "game.apk", md5, md5);
        downloader.openCheckMd5(true);
        // -1 means no outcome yet; onSuccess writes 0 and onFailed writes the failure code. The
        // array lets the anonymous listener write to it.
        int[] outcome = {-1};
        downloader.addListener(new Downloader.Listener() {
            @Override public void onStart() { }
            @Override public void onSuccess(long timeUsed) { outcome[0] = 0; }
            @Override public void onFailed(int code, String errorMessage) { outcome[0] = code; }
            @Override public void onCanceled() { }
            @Override public void onPaused() { }
            @Override public void onProgress(int percent, long totalSize, long currentSize, int speedKBps) { }
        });
        downloader.start();
        // Idles the main looper each round so callbacks posted there run, giving up after 300
        // rounds of 20 ms.
        for (int i = 0; i < 300 && outcome[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome;
    }

    @Test
    public void downloadsTheFileChecksItsMd5AndRecordsItFinished() throws Exception {
        String dir = tmp.newFolder("apk").getPath();
        assertEquals(0, download(dir, md5(content))[0]);

        File file = new File(dir, "game.apk");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(md5(content), FileUtil.getFileMD5(file.getPath()));
        DownloadRecord record = new SqliteDownloadDao(DownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).downloadDao).findByUrl(url);
        // The record must hold finished as 1, the served length of 24576 and the ETag v1 sent in
        // the response header.
        assertEquals(1, record.finished);
        assertEquals(content.length, record.totalLength);
        assertEquals("v1", record.eTag);
    }

    @Test
    public void wrongMd5FailsAndDeletesTheFile() throws Exception {
        String dir = tmp.newFolder("bad").getPath();
        // A digest other than the content's must fail with code 10001 and leave no game.apk in the
        // folder.
        assertEquals(10001, download(dir, "00000000000000000000000000000000")[0]);
        assertFalse(new File(dir, "game.apk").exists());
    }
}
