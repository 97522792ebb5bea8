/*
 * Binds a Facebook account through the OAuth dialog shown in a WebView, then reads the user's
 * display name. getToken opens WebViewActivity on the dialog URL, registers this object as its
 * static callback and sleeps. When isUrl receives a URL starting with LONIN_SUCCESS, it pulls
 * access_token out of that URL with parseUrl and decodeUrl, stores it in mToken and interrupts
 * mThread. getUser then queries the Graph API with the token, and the static uploadImage posts a
 * photo on its own.
 */
package us.dormelia.android.share.bind.facebook;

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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.WebViewActivity;
import us.dormelia.android.share.bean.BindWebSiteBean;
import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.bean.UserBean;
import us.dormelia.android.share.bind.Bind;
import us.dormelia.android.share.net.contentProducer;
import us.dormelia.android.share.util.MyException;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.MyURLUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;
import us.dormelia.android.share.xml.WebSiteXml;

public class FacebookBind extends Bind implements WebViewActivity.CallBack {
	public static final String FACEBOOK = "facebook";
	public static final String LONIN_SUCCESS = "fbconnect://success";
  /**
   * Static, so the key from the most recently constructed FacebookBind is the one every instance
   * sends; it comes from the share properties.
   */
  private static String mKey = null;
  /**
   * Written by isUrl and read by getToken once its sleep ends; it stays null until a URL starting
   * with LONIN_SUCCESS reaches isUrl.
   */
  private String mToken = null;
	public FacebookBind(Context context, boolean isAttention) {
		super(context, isAttention);
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(mContext);
		mKey = spb.getFacebookkey();
		mNowWebSite = Bind.WebSite.valueOf(FACEBOOK);
    MyLogUtil.logForBind("facebook绑定开始");

	}

	@Override
	protected void attention(BindWebSiteBean bindweb) {
	}

	@Override
	protected BindWebSiteBean getToken() throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException,
			MyException, JSONException {
	  StringBuilder sb = new StringBuilder("https://m.facebook.com/dialog/oauth?");
    // redirect_uri must be LONIN_SUCCESS, because isUrl ignores every URL that does not start with
    // it; scope asks for the photo_upload permission.
    sb.append("client_id=").append(mKey).append("&")
    .append("redirect_uri=").append(LONIN_SUCCESS).append("&")
    .append("type=").append("user_agent").append("&")
    .append("scope=").append("photo_upload").append("&")
    .append("display=touch");
	  Intent intent = new Intent(mContext, WebViewActivity.class);
    intent.putExtra("path", sb.toString());
    // mCallBack is a single static field, so only the most recently started bind receives calls
    // through it.
    WebViewActivity.mCallBack = this ;
    mContext.startActivity(intent);
    
    // wait until isUrl() receives the token and interrupts this thread
    try {
      Thread.sleep(Long.MAX_VALUE);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }	
    MyLogUtil.logForBind("facebook绑定：账号输入完成");
    BindWebSiteBean bwsb=new BindWebSiteBean();
    bwsb.setToken(URLDecoder.decode(mToken));
    return bwsb;
	}

	@Override
	protected UserBean getUser(BindWebSiteBean bindweb)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException, JSONException {
	  StringBuilder sb = new StringBuilder("https://graph.facebook.com/me?format=json");
	  sb.append("&access_token=").append(bindweb.getToken()).append("&fields=name");
	  String result=MyURLUtil.getForSSL(sb.toString(), 40000, 60000);
	  MyLogUtil.logForBind("facebook获取用户信息："+result);
    JSONObject json=new JSONObject(result);
	  UserBean user=new UserBean() ;
	  user.setSite(mNowWebSite);
	  user.setNickname(json.getString("name"));
    return user;
	}

	@Override
	public void callback(String pin, Activity activity) {
	}

	 public static String uploadImage(byte[] bytes,WebSiteXml wsx,String content)
	      throws ConnectTimeoutException, SocketTimeoutException,
	      ClientProtocolException, IOException {
	    HttpPost httppost = new HttpPost("https://graph.facebook.com/me/photos");
	    contentProducer cp = new contentProducer();
	    cp.AddFlie("photo", String.valueOf(System.currentTimeMillis()),
	        bytes, bytes.length, "image/jpeg");
	    cp.AddString("format", "json");
      cp.AddString("access_token", wsx.getToken());
      cp.AddString("caption",content);
	    // The boundary declared here must match the one separating the parts in the body that
	    // contentProducer writes, or the server cannot split the form.
	    httppost.setHeader("Content-Type",
	        "multipart/form-data;boundary=kjkjk###############mpxjuiuidfdkj");
	    httppost.setEntity(new EntityTemplate(cp));
	    return MyURLUtil.postForHeaderandSSL(httppost,
	        40000, 60000,null);
	  }

  @Override
  public void isUrl(WebView wv, String url, Activity activity) {
    if (url.startsWith(LONIN_SUCCESS)) {
      // CookieSyncManager has to exist before CookieManager is used on older Android releases;
      // removing all cookies drops the Facebook session, so a later bind does not reuse this
      // login.
      CookieSyncManager.createInstance(activity);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      activity.finish();
      Bundle bundle = parseUrl(url);
      // mask the token before logging
      MyLogUtil.logForBind("facebook绑定："+url.replaceAll("access_token=[^&]*", "access_token=***"));
      // Set before the interrupt because getToken reads mToken right after waking.
      mToken=bundle.getString("access_token");
      mThread.interrupt();
    }
  }
  
  private static Bundle parseUrl(String url) {
    url = url.replace("fbconnect", "http");
    Bundle b;
    try {
        URL u = new URL(url);
        b = decodeUrl(u.getQuery());
        // Fragment parameters go in after query ones, so a key present in both keeps the
        // fragment's value; a malformed URL yields an empty Bundle and therefore a null token.
        b.putAll(decodeUrl(u.getRef()));
    } catch (MalformedURLException e) {
        b = new Bundle();
    }
    return b;
  }
  
  /**
   * Splits on '&' and then on '=', URL-decoding each name and value; null input gives an empty
   * Bundle.
   */
  private static Bundle decodeUrl(String s) {
    Bundle params = new Bundle();
    if (s != null) {
        String array[] = s.split("&");
        for (String parameter : array) {
            String v[] = parameter.split("=");
            // Pairs without a value, such as 'a' or 'a=', are skipped; for 'k=x=y' only x is kept,
            // because parts after the second '=' are dropped.
            if (v.length > 1)
                params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
        }
    }
    return params;
  }
}
