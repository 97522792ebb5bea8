/*
 * Binds a Renren account through OAuth. getToken opens the authorize page in WebViewActivity, then
 * blocks its own thread until isUrl sees the redirect, stores the code and interrupts that thread.
 * getToken then trades the code for an access token, saves the refresh data, builds the UserBean
 * from the token response and swaps the access token for a session key and secret, which it
 * returns. getUser only hands back the UserBean that getToken filled, so it must run afterwards.
 * RefreshBind is the static path that renews the session from a saved refresh token and writes the
 * new key and secret into the stored site map.
 */
package us.dormelia.android.share.bind.renren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.EnumMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.WebViewActivity;
import us.dormelia.android.share.bean.BindWebSiteBean;
import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.bean.UserBean;
import us.dormelia.android.share.bind.Bind;
import us.dormelia.android.share.util.MyException;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.MyURLUtil;
import us.dormelia.android.share.util.ShareInfoUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.xml.RefreshInfo;
import us.dormelia.android.share.xml.WebSiteXml;

/**
 * 人人网的绑定
 * @category 人人网的绑定
 * 
 */
public class RenrenBind extends Bind implements WebViewActivity.CallBack {
	/**
	 * Prefix that isUrl watches for; the same value is sent as redirect_uri in both the authorize
	 * and the token request.
	 */
	public static final String DEFAULT_REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";
	private static final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	private final String mApiKey;
	private final String mSecret;
	/**
	 * Written by isUrl on the WebView side and read by getToken once its sleep is interrupted.
	 */
	private String mCode;
	/**
	 * Filled by getToken from the token response; null until then, which is also what getUser
	 * returns before a bind.
	 */
	private UserBean mUserBean;
	public RenrenBind(Activity context, boolean isAttention) {
		super(context, isAttention);
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(mContext);
		mApiKey = spb.getRenrenkey();
		mSecret = spb.getRenrensecret();
		mNowWebSite = WebSite.renren;
		MyLogUtil.logForBind("人人网绑定开始");
	}

	@Override
	protected BindWebSiteBean getToken() throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException, MyException, JSONException {
		// 获取授权码（需要开发者自己的appKey）
		StringBuilder sb=new StringBuilder(AUTHORIZE_URL);
		// The scope list is URL-encoded, so its spaces become '+' in the query.
		sb.append("?").append("client_id=").append(mApiKey).append("&").append("redirect_uri=").append(DEFAULT_REDIRECT_URI).append("&").append("response_type=code&").append("scope=").
		append(URLEncoder.encode("read_user_album publish_share status_update photo_upload publish_feed create_album")).//访问权限
		append("&").append("display=").append("touch");
		// The authorize URL reaches WebViewActivity in the 'path' extra.
		Intent intent = new Intent(mContext,WebViewActivity.class);
		intent.putExtra("path", sb.toString());
		// Static callback, so WebViewActivity reports its URLs to this instance; a later bind
		// replaces it.
		WebViewActivity.mCallBack=this;
		mContext.startActivity(intent);//成功会返回授权码到回调函数
		//等待输入完成
		try {
			// Blocks this thread until isUrl interrupts mThread after storing mCode; the
			// InterruptedException is the normal wake-up path, not an error.
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MyLogUtil.logForBind("人人网绑定：账号输入完成");
		sendForDialog(mContext.getString(mGIU.getStringIndex("share_binging")));
		sb=new StringBuilder("https://graph.renren.com/oauth/token?");
		// Exchanges the code for tokens; the reply must carry access_token and a user object with
		// id, name and avatar, or the getters below throw JSONException.
		sb.append("code=").append(mCode).append("&").append("client_id=").append(mApiKey).append("&").append("grant_type=authorization_code&").
		append("redirect_uri=").append(DEFAULT_REDIRECT_URI).append("&").append("client_secret=").append(mSecret);
		String sk = MyURLUtil.getForSSL(sb.toString(), 20000, 20000);
		MyLogUtil.logForBind("人人网绑定refresh完成");
		JSONObject objs=new JSONObject(sk);
		saveRefresh(objs, mContext, mNowWebSite);
		mUserBean = new UserBean();
		JSONObject userjson=objs.getJSONObject("user");
		JSONArray jsonarray=userjson.getJSONArray("avatar");
		// Only the first avatar's url is used; an empty array gives an empty face string rather
		// than null.
		if(jsonarray.length()>0){
			mUserBean.setFace(jsonarray.getJSONObject(0).getString("url"));
		}else{
			mUserBean.setFace("");
		}
		mUserBean.setSite(mNowWebSite);
		mUserBean.setNickname(userjson.getString("name"));
		// Converts the OAuth access token into the session key and secret that are returned as
		// token and secret; the user id comes from the earlier token reply.
		String result=MyURLUtil.getForSSL("https://graph.renren.com/renren_api/session_key?oauth_token="+URLEncoder.encode(objs.getString("access_token")), 20000, 20000);
		MyLogUtil.logForBind("人人得到session");
		JSONObject obj=new JSONObject(result);
		BindWebSiteBean bwsb=new BindWebSiteBean();
		bwsb.setToken(obj.getJSONObject("renren_token").getString("session_key"));
		bwsb.setSecret(obj.getJSONObject("renren_token").getString("session_secret"));
		bwsb.setUserid(userjson.getString("id"));
		return bwsb;
	}

	/**
	 * Does nothing for this site.
	 */
	@Override
	protected void attention(BindWebSiteBean bindweb) {
	}

	@Override
	protected UserBean getUser(BindWebSiteBean bindweb)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException, JSONException {
		return mUserBean;
	}

	/**
	 * Returns the decoded query of a URL as a Bundle, or an empty Bundle if it still cannot be
	 * parsed. Replacing '#' with '?' moves fragment parameters into the query: 'x.html#code=ab'
	 * becomes 'x.html?code=ab', giving code 'ab'.
	 */
	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
		url = url.replace("rrconnect", "http").replace("#", "?");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	/**
	 * Puts the whole string under 'url', then each decoded name=value pair. A pair with no value,
	 * such as 'k=' or 'k', is skipped; for 'a=b=c' only 'b' is kept; a repeated name keeps its
	 * last value. Null input gives an empty Bundle.
	 */
	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			params.putString("url", s);
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (v.length > 1) {
					params.putString(v[0], URLDecoder.decode(v[1]));
				}
			}
		}
		return params;
	}

	/**
	 * Does nothing here; the code arrives through isUrl instead.
	 */
	@Override
	public void callback(String pin,Activity activity) {
		
	}

	@Override
	public void isUrl(WebView wv, String url, Activity activity) {
		// Only the redirect page is handled; any other URL is ignored here.
		if (url.startsWith(DEFAULT_REDIRECT_URI)) {
		//http://graph.renren.com/oauth/login_success.html?code=xxxxx
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears the WebView cookies so a later bind does not reuse this login's session.
		cookieManager.removeAllCookie();
		//设置了网址则关闭
		activity.finish();
		// mCode must be set before the interrupt, because getToken reads it as soon as its sleep
		// ends.
		mCode=parseUrl(url).getString("code");
		mThread.interrupt();
		}
	}
	/**
	 * Renews the session from the saved refresh token without user input. An 'error' field in the
	 * reply becomes an IOException; otherwise the new refresh data is saved and the renren entry
	 * of the stored site map gets the new session key and secret. That map must already hold a
	 * renren entry.
	 */
	public static void RefreshBind(RefreshInfo info,Context context) throws ConnectTimeoutException, SocketTimeoutException, ClientProtocolException, IOException, JSONException {
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(context);
		String key=spb.getRenrenkey();
		String secret=spb.getRenrensecret();
		StringBuffer sb=new StringBuffer("https://graph.renren.com/oauth/token?grant_type=refresh_token&refresh_token=");
		sb.append(URLEncoder.encode(info.getRefresh())).append("&client_id=").append(key).append("&client_secret=").append(secret);
		String tokenResult = MyURLUtil.getForSSL(sb.toString(), 20000, 20000);
		MyLogUtil.logForBind("人人网refresh1");
		JSONObject objs=new JSONObject(tokenResult);
		String error=objs.optString("error",null);
		if(error!=null){
			MyLogUtil.logForBind("人人绑定失败："+error);
			throw new IOException("人人绑定失败");
		}
		saveRefresh(objs, context, WebSite.renren);
		// Same session_key exchange as in getToken, but through MyURLUtil.get instead of
		// getForSSL.
		String sessionResult=MyURLUtil.get("https://graph.renren.com/renren_api/session_key?oauth_token="+URLEncoder.encode(objs.getString("access_token")), 20000, 20000);
		JSONObject obj=new JSONObject(sessionResult);
		ShareInfoUtil siu = ShareInfoUtil.getShareInfo(context);
		EnumMap<WebSite, WebSiteXml> em=siu.getEnumMap();
		WebSiteXml wsx=em.get(WebSite.renren);
		wsx.setToken(obj.getJSONObject("renren_token").getString("session_key"));
		wsx.setSecret(obj.getJSONObject("renren_token").getString("session_secret"));
		// Writing the map back through saveEnumMap is what persists the new key and secret.
		em.put(WebSite.renren, wsx);
		siu.saveEnumMap(em);
		
	}
}
