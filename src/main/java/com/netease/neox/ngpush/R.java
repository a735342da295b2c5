package com.netease.neox.ngpush;

/**
 * Resource ids of the push plugin, pinned in res/values/game_public.xml.
 */
public final class R {
	private R() {}

	public static final class bool {
		private bool() {}

		public static final int nxngpush_report_notification = 0x7f030001;
	}
}
