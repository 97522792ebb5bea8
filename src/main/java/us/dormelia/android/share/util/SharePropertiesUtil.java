/*
 * Reads share-site settings once from the asset file sharesetting.properties and copies each key
 * into a SharePropertiesBean kept in a static field, so later calls return the same bean whatever
 * context they pass.
 */
package us.dormelia.android.share.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import us.dormelia.android.share.bean.SharePropertiesBean;

/**
 * 从本地读取分享网站的配置信息
 *
 */
public class SharePropertiesUtil {
	private static SharePropertiesBean mSharePB;
	public static SharePropertiesBean getInstance(Context context){
		// Only the first call touches the assets, since nothing ever clears the cached bean.
		if (null==mSharePB) {
			Properties properties=new Properties();
			try {
				AssetManager am=context.getAssets();
				InputStream in=am.open("sharesetting.properties");
				properties.load(in);
				in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The bean is built and cached even after a failure, so each key missing from the
				// properties is passed to its setter as null and the file is never read again.
				mSharePB=new SharePropertiesBean();
				mSharePB.setGeturl(properties.getProperty("geturl"));
				mSharePB.setSaveurl(properties.getProperty("saveurl"));
				mSharePB.setPinguosoft(properties.getProperty("pinguosoft"));
				mSharePB.setSetkey(properties.getProperty("setkey"));
				mSharePB.setMpinguo_flag(properties.getProperty("mpinguo_flag"));

				mSharePB.setSinakey(properties.getProperty("sinakey"));
				mSharePB.setSinasecret(properties.getProperty("sinasecret"));
				mSharePB.setSinacameraid(properties.getProperty("sinacameraid"));
				mSharePB.setSinarequest(properties.getProperty("sinarequest"));
				mSharePB.setRenrenkey(properties.getProperty("renrenkey"));
				mSharePB.setRenrensecret(properties.getProperty("renrensecret"));
				mSharePB.setQqkey(properties.getProperty("qqkey"));
				mSharePB.setQqsecret(properties.getProperty("qqsecret"));
				mSharePB.setQqcameraid(properties.getProperty("qqcameraid"));
				mSharePB.setKaixinid(properties.getProperty("kaixinid"));
				mSharePB.setKaixinkey(properties.getProperty("kaixinkey"));
				mSharePB.setKaixinsecret(properties.getProperty("kaixinsecret"));
				mSharePB.setProject(properties.getProperty("project"));
				mSharePB.setSocketaddress(properties.getProperty("socketaddress"));
				mSharePB.setFacebookkey(properties.getProperty("facebookkey"));
				mSharePB.setFlickrkey(properties.getProperty("flickrkey"));
				mSharePB.setFlickrsercet(properties.getProperty("flickrsercet"));
		}
		return mSharePB;
	}
	
}
