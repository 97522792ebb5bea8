/*
 * Writes update messages to the Android log at info level under the tag "update".
 */
package us.dormelia.android.updateonline.util;

import android.util.Log;

/**
 * 主要记录更新的log
 *
 */
public class MyLogUtil {
	/**
	 * 定义 UPDATE标识
	 */
	private static final String UPDATE = "update";
	/**
	 * 更新的log
	 */
	public static void updateLog(String str){
		Log.i(UPDATE, str);
	}
}
