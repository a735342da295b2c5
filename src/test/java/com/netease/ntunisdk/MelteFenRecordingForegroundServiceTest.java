/*
 * Checks that a bound MelteFenRecordingForegroundService passes a MediaProjection to its client's
 * callback when started with an OK result and a data intent. It also checks that the start puts
 * the service in the foreground with its recording notification. The service is created through
 * Robolectric's ServiceController, and onBind and onStartCommand are then called directly in that
 * order, so the callback is registered before the start arrives.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.projection.MediaProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MelteFenRecordingForegroundServiceTest {
    @Test
    public void startHandsTheProjectionResultToTheBoundClient() {
        ServiceController<MelteFenRecordingForegroundService> controller =
                Robolectric.buildService(MelteFenRecordingForegroundService.class).create();
        MelteFenRecordingForegroundService service = controller.get();
        MelteFenRecordingForegroundService.RecordingServiceBinder binder =
                (MelteFenRecordingForegroundService.RecordingServiceBinder) service.onBind(new Intent());
        final int[] calls = {0};
        binder.setCallback(new MelteFenRecordingForegroundService.MediaProjectionCallback() {
            @Override
            public void onCall(MediaProjection mediaProjection) {
                calls[0]++;
            }
        });

        // onStartCommand reads the extras "resultCode" and "data". RESULT_OK with an empty Intent
        // is enough here to produce exactly one callback and the foreground notification.
        Intent start = new Intent().putExtra("resultCode", Activity.RESULT_OK).putExtra("data", new Intent());
        service.onStartCommand(start, 0, 1);

        assertEquals(1, calls[0]);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Recording screen...", shadowOf(notification).getContentTitle());
    }
}
