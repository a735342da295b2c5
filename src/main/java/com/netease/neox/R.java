package com.netease.neox;

/**
 * auto generated resource class, do not edit this
 */
public final class R {
	private R() {}//forbidden construction
	
	public static final class string {
		private string() {}//forbidden construction
		public static final int neox_root = 2131361839;
		public static final int app_name = 2131361792;
	}
}
