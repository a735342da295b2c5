package com.privilin.hmcp.cloud.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskProxyTest {

    private CloudPlayService service;
    private WebSocketManager webSocketManager;
    private DownloadTaskProxy proxy;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
        HmcpRequest.sServiceUrl = service.baseUrl() + "/api";
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        webSocketManager = new WebSocketManager(app);
        webSocketManager.connect(WebSocketManager.WebSocketType.TYPE_ACCESS, service.wsUrl("/access"), null);
        waitFor(() -> webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS));
        proxy = new DownloadTaskProxy(app);
        proxy.setCid("cloud-7");
        proxy.setUrl(service.baseUrl() + "/files/");
        proxy.setConfig(new DownloadConfig());
        // a play view released by an earlier test leaves the shared request client stopped
        HmcpRequest.getInstance(app).isStopPlay = false;
        proxy.setHmcpRequest(HmcpRequest.getInstance(app));
        proxy.setWebSocketManager(webSocketManager);
    }

    @After
    public void tearDown() throws Exception {
        proxy.release();
        webSocketManager.disconnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
        service.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DownloadLifeCycleCallback recorder() {
        return new DownloadLifeCycleCallback() {
            public void onPermissionNotGranted(String permission) { events.add("permission " + permission); }
            public void onStart(DownloadMode mode) { events.add("start"); }
            public void onDownloading() { events.add("downloading"); }
            public void onDownload(CloudFile file) { events.add("download " + file.getName()); }
            public void onProgress(CloudFile file, long fileSize, long downloadedSize) { }
            public void onDownloaded(CloudFile file) { events.add("downloaded " + file.getName()); }
            public void onDownloadFail(CloudFile file, int errorCode, String message) { events.add("fail " + errorCode + " " + message); }
            public void onFail(DownloadMode mode, int errorCode, String message) { events.add("task fail " + errorCode + " " + message); }
            public void onFinish(DownloadMode mode) { events.add("finish"); }
        };
    }

    @Test
    public void downloadsAFileFromTheInstanceUnderKeepAlive() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        service.putFile("videos/clip.mp4", data);
        File target = new File(Environment.getExternalStorageDirectory(), "movies");
        CloudFile file = new CloudFile();
        file.setName("clip.mp4");
        file.setCloudPath("videos");
        file.setSize(data.length);
        file.setPath(target.getAbsolutePath());

        proxy.execute(Collections.singletonList(file), DownloadMode.NORMAL, recorder());

        waitFor(() -> events.contains("finish") || events.stream().anyMatch(e -> e.contains("fail")));
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("downloaded clip.mp4"));
        assertTrue(service.requests().stream().anyMatch(r -> r.getIntValue("action") == 310
                && "cloud-7".equals(r.getString("cid")) && r.getLongValue("time") == file.getDownloadTime()));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "clip.mp4").toPath()));
    }

    @Test
    public void pausedDownloadContinuesFromWhereItStopped() throws Exception {
        byte[] data = new byte[200000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        service.putFile("videos/long.mp4", data);
        service.setFileBytesPerSecond(20000);
        File target = new File(Environment.getExternalStorageDirectory(), "movies");
        CloudFile file = new CloudFile();
        file.setName("long.mp4");
        file.setCloudPath("videos");
        file.setSize(data.length);
        file.setPath(target.getAbsolutePath());
        proxy.execute(Collections.singletonList(file), DownloadMode.NORMAL, recorder());
        waitFor(() -> events.contains("download long.mp4"));
        Thread.sleep(500);

        proxy.pauseTask();
        // the task stops working before the paused files are kept
        waitFor(() -> !proxy.isRunning() && proxy.checkHangUpData());
        service.setFileBytesPerSecond(0);
        assertTrue(proxy.continueTask());

        waitFor(() -> events.contains("finish") || events.stream().anyMatch(e -> e.contains("fail")));
        assertTrue(events.toString(), events.contains("downloaded long.mp4"));
        String resumed = service.fileRanges().get(service.fileRanges().size() - 1);
        assertTrue(resumed, resumed.matches("bytes=[1-9][0-9]*-"));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "long.mp4").toPath()));
    }

    private CloudFile cloudFile(String name, int size, File target) {
        service.putFile("videos/" + name, new byte[size]);
        CloudFile file = new CloudFile();
        file.setName(name);
        file.setCloudPath("videos");
        file.setSize(size);
        file.setPath(target.getAbsolutePath());
        return file;
    }

    @Test
    public void cancelledFileStopsAndTheQueueGoesOn() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "clips");
        CloudFile first = cloudFile("first.mp4", 60000, target);
        CloudFile second = cloudFile("second.mp4", 3000, target);
        service.setFileBytesPerSecond(20000);
        proxy.execute(Arrays.asList(first, second), DownloadMode.NORMAL, recorder());
        waitFor(() -> events.contains("download first.mp4"));

        proxy.cancelDownload(first, new CancelCallback() {
            public void onCanceled(List<CloudFile> fileList) { events.add("canceled " + fileList.get(0).getName()); }
            public void onCancelFail(CloudFile file, int errorCode, String message) { events.add("cancel fail " + errorCode); }
        });
        service.setFileBytesPerSecond(0);

        waitFor(() -> events.contains("finish") || events.stream().anyMatch(e -> e.contains("fail")));
        assertTrue(events.toString(), events.contains("canceled first.mp4"));
        assertTrue(events.toString(), events.contains("downloaded second.mp4"));
        assertTrue(!events.contains("downloaded first.mp4") && !new File(target, "first.mp4").exists());
    }

    @Test
    public void refusesWithoutStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        proxy.execute(Collections.singletonList(new CloudFile()), DownloadMode.NORMAL, recorder());

        assertEquals(Collections.singletonList("permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE), events);
    }
}
