/*
 * abiDir picks, in the given ABI order, the first sub dir of the lib dir that lists at least one
 * entry; canLoad asks this with the caller's list and load with Build.SUPPORTED_ABIS. load then
 * rewrites the class loader's path list by reflection, rebuilding the native path elements from
 * the reordered app dirs plus the system dirs. It records the chosen dir in soLibPath.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.os.Build;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes System.loadLibrary find the patched .so files: the lib dir's sub dir for the device ABI
 * goes first in the class loader's native library dirs.
 */
public class SoFixer {
    private static final String TAG = "SoFixer";
    /** The ABI dir of the last loaded patch. */
    public static String soLibPath;

    private static File abiDir(String dir, String[] abis) {
        for (String abi : abis) {
            File d = new File(dir, abi);
            // list gives null for a missing dir, so such an ABI is skipped as if empty.
            String[] names = d.list();
            if (names != null && names.length > 0) {
                return d;
            }
        }
        return null;
    }

    public static boolean canLoad(String directorySo, String[] abis) {
        return abiDir(directorySo, abis) != null;
    }

    @SuppressWarnings("unchecked")
    public static boolean load(Application application, String directorySo) {
        File dir = abiDir(directorySo, Build.SUPPORTED_ABIS);
        if (dir == null) {
            return false;
        }
        try {
            ClassLoader loader = application.getClassLoader();
            Object pathList = ShareReflectUtil.findField(loader, "pathList").get(loader);
            Field dirsField = ShareReflectUtil.findField(pathList, "nativeLibraryDirectories");
            // Works on a copy; removing first keeps the dir from appearing twice when it is
            // already listed.
            List<File> dirs = new ArrayList<>((List<File>) dirsField.get(pathList));
            dirs.remove(dir);
            dirs.add(0, dir);
            dirsField.set(pathList, dirs);
            Field systemField = ShareReflectUtil.findField(pathList, "systemNativeLibraryDirectories");
            List<File> all = new ArrayList<>(dirs);
            all.addAll((List<File>) systemField.get(pathList));
            Method make = ShareReflectUtil.findMethod(pathList.getClass(), "makePathElements", List.class);
            // Elements are rebuilt from the app dirs and then the system dirs, so the patch dir is
            // searched before both.
            ShareReflectUtil.findField(pathList, "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
            // Set only after every reflective step has succeeded.
            soLibPath = dir.getAbsolutePath();
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "load: " + e);
            return false;
        }
    }
}
