/*
 * Loads update.properties from the app assets once and caches the result in a static field.
 */
package us.dormelia.android.updateonline.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import us.dormelia.android.updateonline.bean.PropertiesBean;

public class PropertiesUtil {
	private static PropertiesBean mPB = null;
	
	public static PropertiesBean getPropertiesBean(Context context){
		// If loading failed, mPB stays null, so each later call retries and may still return null.
		if(mPB == null)
			init(context);
		return mPB;
	}
	
	private static void init(Context context){
		Properties prop = new Properties();
		try {
			InputStream in = context.getAssets().open("update.properties");
			prop.load(in);
			in.close();
			mPB = new PropertiesBean();
			// Missing keys leave the matching field null.
			mPB.setProject(prop.getProperty("project"));
			mPB.setUpdateUrl(prop.getProperty("updateurl"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}
}
