/*
 * A NativeActivity base that passes each Android lifecycle and system callback to a PluginManager,
 * calling super first in all but one of them. In onCreate, subclasses add plugins through
 * initPlugins before the manager's own onCreate runs, so every plugin registered there sees
 * creation. Resume also calls a native hook before the plugins hear about it. The class also
 * offers helpers for storage paths, device build fields, asset listing, package version and
 * closing the activity.
 */
package com.netease.neox;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.netease.neox.nxandroid.R;

import java.io.File;
import java.io.IOException;

public abstract class NeoXClient extends NativeActivity 
{
	/**
	 * Integer keys for getBuildInfo, 0 through 15, each selecting one Build value; any other
	 * number yields "Unknown".
	 */
	public static final int BUILDINFO_BOARD 		= 0;
	public static final int BUILDINFO_BOOTLOADER 	= 1;
 	public static final int BUILDINFO_BRAND 		= 2;
 	public static final int BUILDINFO_DEVICE 		= 3;
 	public static final int BUILDINFO_DISPLAY 		= 4;
 	public static final int BUILDINFO_FINGERPRINT  = 5;
 	public static final int BUILDINFO_HARDWARE     = 6;
 	public static final int BUILDINFO_HOST 	    = 7;
 	public static final int BUILDINFO_ID 	   	    = 8;
 	public static final int BUILDINFO_MANUFACTURER = 9;
 	public static final int BUILDINFO_MODEL 		= 10;
 	public static final int BUILDINFO_PRODUCT 		= 11;
 	public static final int BUILDINFO_RADIO 		= 12;
 	public static final int BUILDINFO_TAGS 		= 13;
 	public static final int BUILDINFO_TYPE 		= 14;
 	public static final int BUILDINFO_USER 		= 15;
 	
 	/**
 	 * One manager per activity, built during construction so it exists before onCreate registers
 	 * plugins into it.
 	 */
 	private PluginManager 	m_plugin_mgr 			= new PluginManager();

 	/**
 	 * Called once from onCreate before the manager's onCreate. Subclasses that override it and
 	 * skip super.initPlugins leave out PluginNeoXView.
 	 */
 	protected void initPlugins(PluginManager mgr){
		mgr.register(new PluginNeoXView());
	}

    @Override
	public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Registration must come before the manager's onCreate, or plugins added here would miss
        // the creation event.
        initPlugins(m_plugin_mgr);
        m_plugin_mgr.onCreate(this, instance);
    }
        
	@Override
	public void onPause() {
		super.onPause();
		m_plugin_mgr.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		m_plugin_mgr.onStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The native side is told about resume after the framework's onResume and before any
		// plugin's onResume.
		NativeOnResume();
		
		m_plugin_mgr.onResume(this);
	}

    @Override
    protected void onStart() {
        super.onStart();
        m_plugin_mgr.onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        m_plugin_mgr.onRestart(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	m_plugin_mgr.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	m_plugin_mgr.onNewIntent(this, intent);
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	m_plugin_mgr.onSaveInstanceState(this, outState);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        m_plugin_mgr.onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other callbacks, super is not called, and the manager gets no activity
        // argument; results go only to the plugins.
        m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	m_plugin_mgr.onDestroy(this);
    }
    
    /**
     * The lookup by name is left to the manager; this class does not check whether the name
     * exists.
     */
    public IPlugin getPlugin(String name){
    	return m_plugin_mgr.getPlugin(name);
    }
    
    public void registerPlugin(IPlugin plugin){
    	m_plugin_mgr.register(plugin);
    }
    
    public String getDataDirectory() {
    	// Appends '/' and the neox_root string resource to the internal files directory: a files
    	// directory ending in "/files" and a resource "game" give ".../files/game". The folder is
    	// not created here.
    	String data_path = getApplicationContext().getFilesDir().getAbsolutePath();
    	data_path += '/';
    	data_path += getResources().getString(R.string.neox_root);
    	return data_path;
    }
    
    public String getExternalDataDirectory(){
		// getExternalFilesDir(null) can return null when shared storage is unavailable; null is
		// returned in that case.
		File ext_dir = getApplicationContext().getExternalFilesDir(null);
		// Returning early also keeps getDocumentsDirectory from building a path on a null base.
		if (ext_dir == null) { return null; }
		String data_path = ext_dir.getAbsolutePath();
    	data_path += '/';
    	data_path += getResources().getString(R.string.neox_root);
    	return data_path;
    }
    
    public String getDocumentsDirectory() {
    	String ext_path = getExternalDataDirectory();
    	// Null passes through unchanged when external storage is unavailable, so callers must
    	// check for it.
    	if (ext_path == null) { return null; }
    	return ext_path + "/Documents";
    }
    
    public String getObbDirectory() {
    	File d = getApplicationContext().getObbDir();
    	// Gives the absolute path of the app's OBB directory, or null when the context returns
    	// none.
    	if (d != null) { return d.getAbsolutePath(); }
    	else { return null; }
    }

    public String getBuildInfo(int info) {
    	
    	switch (info) {
		case BUILDINFO_BOARD: return Build.BOARD;
		case BUILDINFO_BOOTLOADER: return Build.BOOTLOADER;
		case BUILDINFO_BRAND: return Build.BRAND;
		case BUILDINFO_DEVICE: return Build.DEVICE;
		case BUILDINFO_DISPLAY: return Build.DISPLAY;
		case BUILDINFO_FINGERPRINT: return Build.FINGERPRINT;
		case BUILDINFO_HARDWARE: return Build.HARDWARE;
		case BUILDINFO_HOST: return Build.HOST;
		case BUILDINFO_ID: return Build.ID;
		case BUILDINFO_MANUFACTURER: return Build.MANUFACTURER;
		case BUILDINFO_MODEL: return Build.MODEL;
		case BUILDINFO_PRODUCT: return Build.PRODUCT;
		// The radio version comes from a method call rather than a field, unlike every other key.
		case BUILDINFO_RADIO: return Build.getRadioVersion();
		case BUILDINFO_TAGS: return Build.TAGS;
		case BUILDINFO_TYPE: return Build.TYPE;
		case BUILDINFO_USER: return Build.USER;
		}

		// Reached for any key outside 0 to 15, including negatives.
		return "Unknown";
	}

    /**
     * Returns the child names under an asset path, or null both when the listing is empty and when
     * listing throws. Callers therefore cannot tell an empty folder or a plain file from a read
     * failure.
     */
    public String[] listAssetPaths(String path) {
        String[] paths;
        boolean valid;
        try {
            paths = getAssets().list(path);
            valid = (paths.length > 0);
        }
        catch(IOException e) { NXLog.logException(e);  return null; }
        // An empty array is turned into null, so callers only get non-empty arrays.
        return (valid) ? paths : null;
    }

    public boolean isAssetPathDirectory(String path) {
        boolean result = false;
        try {
            String[] paths = getAssets().list(path);
            // A non-empty listing is the only test for a directory, so an empty asset folder
            // reports false, the same as a file.
            result = (paths != null && paths.length > 0);
        }
        catch(IOException e) { result = false; }
        return result;
    }

    public String getAppPackageName() { return getApplicationContext().getPackageName(); }

    public String getAppVersionName() {
        // This default is kept when the package lookup fails.
        String version_name = "UnknownVersion";
        try {
            String package_name = getAppPackageName();
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(package_name, 0);
            version_name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NXLog.logException(e);
        }
        return version_name;
    }

    public int getAppVersionCode() {
        // Zero is kept when the package lookup fails.
        int version_code = 0;
        try {
            String package_name = getAppPackageName();
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(package_name, 0);

            //适配Android P API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later the long code holds the major version in its upper 32
                // bits. The int cast keeps only the lower 32, the classic versionCode.
                version_code = (int)info.getLongVersionCode();
            } else {
                version_code = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            NXLog.logException(e);
        }
        return version_code;
    }

    public void terminate() {
        final Activity activity = this;
        // finish is posted to the UI thread so terminate can be called from any thread. The call
        // returns before the activity has actually finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
    
    /**
     * Bound to a native library. If that library is not loaded by the first onResume, the call
     * throws UnsatisfiedLinkError.
     */
    private static native void NativeOnResume();
}
