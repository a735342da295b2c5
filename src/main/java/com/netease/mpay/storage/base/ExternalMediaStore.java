/*
 * Persists one record type as an image in the device media store. The constructor builds a media
 * name from the file name, the package name and an MD5 hex of the store key. saveStore runs the
 * serialized record through decrypt, encodes it into a JPEG of a supplied bitmap and saves it
 * under a timestamped display name. loadStore finds a matching image, runs its bytes through
 * AesUtils.decode and then encrypt, and parses the result. A TimestampValidator built from an
 * install timestamp is handed to every image lookup.
 */
package com.netease.mpay.storage.base;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.storage.cache.base.media.BitmapImageWriter;
import com.netease.mpay.storage.cache.base.media.ImageFormat;
import com.netease.mpay.storage.cache.base.media.MediaSaver;
import com.netease.mpay.storage.cache.base.media.MediaUriResolver;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class ExternalMediaStore<T extends BaseRecord> extends ScrambledCipherCache {

    private String packageName;
    private String mediaName;
    private TimestampValidator validator;

    /**
     * Example: fileName "cfg", package name p and a non-empty storeKey give "cfg.p.<md5 hex of
     * storeKey>". An empty part is skipped along with its dot.
     */
    public ExternalMediaStore(Context context, String storeKey, String fileName, long timestampSinceLastInstall) {
        super(context, storeKey);
        StringBuffer sb = new StringBuffer(fileName);
        try {
            packageName = context.getPackageName();
        } catch (Throwable t) {
            Logger2.log(t);
        }
        if (!TextUtils.isEmpty(packageName)) {
            sb.append(".").append(packageName);
        }
        if (!TextUtils.isEmpty(storeKey)) {
            sb.append(".").append(WidgetUtils.bytesToHex(WidgetUtils.md5(storeKey.getBytes())));
        }
        this.mediaName = sb.toString();
        this.validator = new TimestampValidator(timestampSinceLastInstall);
    }

    public ExternalMediaStore(Context context, String storeKey, String fileName, String contentDisplayNameOfLastInstall) {
        // Parses the last install's display name into its timestamp. A name that doesn't parse
        // leaves it 0, which makes the validator accept every image.
        this(context, storeKey, fileName, new InstallStamp(contentDisplayNameOfLastInstall).timestamp);
        Logger2.log("init ExtMedia with contentDisplayNameOfLastInstall - " + contentDisplayNameOfLastInstall);
    }

    private void writeImage(byte[] data, CachedImage image) {
        if (image != null) {
            // Nothing is written unless an image with a bitmap is given. The data is encoded into
            // a JPEG of that bitmap and saved under "/ExampleGame" with a fresh "N<current
            // millis>." prefix.
            if (null == image.bitmap) {
                return;
            }
        } else {
            return;
        }
        MediaSaver mediaSaver = new MediaSaver(context, new BitmapImageWriter(ImageFormat.IMAGE_JPEG, image.bitmap).encode(data), "/ExampleGame", InstallStamp.makeMediaName(mediaName));
        mediaSaver.save();
    }

    private byte[] readImage() {
        byte[] data = null;
        ParcelFileDescriptor descriptor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The image is looked up by mediaName with the validator. When no URI comes back, no
            // descriptor is opened and data stays null.
            MediaUriResolver.ImageResult imageResult = new MediaUriResolver(resolver).findImage(mediaName, validator);
            if (null != imageResult && null != imageResult.uri) {
                descriptor = resolver.openFileDescriptor(imageResult.uri, "r", null);
            }
            if (descriptor != null) {
                FileDescriptor fd = descriptor.getFileDescriptor();
                FileInputStream is = new FileInputStream(fd);
                data = new byte[is.available()];
                is.read(data);
                is.close();
                // File bytes go through AesUtils.decode before being returned; any failure is
                // logged and gives null.
                data = AesUtils.decode(data);
            }
        } catch (IOException | NullPointerException e) {
            Logger2.log(e);
            return null;
        }catch (Throwable t) {
            Logger2.log(t);
            return null;
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    Logger2.log(e);
                }
            }
        }
        return data;
    }

    private void deleteImages() {
        try {
            ContentResolver resolver = context.getContentResolver();
            MediaUriResolver.ImageResult uriResult;
            // The lookup repeats after each delete until it returns no URI, so each image it keeps
            // finding is removed.
            do {
                uriResult = new MediaUriResolver(resolver).findImage(mediaName, validator);
                if (null != uriResult && null != uriResult.uri) {
                    int deleted = resolver.delete(uriResult.uri, null, null);
                    Logger2.log(String.format("removeFile in ExtMedia: %s, (%d)", uriResult.uri, deleted));
                }
            } while (null != uriResult && null != uriResult.uri);
        } catch (NullPointerException e) {
            Logger2.log(e);
        }catch (Throwable t) {
            Logger2.log(t);
        }
    }

    protected T loadStore(boolean decodeBase64) {
        byte[] cipher = readImage();
        // Here encrypt runs decryptPayload with the MD5 hex of the store key, so this call turns
        // image bytes back into plaintext. saveStore uses decrypt, which runs encryptPayload, for
        // the opposite step.
        byte[] plainText = encrypt(cipher);

        ConfigLoader<T> configLoader = new ConfigLoader<T>() {
            @Override
            public T create(LoadParams param) {
                return createStore();
            }
        };

        T t = configLoader.fromBytes(plainText, new ConfigLoader.LoadParams(context, storeKey), decodeBase64);
        Logger2.log("getStore from ExtMedia", t);
        return t;
    }

    public MediaUriResolver.ImageResult queryMedia(final String qrcodeHash) {
        ContentResolver resolver = context.getContentResolver();
        // With an empty hash the install-time validator is used; otherwise only a display name
        // equal to qrcodeHash is accepted.
        MediaUriResolver.ImageResult uriResult = new MediaUriResolver(resolver).findImage(mediaName, TextUtils.isEmpty(qrcodeHash) ? validator : new MediaUriResolver.NameComparator() {
            @Override
            public int compare(String name1, String name2) {
                return TextUtils.equals(qrcodeHash, name2) ? -1 : 1;
            }

            @Override
            public boolean accept(String name) {
                return TextUtils.equals(qrcodeHash, name);
            }
        });
        return uriResult;
    }

    protected void saveStore(T t, CachedImage image) {
        Logger2.log("saveStore to ExtMedia", t);
        if(t != null) {
            byte[] cipher = decrypt(t.toBytes());
            writeImage(cipher, image);
        }
    }

    @Override
    public byte[] encrypt(byte[] plainText) {
        return super.decryptPayload(plainText, WidgetUtils.bytesToHex(WidgetUtils.md5(storeKey.getBytes())));
    }

    @Override
    public byte[] decrypt(byte[] cipherText) {
        return super.encryptPayload(cipherText, WidgetUtils.bytesToHex(WidgetUtils.md5(storeKey.getBytes())));
    }

    protected abstract T createStore();

    protected void removeStore() {
        Logger2.log("removeStore to ExtMedia");
        deleteImages();
    }

    public boolean canWrite() {
        ParcelFileDescriptor descriptor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            MediaUriResolver.ImageResult imageResult = new MediaUriResolver(resolver).findImage(mediaName, validator);
            if (null != imageResult && null != imageResult.uri) {
                // Writability is probed by opening the matching image in "w" mode and closing it
                // at once. No matching image, or any error, gives false.
                descriptor = resolver.openFileDescriptor(imageResult.uri, "w", null);
                if (null != descriptor)
                    descriptor.close();
            } else {
                return false;
            }
        } catch (Throwable t) {
            Logger2.log(t);
            return false;
        }
        return true;
    }

    // Media display names look like "N<timestamp>.<mediaName>".
    private static class InstallStamp {

        /**
         * Stays 0 unless the name splits on dots into more than one part and the first part, minus
         * its first character, parses as a long. For example, "N1700.cfg" gives 1700.
         */
        long timestamp;

        private InstallStamp(String contentDisplayName) {
            try {
                String[] tmp = contentDisplayName.split("\\.");
                if (tmp.length > 1) {
                    timestamp = Long.parseLong(tmp[0].substring(1));
                }
            } catch (NullPointerException e) {
                Logger2.log(e);
            } catch (NumberFormatException e) {
                Logger2.log(e);
            }
        }

        public static String makeMediaName(String mediaName) {
            // Each save gets a name stamped with the current time, so newer images carry larger
            // timestamps for TimestampValidator.compare.
            return new StringBuffer("N").append(System.currentTimeMillis()).append(".").append(mediaName).toString();
        }
    }

    private static class TimestampValidator implements MediaUriResolver.NameComparator {

        private long timestamp;

        TimestampValidator(long timestampSinceLastInstall) {
            this.timestamp = timestampSinceLastInstall;
        }

        @Override
        public int compare(String name1, String name2) {
            // An empty first name ranks below anything. Otherwise names order by parsed timestamp,
            // and unparseable names count as 0.
            if (TextUtils.isEmpty(name1)) {
                String logMsg = String.format("compare(%s, %s) = -1", name1, name2);
                Logger2.log(logMsg);
                return -1;
            }

            InstallStamp stamp1 = new InstallStamp(name1);
            InstallStamp stamp2 = new InstallStamp(name2);
            if (stamp1.timestamp > stamp2.timestamp) {
                String logMsg = String.format("compare(%s, %s) = 1", name1, name2);
                Logger2.log(logMsg);
                return 1;
            } else if (stamp1.timestamp == stamp2.timestamp) {
                String logMsg = String.format("compare(%s, %s) = 0", name1, name2);
                Logger2.log(logMsg);
                return 0;
            } else {
                String logMsg = String.format("compare(%s, %s) = -1", name1, name2);
                Logger2.log(logMsg);
                return -1;
            }
        }

        @Override
        public boolean accept(String name) {
            // A non-positive install timestamp accepts every name. Otherwise a name passes only if
            // its own timestamp is at or after it: install 500 accepts "N500.x" and "N900.x" but
            // not "N100.x".
            boolean isValid = timestamp <= 0 || new InstallStamp(name).timestamp >= timestamp;
            String logMsg = String.format("%s (timestampSinceLastInstall = %d) is valid ? %b", name, timestamp, isValid);
            Logger2.log(logMsg);
            return isValid;
        }
    }
}
