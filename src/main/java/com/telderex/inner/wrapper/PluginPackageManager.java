/*
 * Wraps an existing Android PackageManager so that code given this object instead of the real one
 * gets the same answers, with one change. Every override hands its arguments, in the same order,
 * to the wrapped manager and returns its result or lets its exception through. getActivityInfo is
 * the only exception: it also writes the stored library path into the returned activity's
 * ApplicationInfo.nativeLibraryDir. The two fields are set once in the constructor and never
 * reassigned. A shared instance is kept in a static field, built on first request and rebuilt only
 * through clearAndGet.
 */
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
 * Every override reads mOriginPackageManager and most do nothing else, so a wrapper built with a
 * null manager fails with a NullPointerException on its first call. The constructor is public, so
 * instances can also be made directly; those are separate from the one held in mInstance.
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
     * Holds the shared instance for get and clearAndGet. It is volatile because get reads it
     * outside the lock: without it, a thread skipping the synchronized block could see the
     * reference before the constructor's field writes are visible.
     */
    private volatile static PluginPackageManager mInstance;

    /**
     * Stores both arguments as given, with no null check and no copy of the path string. After
     * this the wrapper has no setters, so the manager and library path an instance uses are fixed
     * for its life.
     */
    public PluginPackageManager(PackageManager originPackageManager, String libPath) {
        mOriginPackageManager = originPackageManager;
        mLibPath = libPath;
    }

    /**
     * Returns the shared wrapper, creating it on the first call only. Later calls ignore both
     * arguments: after get(pmA, "libA"), a call to get(pmB, "libB") still returns the wrapper
     * holding pmA and "libA". Use clearAndGet when different values must take effect.
     */
    public static PluginPackageManager get(PackageManager originPackageManager, String libPath) {
        // Unlocked fast path: once mInstance is set, callers return without taking the class lock.
        if (mInstance == null) {
            synchronized (PluginPackageManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock; without this second
                // test two wrappers could be built and one would overwrite the other.
                if (mInstance == null) {
                    // Construction runs inside the lock, so at most one thread builds the instance
                    // per null state of mInstance.
                    mInstance = new PluginPackageManager(originPackageManager, libPath);
                }
            }
        }

        // Reads the volatile field again, so the returned reference is whatever instance is
        // current at that moment.
        return mInstance;
    }

    /**
     * Exposes the wrapped manager so callers can bypass the nativeLibraryDir change that
     * getActivityInfo makes.
     */
    public PackageManager getOriginPackageManager() {
        return mOriginPackageManager;
    }

    /**
     * Drops the cached wrapper and builds a new one from the given arguments. With the example
     * above, clearAndGet(pmB, "libB") returns a wrapper holding pmB and "libB"; a wrapper someone
     * already holds keeps its old values.
     */
    public static PluginPackageManager clearAndGet(PackageManager originPackageManager, String libPath) {
        // The reset happens outside the class lock; only the creation inside get is locked.
        mInstance = null;
        // Because mInstance is now null, get goes down its creation path and uses these arguments
        // instead of returning the old instance.
        return get(originPackageManager, libPath);
    }

    /**
     * Returns the wrapped manager's PackageInfo untouched; its nested ActivityInfo entries are not
     * given the library path that getActivityInfo applies.
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int i) throws NameNotFoundException {
        return mOriginPackageManager.getPackageInfo(packageName, i);
    }

    /**
     * Same pass-through as the String overload, keyed by a VersionedPackage; NameNotFoundException
     * from the delegate reaches the caller unchanged.
     */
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

    /**
     * Launch intents come straight from the wrapped manager; nothing here rewrites the target
     * component.
     */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return mOriginPackageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        return mOriginPackageManager.getLeanbackLaunchIntentForPackage(packageName);
    }

    /**
     * Both getPackageGids overloads forward as is; the one-argument form does not add a default
     * flags value itself.
     */
    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        return mOriginPackageManager.getPackageGids(packageName);
    }

    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPackageGids(packageName, flags);
    }

    /**
     * UID lookups go to the delegate with the flags passed through bit for bit, so a flags value
     * of 0 reaches it as 0.
     */
    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getPackageUid(packageName, flags);
    }

    /**
     * The permission queries from here on forward without filtering, so permission results are
     * those of the wrapped manager.
     */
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

    /**
     * Application info is not patched: a caller that reads nativeLibraryDir from this result sees
     * the wrapped manager's value, not mLibPath. Only getActivityInfo changes that field.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getApplicationInfo(packageName, flags);
    }

    /**
     * The one override that changes a result. It first asks the wrapped manager, so a
     * NameNotFoundException for an unknown component propagates before any change is made.
     */
    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
        // The returned ActivityInfo is the delegate's object; the next steps edit it in place
        // rather than a copy.
        ActivityInfo activityInfo = mOriginPackageManager.getActivityInfo(component, flags);
        // 把插件的 so 目录设为 application 的 nativeLibraryDir
        ApplicationInfo applicationInfo = activityInfo.applicationInfo;
        // Replaces the native library directory with the path given at construction, so native
        // library lookup for this activity's application points at that directory. If mLibPath is
        // null, the field is set to null. The result of getApplicationInfo, getReceiverInfo,
        // getServiceInfo and getProviderInfo is left as the delegate produced it.
        applicationInfo.nativeLibraryDir = mLibPath;
        // Returns the same instance that was patched, so the caller sees the new nativeLibraryDir.
        return activityInfo;
    }

    /**
     * Receivers are not patched: the nativeLibraryDir in this result stays as the wrapped manager
     * reports it.
     */
    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getReceiverInfo(component, flags);
    }

    /**
     * Services are not patched either; any change like the one in getActivityInfo would have to be
     * added here separately.
     */
    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getServiceInfo(component, flags);
    }

    /**
     * Providers are returned unchanged, like receivers and services.
     */
    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getProviderInfo(component, flags);
    }

    /**
     * Installed package lists are the delegate's results; packages known only to this wrapper's
     * caller are not added.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return mOriginPackageManager.getInstalledPackages(flags);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return mOriginPackageManager.getPackagesHoldingPermissions(permissions, flags);
    }

    /**
     * Returns the delegate's grant result constant unchanged; no permission is granted or denied
     * here.
     */
    @Override
    public int checkPermission(String permName, String pkgName) {
        return mOriginPackageManager.checkPermission(permName, pkgName);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String pkgName) {
        return mOriginPackageManager.isPermissionRevokedByPolicy(permName, pkgName);
    }

    /**
     * Write operations such as addPermission and removePermission change state only through the
     * wrapped manager; the wrapper keeps no state of its own for them.
     */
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

    /**
     * Both checkSignatures overloads forward, by package name and by UID respectively, and return
     * the delegate's comparison result unchanged.
     */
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

    /**
     * The instant-app members that follow, including the cookie read, write and clear calls, all
     * act on the wrapped manager; the byte arrays are passed and returned as the same references.
     */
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

    /**
     * Shared-library queries forward with the flags unchanged.
     */
    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {
        return mOriginPackageManager.getSharedLibraries(flags);
    }

    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        return mOriginPackageManager.getChangedPackages(sequenceNumber);
    }

    /**
     * Feature checks, including the versioned hasSystemFeature overload, report what the wrapped
     * manager reports.
     */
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

    /**
     * Resolution results are not patched: the activityInfo inside a ResolveInfo keeps the
     * delegate's nativeLibraryDir, unlike a direct getActivityInfo call.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return mOriginPackageManager.resolveActivity(intent, flags);
    }

    /**
     * Intent queries return the delegate's list itself; entries are neither added, removed nor
     * altered.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return mOriginPackageManager.queryIntentActivities(intent, flags);
    }

    /**
     * The caller, specifics array and intent go to the delegate in the same order and unchanged.
     */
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

    /**
     * Content provider lookups by authority or by process and UID are pure pass-throughs.
     */
    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        return mOriginPackageManager.resolveContentProvider(name, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return mOriginPackageManager.queryContentProviders(processName, uid, flags);
    }

    /**
     * Instrumentation lookups forward as well; NameNotFoundException from the delegate is not
     * caught.
     */
    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
        return mOriginPackageManager.getInstrumentationInfo(className, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return mOriginPackageManager.queryInstrumentation(targetPackage, flags);
    }

    /**
     * Icon, logo, banner and drawable loaders forward. The ApplicationInfo passed in is handed on
     * as given, so a caller passing an activity's patched applicationInfo passes the patched path
     * with it.
     */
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

    /**
     * Badging forwards all four arguments, including the badge location and density, unchanged.
     */
    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {
        return mOriginPackageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);

    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
        return mOriginPackageManager.getUserBadgedLabel(label, user);
    }

    /**
     * Text and XML resource loads forward with the package name, resource id and ApplicationInfo
     * in the same order.
     */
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

    /**
     * Resources for an activity or application come from the wrapped manager; the wrapper does not
     * build its own Resources.
     */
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

    /**
     * Verification and installer calls are forwarded without checks, so any SecurityException from
     * the delegate reaches the caller.
     */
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

    /**
     * Preferred-activity edits forward the filter, match value, candidate set and chosen activity
     * unchanged.
     */
    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        mOriginPackageManager.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        mOriginPackageManager.clearPackagePreferredActivities(packageName);
    }

    /**
     * The two out lists are passed as the same objects, so whatever the delegate adds to them
     * appears in the caller's lists; the int result is the delegate's.
     */
    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        return mOriginPackageManager.getPreferredActivities(outFilters, outActivities, packageName);
    }

    /**
     * Component and application enabled states are read and written only through the delegate, so
     * a state set through this wrapper shows up in the wrapped manager's getters.
     */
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

    /**
     * Returns the wrapped manager's installer; sessions created through it are not routed back
     * through this wrapper.
     */
    @Override
    public PackageInstaller getPackageInstaller() {
        return mOriginPackageManager.getPackageInstaller();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return mOriginPackageManager.canRequestPackageInstalls();
    }

    /**
     * From here on the overrides use fully qualified types and parameter names a0, a1 and so on.
     * Each forwards its arguments in the same order and returns the delegate's value or exception
     * unchanged.
     */
    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getPackageInfoAsUser(a0, a1, a2);
    }

    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String a0) {
        return mOriginPackageManager.getCarLaunchIntentForPackage(a0);
    }

    /**
     * The two getPackageUidAsUser overloads map one to one to the delegate's overloads with the
     * same parameter count.
     */
    @Override
    public int getPackageUidAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getPackageUidAsUser(a0, a1);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getPackageUidAsUser(a0, a1, a2);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return mOriginPackageManager.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return mOriginPackageManager.isWirelessConsentModeEnabled();
    }

    /**
     * Unlike getActivityInfo, this per-user lookup returns the delegate's ApplicationInfo with its
     * nativeLibraryDir untouched.
     */
    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getApplicationInfoAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int a0, int a1) {
        return mOriginPackageManager.getInstalledPackagesAsUser(a0, a1);
    }

    /**
     * Runtime permission grant and revoke go straight to the delegate with the package, permission
     * and user handle in the order received.
     */
    @Override
    public void grantRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        mOriginPackageManager.grantRuntimePermission(a0, a1, a2);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        mOriginPackageManager.revokeRuntimePermission(a0, a1, a2);
    }

    @Override
    public int getPermissionFlags(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        return mOriginPackageManager.getPermissionFlags(a0, a1, a2);
    }

    /**
     * All five arguments, both int values included, are forwarded as is; the wrapper does not
     * combine or check them.
     */
    @Override
    public void updatePermissionFlags(java.lang.String a0, java.lang.String a1, int a2, int a3, android.os.UserHandle a4) {
        mOriginPackageManager.updatePermissionFlags(a0, a1, a2, a3, a4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String a0) {
        return mOriginPackageManager.shouldShowRequestPermissionRationale(a0);
    }

    /**
     * The UID array is passed through and the delegate's name array returned; its length and order
     * are those the delegate produces.
     */
    @Override
    public java.lang.String[] getNamesForUids(int[] a0) {
        return mOriginPackageManager.getNamesForUids(a0);
    }

    @Override
    public int getUidForSharedUser(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getUidForSharedUser(a0);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) {
        return mOriginPackageManager.getInstalledApplicationsAsUser(a0, a1);
    }

    /**
     * Instant-app listing and icon calls forward; the cookie setter returns the delegate's boolean
     * result.
     */
    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return mOriginPackageManager.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String a0) {
        return mOriginPackageManager.getInstantAppIcon(a0);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return mOriginPackageManager.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] a0) {
        return mOriginPackageManager.setInstantAppCookie(a0);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) {
        return mOriginPackageManager.getSharedLibrariesAsUser(a0, a1);
    }

    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return mOriginPackageManager.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return mOriginPackageManager.getSharedSystemSharedLibraryPackageName();
    }

    /**
     * The per-user resolve and query members mirror the single-user ones above and, like them,
     * leave the ResolveInfo results unpatched.
     */
    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.resolveActivityAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.queryIntentActivitiesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.queryBroadcastReceiversAsUser(a0, a1, a2);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.resolveServiceAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.queryIntentServicesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent a0, int a1, int a2) {
        return mOriginPackageManager.queryIntentContentProvidersAsUser(a0, a1, a2);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String a0, int a1, int a2) {
        return mOriginPackageManager.resolveContentProviderAsUser(a0, a1, a2);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle a0, int a1) {
        return mOriginPackageManager.getUserBadgeForDensity(a0, a1);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle a0, int a1) {
        return mOriginPackageManager.getUserBadgeForDensityNoBackground(a0, a1);
    }

    /**
     * Per-user resources forward; NameNotFoundException passes through.
     */
    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.getResourcesForApplicationAsUser(a0, a1);
    }

    /**
     * Both installExistingPackage overloads and the per-user form forward and return the
     * delegate's status code unchanged.
     */
    @Override
    public int installExistingPackage(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.installExistingPackage(a0);
    }

    @Override
    public int installExistingPackage(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.installExistingPackage(a0, a1);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mOriginPackageManager.installExistingPackageAsUser(a0, a1);
    }

    /**
     * Intent filter verification calls pass the ids, status and host list straight to the
     * delegate.
     */
    @Override
    public void verifyIntentFilter(int a0, int a1, java.util.List<java.lang.String> a2) {
        mOriginPackageManager.verifyIntentFilter(a0, a1, a2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String a0, int a1) {
        return mOriginPackageManager.getIntentVerificationStatusAsUser(a0, a1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String a0, int a1, int a2) {
        return mOriginPackageManager.updateIntentVerificationStatusAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String a0) {
        return mOriginPackageManager.getIntentFilterVerifications(a0);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String a0) {
        return mOriginPackageManager.getAllIntentFilters(a0);
    }

    /**
     * Default browser get and set forward per user; the boolean result is the delegate's.
     */
    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int a0) {
        return mOriginPackageManager.getDefaultBrowserPackageNameAsUser(a0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String a0, int a1) {
        return mOriginPackageManager.setDefaultBrowserPackageNameAsUser(a0, a1);
    }

    @Override
    public void setUpdateAvailable(java.lang.String a0, boolean a1) {
        mOriginPackageManager.setUpdateAvailable(a0, a1);
    }

    /**
     * Deletion, data clearing and cache deletion forward the observer object itself, so any
     * callbacks come from the wrapped manager's work.
     */
    @Override
    public void deletePackage(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2) {
        mOriginPackageManager.deletePackage(a0, a1, a2);
    }

    @Override
    public void deletePackageAsUser(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2, int a3) {
        mOriginPackageManager.deletePackageAsUser(a0, a1, a2, a3);
    }

    @Override
    public void clearApplicationUserData(java.lang.String a0, android.content.pm.IPackageDataObserver a1) {
        mOriginPackageManager.clearApplicationUserData(a0, a1);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String a0, android.content.pm.IPackageDataObserver a1) {
        mOriginPackageManager.deleteApplicationCacheFiles(a0, a1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String a0, int a1, android.content.pm.IPackageDataObserver a2) {
        mOriginPackageManager.deleteApplicationCacheFilesAsUser(a0, a1, a2);
    }

    /**
     * Storage freeing forwards the byte count as a long unchanged, along with the observer or
     * IntentSender.
     */
    @Override
    public void freeStorageAndNotify(java.lang.String a0, long a1, android.content.pm.IPackageDataObserver a2) {
        mOriginPackageManager.freeStorageAndNotify(a0, a1, a2);
    }

    @Override
    public void freeStorage(java.lang.String a0, long a1, android.content.IntentSender a2) {
        mOriginPackageManager.freeStorage(a0, a1, a2);
    }

    /**
     * Size information arrives only through the observer; this method forwards the call and
     * returns nothing itself.
     */
    @Override
    public void getPackageSizeInfoAsUser(java.lang.String a0, int a1, android.content.pm.IPackageStatsObserver a2) {
        mOriginPackageManager.getPackageSizeInfoAsUser(a0, a1, a2);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) {
        mOriginPackageManager.replacePreferredActivity(a0, a1, a2, a3);
    }

    /**
     * The list argument goes to the delegate as the same object, so entries it adds reach the
     * caller; the returned ComponentName is the delegate's.
     */
    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> a0) {
        return mOriginPackageManager.getHomeActivities(a0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int a0) {
        mOriginPackageManager.flushPackageRestrictionsAsUser(a0);
    }

    /**
     * Hidden-state setter and getter forward per user handle; the boolean results are the
     * delegate's.
     */
    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String a0, boolean a1, android.os.UserHandle a2) {
        return mOriginPackageManager.setApplicationHiddenSettingAsUser(a0, a1, a2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String a0, android.os.UserHandle a1) {
        return mOriginPackageManager.getApplicationHiddenSettingAsUser(a0, a1);
    }

    /**
     * Listener registration forwards the listener object itself, so the same object must be passed
     * to removeOnPermissionsChangeListener to unregister it.
     */
    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        mOriginPackageManager.addOnPermissionsChangeListener(a0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        mOriginPackageManager.removeOnPermissionsChangeListener(a0);
    }

    /**
     * Key set lookups and signature checks against a KeySet report the delegate's answers.
     */
    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String a0, java.lang.String a1) {
        return mOriginPackageManager.getKeySetByAlias(a0, a1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String a0) {
        return mOriginPackageManager.getSigningKeySet(a0);
    }

    @Override
    public boolean isSignedBy(java.lang.String a0, android.content.pm.KeySet a1) {
        return mOriginPackageManager.isSignedBy(a0, a1);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String a0, android.content.pm.KeySet a1) {
        return mOriginPackageManager.isSignedByExactly(a0, a1);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String a0, int a1) {
        return mOriginPackageManager.isPackageSuspendedForUser(a0, a1);
    }

    @Override
    public int getMoveStatus(int a0) {
        return mOriginPackageManager.getMoveStatus(a0);
    }

    /**
     * Move callbacks are registered on the wrapped manager with the caller's Handler;
     * unregistering needs the same callback object.
     */
    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback a0, android.os.Handler a1) {
        mOriginPackageManager.registerMoveCallback(a0, a1);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback a0) {
        mOriginPackageManager.unregisterMoveCallback(a0);
    }

    /**
     * Package and primary storage moves, and the volume queries around them, forward without extra
     * steps; the int results are the delegate's.
     */
    @Override
    public int movePackage(java.lang.String a0, android.os.storage.VolumeInfo a1) {
        return mOriginPackageManager.movePackage(a0, a1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo a0) {
        return mOriginPackageManager.getPackageCurrentVolume(a0);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo a0) {
        return mOriginPackageManager.getPackageCandidateVolumes(a0);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo a0) {
        return mOriginPackageManager.movePrimaryStorage(a0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return mOriginPackageManager.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return mOriginPackageManager.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return mOriginPackageManager.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return mOriginPackageManager.isUpgrade();
    }

    /**
     * Cross-profile filter changes forward the filter and the three ints in the received order;
     * clearing takes only the user id.
     */
    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter a0, int a1, int a2, int a3) {
        mOriginPackageManager.addCrossProfileIntentFilter(a0, a1, a2, a3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int a0) {
        mOriginPackageManager.clearCrossProfileIntentFilters(a0);
    }

    /**
     * Item icon loaders forward both info objects; a patched ApplicationInfo passed here is handed
     * on with its patched path.
     */
    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return mOriginPackageManager.loadItemIcon(a0, a1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return mOriginPackageManager.loadUnbadgedItemIcon(a0, a1);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String a0) {
        return mOriginPackageManager.isPackageAvailable(a0);
    }

    /**
     * The install reason is the delegate's int for the given package and user.
     */
    @Override
    public int getInstallReason(java.lang.String a0, android.os.UserHandle a1) {
        return mOriginPackageManager.getInstallReason(a0, a1);
    }

    /**
     * Instant-app resolver and installer components, and the per-app id lookup, come straight from
     * the wrapped manager.
     */
    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return mOriginPackageManager.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return mOriginPackageManager.getInstantAppInstallerComponent();
    }

    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String a0, android.os.UserHandle a1) {
        return mOriginPackageManager.getInstantAppAndroidId(a0, a1);
    }

    /**
     * Registers the dex module path and callback with the wrapped manager; any callback comes from
     * that manager.
     */
    @Override
    public void registerDexModule(java.lang.String a0, android.content.pm.PackageManager.DexModuleRegisterCallback a1) {
        mOriginPackageManager.registerDexModule(a0, a1);
    }
}
