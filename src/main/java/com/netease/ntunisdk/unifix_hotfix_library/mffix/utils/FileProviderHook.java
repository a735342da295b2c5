/*
 * Fills FileProvider's path cache for providers the package manager does not know, so their URIs
 * resolve. hook loads FileProvider and its SimplePathStrategy through the given class loader and
 * gets the strategy's constructor, its addRoot method and the static sCache map. Each provider is
 * paired by index with a paths XML parser. Each start tag that rootOf maps to a directory adds one
 * named root, and the finished strategy is stored under the provider's authority. rootOf resolves
 * directories through the Context given at construction.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * FileProviders new in a patch are unknown to the package manager, so FileProvider could not read
 * their paths: their path strategies are built here from the paths XML and put in FileProvider's
 * cache.
 */
public class FileProviderHook {
    private static final String TAG = "FileProviderHook";
    private final Context base;
    private final ClassLoader classLoader;

    public FileProviderHook(Context base, ClassLoader classLoader) {
        this.base = base;
        this.classLoader = classLoader;
    }

    @SuppressWarnings("unchecked")
    public void hook(List<ProviderInfo> providers, List<XmlResourceParser> paths) {
        try {
            // Passing false loads the class without running its static initialiser. Resolving
            // through classLoader makes the cache that gets filled the one held by the
            // FileProvider class this loader resolves.
            Class<?> fileProvider = Class.forName("androidx.core.content.FileProvider", false, classLoader);
            Class<?> strategyClass = Class.forName("androidx.core.content.FileProvider$SimplePathStrategy", false, classLoader);
            Constructor<?> newStrategy = strategyClass.getDeclaredConstructor(String.class);
            newStrategy.setAccessible(true);
            Method addRoot = ShareReflectUtil.findMethod(strategyClass, "addRoot", String.class, File.class);
            Map<String, Object> cache = (Map<String, Object>) ShareReflectUtil.findField(fileProvider, "sCache").get(null);
            // providers.get(i) pairs with paths.get(i), so paths must hold at least as many
            // parsers as providers. Any failure ends the loop, and providers cached before it stay
            // cached.
            for (int i = 0; i < providers.size(); i++) {
                String authority = providers.get(i).authority;
                Object strategy = newStrategy.newInstance(authority);
                XmlResourceParser in = paths.get(i);
                int type;
                while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                    // Start tags that rootOf does not map, such as the enclosing paths element,
                    // give null and add nothing.
                    if (type != XmlPullParser.START_TAG) continue;
                    File root = rootOf(in.getName());
                    if (root != null) {
                        String path = in.getAttributeValue(null, "path");
                        // For example, <files-path name="img" path="images/"/> adds root "img" as
                        // filesDir/images. Without a path attribute the root directory itself is
                        // added.
                        addRoot.invoke(strategy, in.getAttributeValue(null, "name"), path != null ? new File(root, path) : root);
                    }
                }
                // Puts the strategy while holding the map's monitor, so another thread that locks
                // the map to read it does not see a half-done put.
                synchronized (cache) {
                    cache.put(authority, strategy);
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "hook: " + e);
        }
    }

    private File rootOf(String tag) {
        switch (tag) {
            case "root-path": return new File("/");
            case "files-path": return base.getFilesDir();
            case "cache-path": return base.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            // getExternalFilesDir and getExternalCacheDir can return null when external storage is
            // unavailable, and then the tag is skipped like an unknown one.
            case "external-files-path": return base.getExternalFilesDir(null);
            case "external-cache-path": return base.getExternalCacheDir();
            default: return null;
        }
    }
}
