/*
 * installDex builds a DexClassLoader on the patch APK only to borrow its dex elements. It then
 * replaces the app loader's dexElements with a new array holding those elements first and the
 * originals after, so classes present in both resolve from the patch. It remembers the loader and
 * how many elements it put in front; uninstallPatchDex cuts that many off the front, and does
 * nothing for another loader or when the count is 0.
 */
package com.netease.ntunisdk.unifix_hotfix_library;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Puts the dex files of a patch APK in front of the app class loader's own, and takes them out
 * again.
 */
public class SystemClassLoaderAdder {
    private static final String TAG = "SystemClassLoaderAdder";
    private static ClassLoader sPatchedLoader;
    /**
     * Count of elements put in front by the latest installDex; a later install replaces it.
     */
    private static int sPatchDexCount;

    /**
     * The app class loader once a patch is in it, else null.
     */
    public static ClassLoader getmCLoader() {
        return sPatchedLoader;
    }

    public static void installDex(ClassLoader loader, File apk, File optDir) throws Exception {
        // The parent is the app loader's parent, so this loader resolves only from the APK and
        // what lies above the app loader.
        DexClassLoader patchLoader = new DexClassLoader(apk.getAbsolutePath(), optDir.getAbsolutePath(), null, loader.getParent());
        Object patchPathList = ShareReflectUtil.findField(patchLoader, "pathList").get(patchLoader);
        Object[] patchElements = (Object[]) ShareReflectUtil.findField(patchPathList, "dexElements").get(patchPathList);

        Object pathList = ShareReflectUtil.findField(loader, "pathList").get(loader);
        Field elementsField = ShareReflectUtil.findField(pathList, "dexElements");
        Object[] elements = (Object[]) elementsField.get(pathList);
        // The array type is taken from the existing array, since the element class is a hidden
        // framework type; 2 patch and 3 app elements give 5 slots, with the patch at 0 and 1.
        Object[] combined = (Object[]) Array.newInstance(elements.getClass().getComponentType(), patchElements.length + elements.length);
        System.arraycopy(patchElements, 0, combined, 0, patchElements.length);
        System.arraycopy(elements, 0, combined, patchElements.length, elements.length);
        elementsField.set(pathList, combined);
        sPatchedLoader = loader;
        sPatchDexCount = patchElements.length;
        LogUtil.i(TAG, "installDex: " + patchElements.length + " dex from " + apk);
    }

    public static void uninstallPatchDex(ClassLoader loader) throws Exception {
        if (sPatchDexCount == 0 || loader != sPatchedLoader) {
            return;
        }
        Object pathList = ShareReflectUtil.findField(loader, "pathList").get(loader);
        Field elementsField = ShareReflectUtil.findField(pathList, "dexElements");
        Object[] elements = (Object[]) elementsField.get(pathList);
        // With 5 elements and a count of 2, rest holds the 3 originals copied from index 2.
        Object[] rest = (Object[]) Array.newInstance(elements.getClass().getComponentType(), elements.length - sPatchDexCount);
        System.arraycopy(elements, sPatchDexCount, rest, 0, rest.length);
        elementsField.set(pathList, rest);
        sPatchDexCount = 0;
        sPatchedLoader = null;
    }
}
