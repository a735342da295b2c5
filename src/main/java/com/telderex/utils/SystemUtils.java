/*
 * Static device helpers: total RAM parsed from /proc/meminfo, external storage paths and sizes via
 * Environment, the mount command and StatFs, a hardware gate built on the RAM figure and device
 * model, detection of a bridge service through PackageManager, activity liveness checks, and
 * random alphanumeric strings. The class keeps no shared state; getStorageInfo() delegates to
 * getStorageInfo(File), and isHardwareAvailAble relies on getTotalMemory.
 */
package com.telderex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.entity.RunningLimit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * 读取 /proc/meminfo 第一行（MemTotal），返回总内存，单位 MB
     */
    public static int getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        String[] array;
        // Stays 0 when the file cannot be opened or read, so the method then returns 0 MB.
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();

            // Splits on runs of whitespace: "MemTotal:   3923456 kB" becomes ["MemTotal:",
            // "3923456", "kB"], so index 1 holds the kB count.
            array = firstLine.split("\\s+");
            for (String s : array) {
                LogUtil.i(TAG, firstLine + ", " + s + "\t");
            }

            // 第二列为数值，单位 kB
            initial_memory = Integer.parseInt(array[1]);

            bufferedReader.close();

        } catch (IOException e) {
        }
        // Integer division converts kB to MB and truncates: 3923456 / 1024 = 3831, with the
        // remainder 512 dropped.
        return (int) (initial_memory / 1024l);
    }

    /**
     * 解析 mount 输出，查找可写且不同于主外部存储的扩展卡路径，找不到返回 null
     */
    public static String getExtSDCardPath() {
        String path = null;
        File externalStorageDir = Environment.getExternalStorageDirectory();

        Process process = null;
        BufferedReader reader = null;
        try {
            // Runs the shell mount command and reads its output line by line, one mounted file
            // system per line.
            process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();

            InputStreamReader ireader = new InputStreamReader(inputStream);
            reader = new BufferedReader(ireader);
            String line = null;

            while ((line = reader.readLine()) != null) {
                // Keeps lines mentioning fat (which also matches vfat), fuse or storage, then
                // drops any that mention secure, asec, firmware, shell, obb, legacy or data.
                if (line.contains("fat") || line.contains("fuse")
                        || line.contains("storage")) {
                    if (line.contains("secure") || line.contains("asec")
                            || line.contains("firmware") || line.contains("shell")
                            || line.contains("obb") || line.contains("legacy")
                            || line.contains("data"))
                        continue;
                    else {
                        // The second space-separated field is taken as the mount point; lines with
                        // fewer than two fields are skipped.
                        String[] words = line.split(" ");
                        if (1 >= words.length) {
                            continue;
                        } else {
                            path = words[1];
                            // A candidate must contain a slash and must not contain data or Data.
                            if (!path.contains("/") || path.contains("data") || path.contains("Data"))
                                continue;
                            else {
                                File externalSdCard = new File(path);
                                // The directory has to exist and be writable by this process.
                                if (!externalSdCard.exists() || !externalSdCard.isDirectory() || !externalSdCard.canWrite())
                                    continue;
                                else {
                                    // Rejects the primary external storage so only a second volume
                                    // is returned; the first line passing every check wins.
                                    if (path.equals(externalStorageDir.getAbsolutePath()))
                                        continue;
                                    else {
                                        return path;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader and destroying the child process runs on the early return as well
            // as on error.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        // Reached when no line qualifies or the command fails.
        return null;
    }

    public static String getSDCardPath() {
        //getExternalStorageDirectory方法是就SDCard的目录，程序卸载后该path的文件不会删除
        File sdDir = null;
        //判断sd卡是否存在
        String sdstatus = Environment.getExternalStorageState();
        // Only the read-write mounted state yields a path; any other state, including read-only,
        // returns null.
        if(sdstatus.equals(Environment.MEDIA_MOUNTED)){
            //获取根目录
            sdDir = Environment.getExternalStorageDirectory();

            return sdDir.getAbsolutePath();
        }else{
            return null;
        }
    }

    public static long[] getStorageInfo(){
        File sdDir = null;
        //判断sd卡是否存在
        String sdstatus = Environment.getExternalStorageState();
        if(sdstatus.equals(Environment.MEDIA_MOUNTED)){
            sdDir = Environment.getExternalStorageDirectory();
            // Same mounted check as getSDCardPath, then sizes the primary external storage through
            // the File overload.
            return getStorageInfo(sdDir);
        }else {
            return null;
        }
    }

    /**
     * Returns [total bytes, available bytes] for the file system holding path; available counts
     * blocks usable by the app, not reserved ones.
     */
    public static long[] getStorageInfo(File path){
        long  blockSize =0;
        long   totalSize =0;
        long  availableSize=0;

        StatFs stat = new StatFs(path.getPath());
        // The Long getters exist from API 18; older releases use the int getters, widened to long
        // before multiplying so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = stat.getBlockSizeLong();  //获取文件块的大小
            totalSize = stat.getBlockCountLong();   //获取文件块的数量
            availableSize = stat.getAvailableBlocksLong();  //获取可用的文件块数量
        }else {
            blockSize = (long) stat.getBlockSize();  //获取文件块的大小
            totalSize = (long) stat.getBlockCount();   //获取文件块的数量
            availableSize = (long) stat.getAvailableBlocks();  //获取可用的文件块数量
        }
        // Example: block size 4096 and 1,000,000 blocks give 4,096,000,000 bytes total.
        return new long[]{totalSize * blockSize, availableSize * blockSize};  //返回：[总空间，可用空间]
    }

    /**
     * Returns true when runningLimit is null; otherwise false if total RAM in MB is below the
     * memory limit or the device model matches a blacklist entry.
     */
    public static boolean isHardwareAvailAble(RunningLimit runningLimit) {
        if (runningLimit != null) {
            // Reads /proc/meminfo again on every call.
            if (SystemUtils.getTotalMemory() < runningLimit.getMemoryLimit()) {
                return false;
            }
            String[] hardwares = runningLimit.getDeviceBlackList();
            if (hardwares != null) {
                for (String hardware : hardwares) {
                    // Model comparison ignores case, so "abc-1" matches "ABC-1".
                    if (hardware.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isRunningCloud(Context context) {// 如果安装了此服务说明是云手机平台
        PackageManager pm = context.getPackageManager();
        String action = "com.ralmevex.ls.bridge.BIND_CREATE";
        String pkg = "com.ralmevex.ls.bridge";
        Intent serviceintent = new Intent();
        serviceintent.setAction(action);
        serviceintent.setPackage(pkg);
        // resolveService returns null when the package com.ralmevex.ls.bridge declares no service
        // for this action, so the presence of that service is the whole test.
        ResolveInfo ri = pm.resolveService(serviceintent, PackageManager.GET_SERVICES);
        if (ri == null) {
            return false;
        }
        return true;
    }

    public static boolean isActivityAvailable(Activity activity) {
        // Null, finishing or destroyed activities all count as unavailable; isDestroyed needs API
        // 17 or later.
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing())
            return false;
        if (activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    public static String getRandomString(int length) {
        // 62 characters, 26 lowercase, 26 uppercase and 10 digits, so nextInt(62) covers every
        // index from 0 to 61.
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // A zero or negative length yields an empty string; a new Random is created on each call.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(alphabet.charAt(number));
        }
        return sb.toString();
    }

}
