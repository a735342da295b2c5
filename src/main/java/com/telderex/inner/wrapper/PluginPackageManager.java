package com.telderex.inner.wrapper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import java.util.List;

/**
 * Wraps the original PackageManager and forwards calls to it. Only getActivityInfo changes a
 * result: it points the application's nativeLibraryDir at the plugin so directory. Because it
 * extends PackageManager, it can be used wherever a PackageManager is expected.
 */
public class PluginPackageManager extends PackageManager {
    /**
     * 原始的 PackageManager
     */
    private PackageManager mOriginPackageManager;
    /**
     * 插件 so 库所在目录
     */
    private String mLibPath;

    /**
     * volatile is needed because get reads this field outside the lock. It ensures a thread that
     * sees a non-null value also sees the fields set in the constructor.
     */
    private volatile static PluginPackageManager mInstance;

    /**
     * The constructor is public, so an instance made here is separate from the shared one that get
     * and clearAndGet hand out.
     */
    public PluginPackageManager(PackageManager originPackageManager, String libPath) {
        mOriginPackageManager = originPackageManager;
        mLibPath = libPath;
    }

    /**
     * Returns the shared instance and creates it on the first call. The arguments only count on
     * that first call. Later calls return the existing instance with its first PackageManager and
     * libPath, even when different values are passed. Use clearAndGet to rebuild with new ones.
     */
    public static PluginPackageManager get(PackageManager originPackageManager, String libPath) {
        // The first check skips the lock once the instance exists, so the common path takes no
        // lock.
        if (mInstance == null) {
            synchronized (PluginPackageManager.class) {
                // The check is repeated inside the lock so that two threads that both saw null
                // create only one instance.
                if (mInstance == null) {
                    mInstance = new PluginPackageManager(originPackageManager, libPath);
                }
            }
        }

        return mInstance;
    }

    /**
     * Gives access to the unwrapped manager, whose getActivityInfo leaves nativeLibraryDir as the
     * original manager reports it.
     */
    public PackageManager getOriginPackageManager() {
        return mOriginPackageManager;
    }

    /**
     * Drops the shared instance so that get builds a new one from these arguments. Anyone still
     * holding the previous instance keeps its old PackageManager and libPath.
     */
    public static PluginPackageManager clearAndGet(PackageManager originPackageManager, String libPath) {
        mInstance = null;
        return get(originPackageManager, libPath);
    }

    /**
     * From here on, each override returns the original manager's result and exceptions unchanged.
     * The exception is getActivityInfo.
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int i) throws NameNotFoundException {
        return mOriginPackageManager.getPackageInfo(packageName, i);
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int i) throws NameNotFoundException {
        return mOriginPackageManager.getPackageInfo(versionedPackage, i);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        return mOriginPackageManager.currentToCanonicalPackageNames(names);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return mOriginPackageManager.canonicalToCurrentPackageNames(names);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return mOriginPackageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        return mOriginPackageManager.getLeanbackLaunchIntentForPackage(packageName);
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getPackageGids(packageName);
    }

    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPackageGids(packageName, flags);
    }

    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPackageUid(packageName, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPermissionInfo(name, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
        return mOriginPackageManager.queryPermissionsByGroup(group, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPermissionGroupInfo(name, flags);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return mOriginPackageManager.getAllPermissionGroups(flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        // Passed through without the nativeLibraryDir rewrite. Code that reads nativeLibraryDir
        // from this result sees the original value, not mLibPath.
        return mOriginPackageManager.getApplicationInfo(packageName, flags);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
        // A NameNotFoundException from the original manager propagates before any change is made.
        // No copy is taken here: the ApplicationInfo reached from the result is edited in place.
        ActivityInfo activityInfo = mOriginPackageManager.getActivityInfo(component, flags);
        // 把插件的 so 目录设为 application 的 nativeLibraryDir
        ApplicationInfo applicationInfo = activityInfo.applicationInfo;
        // Every activity lookup reports mLibPath as the native library directory, whatever the
        // component or flags, so native libraries for the activity are looked for in the plugin so
        // directory. If the instance was built with a null libPath, nativeLibraryDir becomes null
        // here.
        applicationInfo.nativeLibraryDir = mLibPath;
        return activityInfo;
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {
        // Receivers, services and providers are also returned as the original manager gives them.
        // Only getActivityInfo swaps in the plugin so directory.
        return mOriginPackageManager.getReceiverInfo(component, flags);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getServiceInfo(component, flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getProviderInfo(component, flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return mOriginPackageManager.getInstalledPackages(flags);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return mOriginPackageManager.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public int checkPermission(String permName, String pkgName) {
        return mOriginPackageManager.checkPermission(permName, pkgName);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String pkgName) {
        return mOriginPackageManager.isPermissionRevokedByPolicy(permName, pkgName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {
        return mOriginPackageManager.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo info) {
        return mOriginPackageManager.addPermissionAsync(info);
    }

    @Override
    public void removePermission(String name) {
        mOriginPackageManager.removePermission(name);
    }

    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return mOriginPackageManager.checkSignatures(pkg1, pkg2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return mOriginPackageManager.checkSignatures(uid1, uid2);
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return mOriginPackageManager.getPackagesForUid(uid);
    }

    @Override
    public String getNameForUid(int uid) {
        return mOriginPackageManager.getNameForUid(uid);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return mOriginPackageManager.getInstalledApplications(flags);
    }

    @Override
    public boolean isInstantApp() {
        return mOriginPackageManager.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String packageName) {
        return mOriginPackageManager.isInstantApp(packageName);
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return mOriginPackageManager.getInstantAppCookieMaxBytes();
    }

    @Override
    public byte[] getInstantAppCookie() {
        return mOriginPackageManager.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        mOriginPackageManager.clearInstantAppCookie();
    }

    @Override
    public void updateInstantAppCookie(byte[] cookie) {
        mOriginPackageManager.updateInstantAppCookie(cookie);
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return mOriginPackageManager.getSystemSharedLibraryNames();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {
        return mOriginPackageManager.getSharedLibraries(flags);
    }

    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        return mOriginPackageManager.getChangedPackages(sequenceNumber);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return mOriginPackageManager.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String name) {
        return mOriginPackageManager.hasSystemFeature(name);
    }

    @Override
    public boolean hasSystemFeature(String name, int version) {
        return mOriginPackageManager.hasSystemFeature(name, version);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return mOriginPackageManager.resolveActivity(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return mOriginPackageManager.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
        return mOriginPackageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return mOriginPackageManager.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return mOriginPackageManager.resolveService(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return mOriginPackageManager.queryIntentServices(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        return mOriginPackageManager.queryIntentContentProviders(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        return mOriginPackageManager.resolveContentProvider(name, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return mOriginPackageManager.queryContentProviders(processName, uid, flags);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getInstrumentationInfo(className, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return mOriginPackageManager.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        return mOriginPackageManager.getDrawable(packageName, resid, appInfo);
    }

    @Override
    public Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
        return mOriginPackageManager.getActivityIcon(activityName);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return mOriginPackageManager.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
        return mOriginPackageManager.getActivityBanner(activityName);
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return mOriginPackageManager.getActivityBanner(intent);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return mOriginPackageManager.getDefaultActivityIcon();
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {
        return mOriginPackageManager.getApplicationIcon(info);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getApplicationIcon(packageName);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo info) {
        return mOriginPackageManager.getApplicationBanner(info);
    }

    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getApplicationBanner(packageName);
    }

    @Override
    public Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
        return mOriginPackageManager.getActivityLogo(activityName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return mOriginPackageManager.getActivityLogo(intent);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {
        return mOriginPackageManager.getApplicationLogo(info);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getApplicationLogo(packageName);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle user) {
        return mOriginPackageManager.getUserBadgedIcon(drawable, user);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {
        return mOriginPackageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);

    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
        return mOriginPackageManager.getUserBadgedLabel(label, user);
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo applicationInfo) {
        return mOriginPackageManager.getText(packageName, resid, applicationInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo applicationInfo) {
        return mOriginPackageManager.getXml(packageName, resid, applicationInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return mOriginPackageManager.getApplicationLabel(info);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
        return mOriginPackageManager.getResourcesForActivity(activityName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        return mOriginPackageManager.getResourcesForApplication(app);
    }

    @Override
    public Resources getResourcesForApplication(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getResourcesForApplication(packageName);
    }

    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        mOriginPackageManager.verifyPendingInstall(id, verificationCode);
    }

    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        mOriginPackageManager.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        mOriginPackageManager.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        return mOriginPackageManager.getInstallerPackageName(packageName);
    }

    @Override
    public void addPackageToPreferred(String packageName) {
        mOriginPackageManager.addPackageToPreferred(packageName);
    }

    @Override
    public void removePackageFromPreferred(String packageName) {
        mOriginPackageManager.removePackageFromPreferred(packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return mOriginPackageManager.getPreferredPackages(flags);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        mOriginPackageManager.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        mOriginPackageManager.clearPackagePreferredActivities(packageName);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        return mOriginPackageManager.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        mOriginPackageManager.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return mOriginPackageManager.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        mOriginPackageManager.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return mOriginPackageManager.getApplicationEnabledSetting(packageName);
    }

    @Override
    public boolean isSafeMode() {
        return mOriginPackageManager.isSafeMode();
    }

    @Override
    public void setApplicationCategoryHint(String packageName, int categoryHint) {
        mOriginPackageManager.setApplicationCategoryHint(packageName, categoryHint);
    }

    @Override
    public PackageInstaller getPackageInstaller() {
        return mOriginPackageManager.getPackageInstaller();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return mOriginPackageManager.canRequestPackageInstalls();
    }


}
