/*
 * Writes info-level log lines under the tag "share" or "bind".
 */
package us.dormelia.android.share.util;

import android.util.Log;

/**
 * 分享与绑定的log
 */
public class MyLogUtil {
	private static final String SHARE = "share";
	private static final String BIND = "bind";

	public static void logForShare(String str) {
		Log.i(SHARE, str);
	}

	public static void logForBind(String str) {
		Log.i(BIND, str);
	}
}
