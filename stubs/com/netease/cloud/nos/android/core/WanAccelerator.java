// Stand-in for the NOS upload SDK (see AcceleratorConf): starts uploads.
package com.netease.cloud.nos.android.core;

import android.content.Context;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;

public class WanAccelerator {
    private static AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf acceleratorConf) {
        conf = acceleratorConf;
    }

    public static AcceleratorConf getConf() {
        return conf;
    }

    /**
     * Uploads the file over HTTPS on a thread of its own.
     *
     * @param fileParam     handed back in every callback
     * @param uploadContext the context of an earlier upload of this file, or null
     */
    public static UploadTaskExecutor putFileByHttps(Context context, File file, Object fileParam, String uploadContext,
                                                    WanNOSObject object, Callback callback) throws InvalidParameterException {
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("file does not exist");
        }
        if (object == null || object.getNosBucketName() == null || object.getNosObjectName() == null
                || object.getUploadToken() == null) {
            throw new InvalidParameterException("bucket, object and token are needed");
        }
        UploadTaskExecutor executor = new UploadTaskExecutor(conf.getUploadHost(), file, fileParam, uploadContext, object, callback);
        executor.start();
        return executor;
    }
}
