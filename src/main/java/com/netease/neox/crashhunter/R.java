package com.netease.neox.crashhunter;

/**
 * auto generated resource class, do not edit this
 */
public final class R {
	private R() {}//forbidden construction
	
	public static final class bool {
		private bool() {}//forbidden construction
		public static final int nxcrashhunter_delay_start = 2130903040;
	}
	
	public static final class string {
		private string() {}//forbidden construction
		public static final int nxcrashhunter_appkey = 2131361848;
		public static final int nxcrashhunter_engine_version = 2131361849;
		public static final int nxcrashhunter_project = 2131361850;
		public static final int nxcrashhunter_so = 2131361851;
		public static final int neox_root = 2131361839;
		public static final int nxcrashhunter_upload_url = 2131361852;
	}
}
