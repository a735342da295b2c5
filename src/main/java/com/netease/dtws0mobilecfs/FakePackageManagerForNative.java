/*
 * Makes this process's package manager report a different native library directory for activities.
 * hookPMS reads ActivityThread's static sPackageManager by reflection, wraps it in a dynamic proxy
 * that uses this class as its handler, and stores the proxy both back in that field and in the mPM
 * field of the context's PackageManager. invoke forwards each call to the wrapped object and, for
 * getActivityInfo, points applicationInfo.nativeLibraryDir at neox_lib_new under the app's files
 * directory.
 */
package com.netease.dtws0mobilecfs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FakePackageManagerForNative implements InvocationHandler {

    /**
     * Original package manager object that every proxied call is forwarded to.
     */
    private Object pm;
    private Context context;
    public FakePackageManagerForNative(Context context, Object pm){
        this.context = context;
        this.pm = pm;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {

        // Each call, including getActivityInfo, is first answered by the wrapped object with the
        // same arguments.
        Object rlt = method.invoke(pm, objects);
        if ("getActivityInfo".equals(method.getName()) && rlt != null) {
            // A null result (no such component) is returned unchanged.
            ActivityInfo activityInfo = (ActivityInfo)rlt;
            File libDir = new File(this.context.getFilesDir(), "neox_lib_new");
            // Changes the returned ActivityInfo in place, so the caller receives the rewritten
            // path.
            activityInfo.applicationInfo.nativeLibraryDir = libDir.getPath();
        }
        return rlt;
    }

    static public void hookPMS(Context context) throws Throwable {

        Class<?> clActivityThread = Class.forName("android.app.ActivityThread");
        Method mdActivityThread = clActivityThread.getDeclaredMethod("currentActivityThread");
        Object ActivityThread = mdActivityThread.invoke(null);
        //拿到原始的PackageManagerService对象
        Field fdPms = clActivityThread.getDeclaredField("sPackageManager");
        fdPms.setAccessible(true);
        // Because sPackageManager is static, the instance passed to get and set here is ignored.
        Object oriPMS = fdPms.get(ActivityThread);


        Class<?> clPms = Class.forName("android.content.pm.IPackageManager");
        Object mpPms = Proxy.newProxyInstance(clPms.getClassLoader(),
                new Class<?>[] {
                    clPms
                },
                new FakePackageManagerForNative(context, oriPMS));

        //偷梁换柱 用代理对象 替换掉 ActivityThread中原有的 对象
        fdPms.set(ActivityThread, mpPms);


        //偷梁换柱2 用代理对象 替换掉 context.getPackageManager() 返回对象中的 mPM
        PackageManager pm = context.getPackageManager();

        // The second replacement covers callers that reach the package manager through
        // context.getPackageManager(), whose object keeps its own mPM reference.
        Field field = pm.getClass().getDeclaredField("mPM");
        field.setAccessible(true);

        field.set(pm, mpPms);

    }
}
