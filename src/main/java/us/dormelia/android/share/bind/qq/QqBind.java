/*
 * Binds a Tencent Weibo account through a three-step OAuth 1.0 exchange and can make the user
 * follow the qqcameraid account. getToken fetches a request token and opens the authorize page in
 * WebViewActivity. It then sleeps until callback stores the PIN and interrupts mThread. Finally it
 * trades request token, secret and PIN for an access token, which getBindWeb parses. Each signed
 * query string is built by OAuth.getOauthUrl into the StringBuffer passed to it; attention and
 * getUser sign their calls with the user's token and secret.
 */
package us.dormelia.android.share.bind.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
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
import us.dormelia.android.share.util.SharePropertiesUtil;

public class QqBind extends Bind implements WebViewActivity.CallBack {
	private final String GET = "GET";
	private final String REQUEST_TOKEN = "https://open.t.qq.com/cgi-bin/request_token";
	private final String AUTHORIZE = "https://open.t.qq.com/cgi-bin/authorize";
	private final String ACCESS_TOKEN = "https://open.t.qq.com/cgi-bin/access_token";
	private final OAuth oauth = new OAuth();
	private final String key, secret,qqcameraid;
	/**
	 * Set only when the request-token call had to fall back to getForSSL. In that case the
	 * access-token call tries MyURLUtil.get first and falls back on SSLException.
	 */
	private boolean mIsSSL;
	/**
	 * Filled by userAuth from the request-token reply; its oauth_token and oauth_token_secret are
	 * needed again after the wait for the PIN.
	 */
	private final Map<String, String> requestmap = new HashMap<String, String>();
	/**
	 * Set by callback from the authorize page and passed to getOauthUrl for the access-token
	 * request.
	 */
	private String mPin;
	public QqBind(Activity activity, boolean isAttention) {
		super(activity, isAttention);
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(activity);
		key = spb.getQqkey();
		secret = spb.getQqsecret();
		qqcameraid = spb.getQqcameraid();
		mNowWebSite = WebSite.qq;
    MyLogUtil.logForBind("腾讯微博绑定开始");
	}

	@Override
	protected void attention(BindWebSiteBean bindweb) {
		String url = "https://open.t.qq.com/api/friends/add";
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("format", "json"));
		parameters.add(new QParameter("name", qqcameraid));
		// Any failure is only printed, so following the account never aborts the bind.
		try {
			OAuth oauth = new OAuth();
			StringBuffer sbQueryString = new StringBuffer();
			oauth.getOauthUrl(url, "POST", key, secret, bindweb.getToken(), bindweb.getSecret(), null, null, parameters,
					sbQueryString);
			HttpPost hp = new HttpPost(url);
			// The signed query string is sent as the POST body.
			hp.setEntity(new ByteArrayEntity((sbQueryString.toString().getBytes())));
			String result = MyURLUtil.postForHeaderandSSL(hp, 20000, 20000,null);
			MyLogUtil.logForBind("腾讯微博关注camera360:" +result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected BindWebSiteBean getToken() throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException,
			JSONException, MyException {
		sendForDialog(mContext.getString(mGIU
				.getStringIndex("share_tx_request")));
		StringBuffer sbQueryString = new StringBuffer();
		oauth.getOauthUrl(REQUEST_TOKEN, GET, key, secret, null, null, null,
				"null", new ArrayList<QParameter>(), sbQueryString);
		try {
			// The plain get is tried first; an SSLException from it leads to the getForSSL retry
			// below.
			String result = MyURLUtil.get(REQUEST_TOKEN + "?" + sbQueryString,
					20000, 20000);
			// mask the tokens before logging
			MyLogUtil.logForBind("腾讯微博绑定1:" + result.replaceAll("(oauth_token(?:_secret)?)=[^&]*", "$1=***"));
			userAuth(result, requestmap);
		} catch (SSLException e) {
			// Example: on SDK 8 (Android 2.2) or later the retry runs and mIsSSL becomes true; on
			// older releases the handler gets LOW_VERSION and MyException ends the bind.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				String result = MyURLUtil.getForSSL(REQUEST_TOKEN + "?"
						+ sbQueryString, 20000,
						20000);
				userAuth(result, requestmap);
				mIsSSL = true;
				e.printStackTrace();
			} else {
				mBindHandler.sendEmptyMessage(LOW_VERSION);
				throw new MyException("手机不支持https,并且版本低于2.2");
			}
		}
		StringBuilder sb = new StringBuilder(AUTHORIZE);
		// Only oauth_token goes on the authorize URL; the token secret stays in requestmap to sign
		// the next request.
		sb.append("?").append("oauth_token").append("=").append(requestmap.get("oauth_token"));
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("path", sb.toString());
		WebViewActivity.mCallBack = this;
		mContext.startActivity(intent);
		// The progress display is hidden before the sleep, while the authorize page is in front.
		mBindHandler.sendEmptyMessage(PROGRESS_HIDE);
		// wait until callback() receives the pin and interrupts this thread
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		sendForDialog(mContext.getString(mGIU.getStringIndex("share_binging")));
		StringBuffer sbQS = new StringBuffer();
		oauth.getOauthUrl(ACCESS_TOKEN, GET, key, secret, requestmap.get(
				"oauth_token").toString(), requestmap.get("oauth_token_secret")
				.toString(), mPin, null, new ArrayList<QParameter>(), sbQS);
		String reusltStr;
		if (mIsSSL) {
			try {
				reusltStr = MyURLUtil.get(ACCESS_TOKEN + "?" + sbQS, 
						20000,
						20000);
			} catch (SSLException e) {
				e.printStackTrace();
				reusltStr = MyURLUtil.getForSSL(ACCESS_TOKEN + "?" + sbQS,
						20000,
						20000);
			}
		} else {
			reusltStr = MyURLUtil.getForSSL(ACCESS_TOKEN + "?" + sbQS,
					20000, 20000);
		}
		MyLogUtil.logForBind("腾讯微博得到token:" + reusltStr.replaceAll("(oauth_token(?:_secret)?)=[^&]*", "$1=***"));
		return getBindWeb(reusltStr);
	}

	@Override
	protected UserBean getUser(BindWebSiteBean bindweb)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException, JSONException {
		String url = "https://open.t.qq.com/api/user/info";
		StringBuffer sbQueryString = new StringBuffer();
		oauth.getOauthUrl(url, GET, key, secret, bindweb.getToken(),
				bindweb.getSecret(),null, null, new ArrayList<QParameter>(), sbQueryString);
		String reusltStr = MyURLUtil.getForSSL(url + "?" + sbQueryString,
				20000, 20000);
		MyLogUtil.logForBind("腾讯微博用户信息：" + reusltStr);
		// The profile sits under data; getJSONObject or getString throws JSONException when data,
		// head or nick is missing.
		JSONObject userjson = new JSONObject(reusltStr);
		UserBean saveuser = new UserBean();
		saveuser.setFace(userjson.getJSONObject("data").getString("head"));
		saveuser.setSite(mNowWebSite);
		saveuser.setNickname(userjson.getJSONObject("data").getString("nick"));
		return saveuser;
	}

	/**
	 * Splits a form-style reply such as oauth_token=t&oauth_token_secret=s into the map without
	 * URL-decoding; a repeated key keeps its last value.
	 */
	private void userAuth(String reply, Map map) {
		String pairs[] = reply.split("&");
		for (String pair : pairs) {
			String kv[] = pair.split("=");
			map.put(kv[0], kv[1]);
		}
	}

	/**
	 * Reads oauth_token, oauth_token_secret and name from the access-token reply. Example:
	 * oauth_token=t&oauth_token_secret=s&name=bob gives token t, secret s and user id bob. A later
	 * part that equals one of these keys sets the field to that pair's first part, and keys that
	 * never appear leave their field unset.
	 */
	private BindWebSiteBean getBindWeb(String result) {
		BindWebSiteBean bindWeb = new BindWebSiteBean();
		String pairs[] = result.split("&");
		for (String pair : pairs) {
			String[] kv = pair.split("=");
			for (int i = 0; i < kv.length; i++) {
				if (kv[i].equals("oauth_token")) {
					if (i == 0) {
						bindWeb.setToken(kv[1]);
					} else {
						bindWeb.setToken(kv[0]);
					}
				}
				if (kv[i].equals("oauth_token_secret")) {
					if (i == 0) {
						bindWeb.setSecret(kv[1]);
					} else {
						bindWeb.setSecret(kv[0]);
					}
				}
				if (kv[i].equals("name")) {
					if (i == 0) {
						bindWeb.setUserid(kv[1]);
					} else {
						bindWeb.setUserid(kv[0]);
					}
				}

			}
		}
		return bindWeb;
	}

	@Override
	public void callback(String pin, Activity activity) {
		// mPin must be set before the interrupt, because getToken reads it right after waking.
		activity.finish();
		mPin = pin;
		mThread.interrupt();
	}

  /**
   * Left empty: this flow gets the PIN through callback rather than from URLs.
   */
  @Override
  public void isUrl(WebView wv, String url, Activity activity) {
    
  }
}
