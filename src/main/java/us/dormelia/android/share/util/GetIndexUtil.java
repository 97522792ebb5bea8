/*
 * Looks up this app's resource ids by type and name through getIdentifier, so a 0 result means no
 * resource has that name.
 */
package us.dormelia.android.share.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名字取得应用包中的资源id，名字不存在时为0
 */
public class GetIndexUtil {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GetIndexUtil mGetIndexUtil;
	private Resources mResources;
	private String mPackage;

	private GetIndexUtil(Context context) {
		mResources = context.getResources();
		mPackage = context.getPackageName();
	}

	public static GetIndexUtil getInstance(Context context) {
		if (mGetIndexUtil == null) {
			// The application context is kept, not the caller's; later calls return this instance
			// whatever context they pass.
			mGetIndexUtil = new GetIndexUtil(context.getApplicationContext());
		}
		return mGetIndexUtil;
	}

	public int getStringIndex(String name) {
		return mResources.getIdentifier(name, "string", mPackage);
	}

	public int getLayoutIndex(String name) {
		return mResources.getIdentifier(name, "layout", mPackage);
	}

	public int getIdIndex(String name) {
		return mResources.getIdentifier(name, "id", mPackage);
	}
}
