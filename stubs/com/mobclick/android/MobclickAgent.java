// Stands in for MobclickAgent of the old Umeng analytics SDK (com.mobclick.android), which is not
// available. The SDK reported screen sessions to Umeng's servers; no data is sent here.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
