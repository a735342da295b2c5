/*
 * Persists one record type as a file in shared storage, encrypted by default; subclasses supply
 * createStore. saveStore serializes the record, encrypts it with a KeyStore key, and writes it
 * through saveBytes to a primary path and, with legacyFallback, to legacy paths. loadStore reads
 * the first existing candidate file, decrypts it and parses it through ConfigLoader. Paths come
 * from PathUtil using the package-name hash, the file name and perAccount, and every read or write
 * first runs the permission check.
 */
package com.netease.mpay.storage.base;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.BaseRecord;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.storage.KeyStore;
import com.netease.mpay.errors.MissingPermissionException;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lombok.SneakyThrows;

public abstract class ExternalLegacyStore<T extends BaseRecord> extends ScrambledCipherCache {

    private final boolean enabled = true;
    private String fileName;
    private boolean legacyFallback;
    private boolean perAccount;
    private boolean useEncryption;

    public ExternalLegacyStore(Context context, String storeKey, String fileName, boolean legacyFallback, boolean perAccount) {
        super(context, storeKey);
        this.fileName = fileName;
        this.legacyFallback = legacyFallback;
        this.perAccount = perAccount;
        this.useEncryption = true;

        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Throwable t) {
            Logger2.log(t);
        }

        if (!TextUtils.isEmpty(packageName)) {
            // Holds a single hex MD5 of the package name and feeds every package-hashed PathUtil
            // call. It stays null when the package name can't be read, the same value the unhashed
            // legacy-path calls pass.
            packageHashes = new String[]{WidgetUtils.bytesToHex(WidgetUtils.md5(packageName.getBytes()))};
        } else {
            packageHashes = null;
        }
    }

    private String storeKey() {
        // Per-account stores take the key from a new KeyStore instance, others from KeyStore.load;
        // decrypt draws on these same sources.
        return perAccount ? new KeyStore(context, storeKey).getKey() : KeyStore.load(context, storeKey).key;
    }

    @SneakyThrows
    static void checkStoragePermission(Context context, boolean perAccount) {
        // Only per-account stores need WRITE_EXTERNAL_STORAGE. @SneakyThrows lets
        // MissingPermissionException leave saveBytes and readFile, before any file is touched,
        // without a throws clause.
        if (perAccount && !PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            throw new MissingPermissionException("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private static void writeFile(Context context, String[] packageHashes, String fileName, boolean perAccount, byte[] data) {
        if (null == data) {
            return;
        }
        FileOutputStream os = null;
        try {
            File f = new File(PathUtil.getFilePath(context, packageHashes, fileName, perAccount));
            // An existing file is deleted and recreated; otherwise its directories are made first.
            // Errors are only logged, so callers get no indication of a failed write.
            if (f.exists()) {
                f.delete();
            } else {
                PathUtil.makeDirs(context, packageHashes, perAccount);
            }
            f.createNewFile();
            os = new FileOutputStream(f);
            os.write(data);
            os.close();
        } catch (Exception e) {
            Logger2.log(e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e2) {
                    Logger2.log(e2);
                }
            }
        }
    }

    private String[] packageHashes;

    public static boolean isExternalStorageMounted() {
        try {
            return "mounted".equals(Environment.getExternalStorageState());
        } catch (Throwable t) {
            Logger2.log(t);
            return false;
        }
    }

    protected T loadStore(boolean decodeBase64) {
        byte[] plainText = readFile();
        if (useEncryption) {
            plainText = decrypt(plainText);
        }

        ConfigLoader<T> configLoader = new ConfigLoader<T>() {
            @Override
            public T create(LoadParams param) {
                return createStore();
            }
        };

        // Encrypted stores pass LoadParams, plaintext stores pass null. A missing file gives null
        // bytes, which decrypt passes through as null.
        T t = configLoader.fromBytes(plainText, useEncryption ? new ConfigLoader.LoadParams(context, storeKey) : null, decodeBase64);
        Logger2.log("getStore from ExtLegacy", t);
        return t;
    }

    protected void saveStore(T t) {
        Logger2.log("saveStore to ExtLegacy", t);
        if (t != null) {
            byte[] plainText = t.toBytes();
            if (useEncryption) {
                plainText = encrypt(plainText);
            }
            saveBytes(plainText);
        }
    }

    @Override
    public byte[] encrypt(byte[] plainText) {
        return super.encryptPayload(plainText, storeKey());
    }

    @Override
    public byte[] decrypt(byte[] cipherText) {
        if(null == cipherText){
            return null;
        }
        if (!perAccount) {
            return super.decryptPayload(cipherText, KeyStore.load(context, storeKey).key);
        }
        // Per-account decryption tries three keys in turn: this account's KeyStore key, then the
        // "_GLOBAL_" key unless this store already is "_GLOBAL_", then KeyStore.load's key. The
        // first non-null result wins.
        byte[] plainText = super.decryptPayload(cipherText, new KeyStore(context, storeKey).getKey());
        if (null == plainText && !TextUtils.equals(storeKey, "_GLOBAL_")) {
            Logger2.log("decrypt ext data with global store key");
            plainText = super.decryptPayload(cipherText, new KeyStore(context, "_GLOBAL_").getKey());
        }
        if (null == plainText && perAccount) {
            Logger2.log("decrypt ext data with global store key");
            plainText = super.decryptPayload(cipherText, KeyStore.load(context, storeKey).key);
        }
        return plainText;
    }

    protected void saveBytes(byte[] data) {
        checkStoragePermission(context, perAccount);

        // The primary copy goes to the package-hashed path with this store's perAccount flag. With
        // legacyFallback it also goes to the unhashed per-account path and, for non-per-account
        // stores, to the package-hashed per-account path, the same paths readFile falls back to.
        writeFile(context, packageHashes, fileName, perAccount, data);
        if (legacyFallback) {
            writeFile(context, null, fileName, true, data);
            if (true != perAccount) {
                writeFile(context, packageHashes, fileName, true, data);
            }
        }
    }

    protected abstract T createStore();

    /**
     * Turns off encrypt in saveStore and decrypt in loadStore, and makes loadStore pass null
     * LoadParams.
     */
    protected void disableEncryption() {
        this.useEncryption = false;
    }

    protected byte[] readFile() {
        checkStoragePermission(context, perAccount);

        byte[] bytes;
        FileInputStream is = null;
        try {
            File file = new File(PathUtil.getFilePath(context, this.packageHashes, fileName, perAccount));
            File legacyFile = new File(PathUtil.getFilePath(context, null, fileName, true));
            File newLegacyFile = (true == perAccount) ? null : new File(PathUtil.getFilePath(context, this.packageHashes, fileName, true));
            // The primary file wins; the shared copies are only read when fallback is enabled.
            if (file.exists()) {
                is = new FileInputStream(file);
            } else if (legacyFallback && null != newLegacyFile && newLegacyFile.exists()) {
                is = new FileInputStream(newLegacyFile);
            } else if (legacyFallback && legacyFile.exists()) {
                is = new FileInputStream(legacyFile);
            } else {
                return null;
            }
            // available() sizes the buffer, which is filled by one read call. Any exception
            // returns null, the same as when no candidate file exists.
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
        } catch (Exception e) {
            Logger2.log(e);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }
        }

        return bytes;
    }
}
