package us.dormelia.android.updateonline.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so this package needs no R class of its own.
 * A name that does not exist gives 0.
 */
public class GetIndexUtil {
	private Context mContext;

	private GetIndexUtil(Context context) {
		mContext = context;
	}

	public static GetIndexUtil getInstance(Context context) {
		return new GetIndexUtil(context);
	}

	public int getStringIndex(String name) {
		return getIndex(name, "string");
	}

	public int getLayoutIndex(String name) {
		return getIndex(name, "layout");
	}

	public int getIdIndex(String name) {
		return getIndex(name, "id");
	}

	public int getStyleIndex(String name) {
		return getIndex(name, "style");
	}

	private int getIndex(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
