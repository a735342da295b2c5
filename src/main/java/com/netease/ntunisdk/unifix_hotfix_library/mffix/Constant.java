/*
 * String keys shared by the hotfix proxies. TARGET_SERVICE and TARGET_ACTIVITY name the intent
 * extras that carry the real component class while a stub class is launched in its place.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix;

public class Constant {

	public final static String TARGET_SERVICE = "target_service";

	public final static String STUB_SERVICE_INDEX = "stub_service_index";

	public final static String TARGET_ACTIVITY = "target_activity";

	public final static String TARGET_ACTIVITY_THEME = "target_activity_theme";

	public final static String STUB_ACTIVITY_INDEX = "stub_activity_index";
	public final static String STUB_ACTIVITY_THEME = "stub_activity_theme";
	public final static String STUB_ACTIVITY_SCREEN_ORIENTATION = "stub_activity_screen_orientation";
	public final static String STUB_ACTIVITY_LAUNCH_MODE = "stub_activity_launch_mode";
}
