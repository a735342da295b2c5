package com.telderex.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telderex.base.YiKeApp;
import com.telderex.download.ResDownloader;
import com.telderex.download.data.DefaultDownloadData;
import com.telderex.entity.GameApk;
import com.telderex.entity.PatchBean;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's patch list (source 1001) joins the resource download: only res_silent/ files count. */
@RunWith(RobolectricTestRunner.class)
public class PatchSourceTest {
    private HttpServer server;
    private String listUrl;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/patchlist.json", exchange -> {
            byte[] body = ("{\"version\":\"v7\",\"file_list\":["
                    + "{\"file\":\"res_silent/a.pak\",\"md5\":\"m1\",\"size\":300},"
                    + "{\"file\":\"script/b.pak\",\"md5\":\"m2\",\"size\":5000},"
                    + "{\"file\":\"res_silent/c.pak\",\"md5\":\"m3\",\"size\":40}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.json", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        listUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/patchlist.json";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ResDownloader fetchSilentList(String url) {
        Application app = RuntimeEnvironment.getApplication();
        YiKeApp.setContext(app);
        GameApk gameApk = new Gson().fromJson("{\"main_res_list\":[{\"res_md5\":\"mm\",\"res_size\":1000,"
                + "\"res_url\":\"http://127.0.0.1:9/main.zip\",\"res_version_code\":-1}],"
                + "\"patch_res_list\":[{\"operation\":1001,\"url\":\"" + url + "\"}]}", GameApk.class);
        ResDownloader downloader = new ResDownloader(app);
        downloader.initDownloadInfo(new DefaultDownloadData(gameApk), null);
        downloader.fetchPatchList();
        return downloader;
    }

    @Test
    public void silentPatchListAddsOnlyItsFilesToTheDownload() {
        ResDownloader downloader = fetchSilentList(listUrl);

        List<PatchBean> patches = downloader.mBigTaskMap.get(1001);
        assertEquals(2, patches.size());
        assertEquals(340, downloader.getTotalSize());
        assertEquals(40, patches.get(1).getFileSize());
    }

    @Test
    public void failedSilentPatchListAddsNothing() {
        ResDownloader downloader = fetchSilentList(listUrl.replace("patchlist.json", "missing.json"));

        assertTrue(downloader.mBigTaskMap.get(1001).isEmpty());
        assertEquals(0, downloader.getTotalSize());
    }

    /** The remote list's mod versions are stored compressed, however short they are. */
    @Test
    public void remoteListWithOneModStoresItsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String list = "{\"file_sections\":[],\"mods\":{\"ui\":{\"ver\":3}}}";

        new ManifestPatchSource().parseManifests(app, list, null, true);
        Inflater inflater = new Inflater();
        inflater.setInput(Files.readAllBytes(new File(app.getFilesDir(), "micro/downloaded_mods").toPath()));
        byte[] mods = new byte[64];
        assertEquals("{\"ui\":{\"ver\":3}}", new String(mods, 0, inflater.inflate(mods), StandardCharsets.UTF_8));
    }

    /** A space in a patch file's path is sent as %20: a + in a URL path is a literal plus. */
    @Test
    public void spacesInPatchPathsAreEncodedAsPercent20() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String list = "{\"file_sections\":[\"res\"],\"res\":{\"a b/c.pak\":[\"m1\",10]},"
                + "\"mapping_version\":\"v3\"}";

        ManifestPatchSource manifest = new ManifestPatchSource();
        List<PatchBean> beans = manifest.buildPatchList(app, "v4", manifest.parseManifests(app, list, null, false),
                new ManifestPatchSource.PatchManifest(), "sk");
        assertEquals("https://cdn.game.example/v3/res/a%20b/c.pak", beans.get(0).getUrl());

        ConfigPatchSource config = new ConfigPatchSource();
        config.smallPatches = new ConcurrentHashMap<>();
        ConfigPatchSource.BigPatchList big = new ConfigPatchSource.BigPatchList();
        big.sections = Collections.emptyMap();
        big.ignoreList = Collections.emptySet();
        beans = config.buildPatches(app, "v4", config.parsePatchLists(list, null),
                new ConfigPatchSource.ParsedPatchLists(), big);
        assertEquals("https://g55.gph.netease.com/v3/res/a%20b/c.pak", beans.get(0).getUrl());
    }
}
