/*
 * Public static string constants used as tags: one for channel, one for web helper and one for
 * debug auto-login.
 */
package meltefen;

public class FragmentTags {
	
	/**
	 * 频道fragment标签
	 */
	public static String tagChannel = "TAG_CHANNEL";

	public static String tagWebHelper = "TAG_WEB_HELPER";
	// ---debug

	public static String tagDebugAutoLogin = "TAG_DEBUG_AUTO_LOGIN";

}
