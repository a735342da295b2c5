/*
 * Prepares a skin archive as a Resources object for SkinManager. The constructor copies the
 * archive from assets or disk into the private skin folder, swaps in an inner mobile_link.pkg when
 * present, checks signature and version, then loads it through an AssetManager into result. A
 * failed check leaves result empty and turns skinning off; other inner failures fall back to the
 * app's own resources; an earlier failure leaves result null.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.netease.mobile.link.MobileLinkConfig;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.ApkSignatureVerifier;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SkinPackageLoader {
    final private String path;
    PackageResources result;

    public SkinPackageLoader(Context context, String path) {
        this.path = path;
        result = new PackageResources();

        try {
            File file = new File(this.path);
			String fileName = file.getName();
			File folder = context.getDir("skin", Context.MODE_PRIVATE);

			// Example: /sdcard/skins/blue.zip or asset blue.zip both become the skin folder's
			// mobile_link_blue.zip.
			String newPath = folder.getPath() + File.separator + "mobile_link_" + fileName;

			try {
				String pkg = null;
				// A path with no parent, such as blue.zip, is read as an asset name; a path with a
				// directory must exist, or the IOException below leads to the fallback.
				if (file.getParent() == null) {
					this.copyAsset(context, newPath, this.path);
					pkg = unzipPackage(newPath, folder.getPath());
				} else if (file.exists()) {
					copyFile(this.path, newPath);
					pkg = unzipPackage(newPath, folder.getPath());
				} else {
					throw new IOException("file not exist!!");
				}
				// An extracted inner package replaces the copy, so verification and loading use
				// it; a null from unzipPackage leaves the copy itself.
				replaceFile(newPath, pkg);

				// 皮肤包安全校验
				ApkSignatureVerifier asv = new ApkSignatureVerifier(context, newPath);
				File apk = new File(newPath);
				// Both the signature hash and versionName must match the configured values; a
				// missing packageInfo fails the version check.
				if (ApkSignatureVerifier.verifySignature(apk, MobileLinkConfig.buildHash)
						&& TextUtils.equals(MobileLinkConfig.sdkVersion, (asv.packageInfo != null) ? asv.packageInfo.versionName : null)) {
					MobileLinkConfig.enabled = true;
				} else {
                    // 如果校验不通过或不是当前版本，则默认关闭皮肤包功能
                    MobileLinkConfig.channel = "default";
					MobileLinkConfig.enabled = false;
					// Leaves result with null resources and packageName, which isReady reports as
					// not ready.
					return;
				}

				AssetManager assetManager = createAssetManager(context, newPath);
				result.resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
				result.packageName = (asv.packageInfo != null) ? asv.packageInfo.packageName : null;
			} catch (Exception ex) {
				// Any failure above, including a missing file, substitutes the app's own resources
				// and package name.
				result.resources = context.getResources();
				result.packageName = context.getPackageName();
			}
		} catch (Exception ex1) {
			// Reached when the path or skin folder step fails; FontLoadTask then fails on the null
			// result.
			result = null;
		}
    }

    private static void replaceFile(String oldPath, String newPath) {
    	// Nothing to move without an extracted path; otherwise the target is deleted so the rename
    	// can take its place.
    	if (TextUtils.isEmpty(newPath)) {
			return;
		}
    	
    	File newFile = new File(newPath);
    	File oldFile = new File(oldPath);
    	if (oldFile.exists()) {
			oldFile.delete();
		}
    	newFile.renameTo(oldFile);
    }
    
    private static void copyFile(String from, String to) throws IOException {
		// Empty paths or a missing source return without copying; an existing target is deleted
		// and rewritten.
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return;
		}
		
		File ff = new File(from);
		if (!ff.exists()) {
			return;
		}
		
		File tf = new File(to);
		if (tf.exists()) {
			tf.delete();
		}
		
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(ff);
			os = new FileOutputStream(tf);
			
			int len = -1;
			byte buf[] = new byte[1024];
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			
			Logger2.info("copy,from:" + from + ", to:" + to);
		} finally {
			try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                Logger2.error(ioe);
            }
		    
			try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                Logger2.error(ioe);
            }
		}
    }

    private static AssetManager createAssetManager(Context mcontext, String path) {
        try {
            if (path == null) {
                return mcontext.getAssets();
            }
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is called by reflection; on failure the app's own assets are returned
            // instead.
            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            method.invoke(assetManager, path);
            return assetManager;
        } catch (Exception ex) {
            Logger2.error(ex);
            return mcontext.getAssets();
        }
    }

    private static void copyAsset(Context context, String newFileName, String assetFileName) throws IOException {
        // A null destination throws IOException, which the constructor turns into the
        // app-resources fallback.
        if (newFileName != null) {
            InputStream is = context.getAssets().open(assetFileName);
            try {
                FileOutputStream os = new FileOutputStream(newFileName);
                try {
                    byte[] buffer = new byte[1024];
                    int byteCount = -1;

                    while ((byteCount = is.read(buffer)) > 0) {
                        os.write(buffer, 0, byteCount);
                    }

                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
        else {
            throw new IOException("file path is null");
        }
    }

    public final class PackageResources {
        public Resources resources;
        public String packageName;
    }
    
    private static String unzipPackage(String path, final String distPath) throws IOException {
        BufferedInputStream bis = null;
		ZipInputStream zis = null; 
		try {
			bis = new BufferedInputStream(new FileInputStream(path), 1024);
			zis = new ZipInputStream(bis);
			ZipEntry entry = null;
			// The first decisive entry ends the scan: one whose path contains AndroidManifest.xml
			// returns null, while the first file ending in mobile_link.pkg is extracted to
			// distPath and its absolute path returned.
			while ((entry = zis.getNextEntry()) != null) {
				final String entryName = entry.getName();
				Logger2.info("unzip, name:" + entryName + ", size:" + entry.getSize());
				// 校验AndroidManifest.xml
				if (entryName.contains("AndroidManifest.xml")) {
					return null;
				}

				if (!entry.isDirectory() && entryName.endsWith("mobile_link.pkg")) {
					File newFile = new File(distPath, "mobile_link.pkg");
					if (newFile.exists()) {
						newFile.delete();
					}
					
					int len = -1;
					byte buf[] = new byte[1024];
					OutputStream os = new FileOutputStream(newFile);
					try {
						while ((len = zis.read(buf, 0, buf.length)) > 0) {
							os.write(buf, 0, len);
						}
						os.flush();
					} finally {
						os.close();
					}
					return newFile.getAbsolutePath();
				}
			}
		} finally {
			// Closing the zip stream also closes the buffered file stream beneath it.
			if (zis != null) {
				zis.close();
			}
		}
		
		return null;
	}
}
