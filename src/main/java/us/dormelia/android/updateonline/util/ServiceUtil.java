/*
 * Sends the update check to the server as one HTTP GET and returns the response body as a string.
 */
package us.dormelia.android.updateonline.util;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import us.dormelia.android.updateonline.bean.PropertiesBean;
import us.dormelia.android.updateonline.bean.UpdateBean;

/**
 * 服务器连接类
 * 
 * 
 */
public class ServiceUtil {
	//更新连接
	public static String getUpdateInfo(UpdateBean ub,PropertiesBean pb) throws ClientProtocolException, IOException {
		// Builds e.g. base?code=P&VersionId=5&LanguageSimple=zh-CN&channelSimple=…&IMEI=…; only
		// the channel is URL-encoded, and the other values are appended as they are.
		final StringBuilder uriStr = new StringBuilder(pb.getUpdateUrl());
		uriStr.append("?code=");
		uriStr.append(ub.getCode());
		uriStr.append("&VersionId=");
		uriStr.append(ub.getVersion());
		uriStr.append("&LanguageSimple=");
		uriStr.append(ub.getLanguage());
		uriStr.append("&channelSimple=");
		uriStr.append(URLEncoder.encode(ub.getChannel()));
		uriStr.append("&IMEI=");
		uriStr.append(ub.getImei());
		MyLogUtil.updateLog("连接："+uriStr.toString());
		//获取get
		final HttpGet httpGet = new HttpGet(uriStr.toString());
		HttpParams hps = new BasicHttpParams();
		// Connection and read timeouts are both 40 seconds; exceeding either throws an IOException
		// to the caller.
		HttpConnectionParams.setConnectionTimeout(hps, 40000);
		HttpConnectionParams.setSoTimeout(hps, 40000);
		httpGet.setParams(hps);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpres = client.execute(httpGet);
		// The body must be read before the connection manager is shut down, because shutting it
		// down releases the connection.
		final String result = EntityUtils.toString(httpres.getEntity());
		client.getConnectionManager().shutdown();
		MyLogUtil.updateLog("更新返回："+result);
		return result;
	}
}
