package us.dormelia.android.updateonline.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ToolUtil {
	/**
	 * The connection in use: "wifi", "cmwap" (China Mobile's WAP gateway, which cannot reach the
	 * server), another type name such as "mobile", or null when offline.
	 */
	public static String getNetType(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo()))
			return "cmwap";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
				: String.valueOf(info.getTypeName()).toLowerCase(Locale.ENGLISH);
	}

	public static String getIMEI(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * The installed app's own package info (versionCode, versionName).
	 */
	public static PackageInfo getApp(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
