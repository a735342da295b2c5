/*
 * Binds to a service in the package named by SecurityUtils, reads one value through a binder
 * interface and unbinds, returning null at any failure. The intent action is built through
 * decodeChars. The shared workerPool has no core threads: one thread drains a queue of up to 2048
 * tasks, up to 3 threads run only once that queue is full, and further tasks are silently dropped.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 设备信息服务连接器
 */
public class DeviceServiceConnector {
    /**
     * 解码后的常量
     */
    public static final String decodedText = decodeChars(new char[]{},"");
    /**
     * 解码后的常量
     */
    public static final String decodedExtra = decodeChars(new char[]{},"");
    /**
     * 线程池
     */
    public static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
            0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    /**
     * 设备信息封装
     */
    public final static class ServiceInfo {
        public final String value;

        public ServiceInfo(String value, boolean flag) {
            this.value = value;
        }
    }

    /**
     * 查询设备信息服务
     *
     * @param context 上下文
     * @return 设备信息，失败时为null
     */
    public static ServiceInfo queryDeviceInfo(Context context) {
        ServiceInfo di = null;
        BinderConnection conn;
        try {
            // 查询服务所在的包
            context.getPackageManager().getPackageInfo(SecurityUtils.getTargetPackage(context),
                    PackageManager.GET_META_DATA);
            conn = new BinderConnection();
            Intent intent = new Intent(decodeChars(new char[]{},""));
            intent.setPackage(SecurityUtils.getTargetPackage(context));
            // 绑定服务，失败时无需解绑
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return di;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            // A missing target package ends the query before anything is bound.
            return di;
        }
        try {
            IBinder binder = conn.getBinder();
            ServiceInterface service;
            if (binder == null) {
                service = null;
            } else {
                // A binder from this process yields its local object directly; otherwise calls go
                // through Stub.Proxy across processes.
                IInterface local = binder.queryLocalInterface("");
                if (local instanceof ServiceInterface) {
                    service = (ServiceInterface) local;
                } else {
                    service = new ServiceInterface.Stub.Proxy(binder);
                }
            }
            // Any exception while reading the service leaves the result null; the finally block
            // still unbinds.
            di = new ServiceInfo(service.getValue(), service.isFlagSet());
        } catch (Exception e) {
            // Ignore
        } finally {
            try {
                context.unbindService(conn);
            } catch (Exception e) {
                // Ignore
            }
        }
        return di;
    }

    /**
     * Rewrites the given array in place and builds the String from it, so the caller's array is
     * changed. Each char is handled alone using its index and the key char at i % key length:
     * chars above 255 are XORed with the key char's low byte, the rest pass through rotations and
     * byte arithmetic masked to 8 bits.
     */
    public static String decodeChars(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) (((c ^ 255 & key.charAt(i % keyLen)) & 65535));
            } else {
                c = (char) (((((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 148 & 255));
                c = (char) (((((((c << 7) & 255) ^ ((c >> 1) & 255)) & 255) - 108) & 255));
                chars[i] = (char) (((((c << 5) & 255) | ((c >> 3) & 255)) & 255 ^ key.charAt(i % keyLen)) & 255 & 65535);
            }
        }
        return new String(chars);
    }

}
