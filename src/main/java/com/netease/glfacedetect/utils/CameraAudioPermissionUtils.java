/*
 * Decides whether the app may use the camera and microphone, and steers the user toward granting
 * them. On API 23 and later it reads the runtime permission state and, if either permission is
 * missing, asks the system for the missing ones with REQUEST_CODE_REQUEST_PERMISSION. The caller
 * must then forward the activity's result to onRequestPermissionsResult, which shows a dialog for
 * the first denied permission or runs the granted callback. Below API 23 it instead probes the
 * hardware by opening the camera and recording a short audio buffer, and shows the same dialog on
 * failure. The dialog's confirm button opens the app's system settings page, and its cancel button
 * can finish the activity.
 */
package com.netease.glfacedetect.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.dialog.CommonDialog;
import com.netease.glfacedetect.video.utils.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraAudioPermissionUtils {
    private final static String TAG = "PermissionUtils";

    /**
     * Recording parameters for the audio probe (44100 Hz, stereo, 16-bit PCM from the microphone);
     * they are public and mutable, so changing them changes what checkAudioPermission tries to
     * open.
     */
    public static int sampleRateInHz = 44100;

    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int audioSource = MediaRecorder.AudioSource.MIC;

    public static int bufferSizeInBytes = 0;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when the
     * returned code equals it.
     */
    public final static int REQUEST_CODE_REQUEST_PERMISSION = 100;

    /**
     * Shorthand with finish set to true and no cancel listener, so cancelling the dialog closes
     * the activity.
     */
    public static boolean checkPermissions(final Activity activity, OnClickListener clickOk) {
        return checkPermissions(activity, true, clickOk, null);
    }

    /**
     * Returns true only when both permissions are already usable. A false return means a system
     * request or a dialog is now pending, and the caller should wait for the result or for the
     * user. Example: on API 23+ with camera granted and microphone denied, only RECORD_AUDIO is
     * requested and false is returned.
     */
    public static boolean checkPermissions(final Activity activity, boolean finish, OnClickListener clickOk, OnClickListener clickCancel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean camera_permision = checkPermission(activity, Manifest.permission.CAMERA);
            boolean mic_permission = checkPermission(activity, Manifest.permission.RECORD_AUDIO);

            if (!camera_permision || !mic_permission) {
                List<String> permissionsList = new ArrayList<>();
                if (!camera_permision) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }
                if (!mic_permission) {
                    permissionsList.add(Manifest.permission.RECORD_AUDIO);
                }
                // The array holds only the missing permissions, so the result arrays later seen by
                // onRequestPermissionsResult have one or two entries.
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_REQUEST_PERMISSION);

                return false;
            }
            return true;
        } else {
            // Below API 23 the hardware probes are used instead; the camera is tested first, so
            // only the first failure gets a dialog.
            if (!checkCameraPermission(activity)) {
                showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_camera_need), finish, clickOk, clickCancel);
                return false;
            } else if (!checkAudioPermission()) {
                showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_audio_need), finish, clickOk, clickCancel);
                return false;
            }
            return true;
        }
    }

    /**
     * Tests storage access by deleting and rewriting a small file under the test path; any
     * exception counts as no permission.
     */
    public static boolean checkWritePermission(Activity activity) {
        try {
            File file = new File(FileUtil.getTestPath() + "test.file");
            FileUtil.deleteFile(file);
            return FileUtil.copyToFile("test", file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean checkReadPermission(Activity activity) {
        try {
            File file = new File(FileUtil.getTestPath() + "test.file");
            return file.exists() && file.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must be called from the activity's own result callback with the same arrays. It walks the
     * results in order and stops at the first known denied permission, showing its dialog. granted
     * runs only when no such denial is found. A denial of a permission outside the switch leaves
     * permissionType at -1 and is passed over, so granted can still run.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, Runnable granted, boolean finish, OnClickListener clickOk, OnClickListener clickCancel) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PERMISSION: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int permissionType = -1;
                        switch (permissions[i]) {
                            case Manifest.permission.CAMERA:
                                permissionType = 0;
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                permissionType = 1;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                permissionType = 2;
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                permissionType = 3;
                                break;
                        }
                        if (permissionType == 0) {
                            showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_camera_need), finish, clickOk, clickCancel);
                            return;
                        } else if (permissionType == 1) {
                            showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_audio_need), finish, clickOk, clickCancel);
                            return;
                        } else if (permissionType == 2) {
                            showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_write_need), finish, clickOk, clickCancel);
                            return;
                        } else if (permissionType == 3) {
                            showPermissionDialog(activity, activity.getString(R.string.gl_facedetect_permission_read_need), finish, clickOk, clickCancel);
                            return;
                        }
                    }
                }

                if (granted != null) {
                    granted.run();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null activity yields false; below API 23 the answer is always true, because no runtime
     * check is made there.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity == null) {
            return false;
        }
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    public static void showPermissionDialog(final Activity activity, String content, boolean finish, OnClickListener clickOk) {
        showPermissionDialog(activity, content, finish, clickOk, null);
    }

    /**
     * The dialog cannot be closed by back or by touching outside it, so the user must press one of
     * its two buttons.
     */
    public static void showPermissionDialog(final Activity activity, String content, final boolean finish, final OnClickListener clickOk, final OnClickListener clickCancel) {
        final CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setContent(content);

        commonDialog.setLeftAction(R.string.gl_facedetect_cancel, new OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                // The cancel listener runs before the activity is finished, so it still sees a
                // live activity.
                if (clickCancel != null) {
                    clickCancel.onClick(view);
                }
                if (finish) {
                    activity.finish();
                }
            }
        });
        commonDialog.setRightAction(R.string.gl_facedetect_permission_apply_goto_app_settings, R.color.gl_facedetect_themeColorPrimary, new OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();

                // Settings open before clickOk runs; nothing here re-checks permissions once the
                // user comes back.
                startAppDetailsSetting(activity);
                if (clickOk != null) {
                    clickOk.onClick(view);
                }
            }
        });

        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }

    /**
     * On one vendor's OS it first tries that OS's own permission editor, but only when some
     * activity resolves the intent. Otherwise, and on every other device, it opens the standard
     * app details settings for this package. A failure to start either screen is only logged.
     */
    public static void startAppDetailsSetting(Activity activity) {
        try {
            if (TextUtils.equals(BrandUtils.getSystemInfo().getOs(), "sys_miui")) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());

                List<ResolveInfo> rl = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (rl.size() > 0) {
                    activity.startActivity(intent);
                    return;
                }
            }

            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS").setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Exception or Error thrown by the probe is logged and treated as no camera access.
     */
    public static boolean checkCameraPermission(Context context) {
        try {
            CameraPermissionTest cameraPermissionTest = new CameraPermissionTest(context);
            return cameraPermissionTest.test();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Proves microphone access by actually recording: opening, starting and reading at least one
     * byte counts as granted, and every other path returns false. The finally block stops and
     * releases the recorder on every return, including the early ones.
     */
    public static boolean checkAudioPermission() {
        AudioRecord audioRecord = null;
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, minBufferSize);
            try {
                // A recorder that cannot start throws IllegalStateException here, which means no
                // access.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
            // A STOPPED state is not rejected outright; the read below makes the decision.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING || audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                byte[] bytes = new byte[minBufferSize];
                // Asks for at most 1024 bytes. n must be positive, so 0 or any negative error code
                // means no access.
                int n = audioRecord.read(bytes, 0, 1024);
                if (n == AudioRecord.ERROR_INVALID_OPERATION
                        || n <= 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            DLog.e(TAG, "catch1 checkAudioPermission: ", e);
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e2) {
                    DLog.e(TAG, "catch2 checkAudioPermission: ", e2);
                }
            }
        }
        return false;
    }
}
