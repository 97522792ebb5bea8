/*
 * Binds a microblog account by xAuth, with no browser page. getToken has the handler show the
 * login dialog and waits until interrupted. It then posts the entered name and password, signed
 * with the configured key and secret, and parses the token, secret and user id from the reply.
 * getUser and attention sign their requests with that token pair, so both need the BindWebSiteBean
 * that getToken returned.
 */
package us.dormelia.android.share.bind.sina;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.bean.BindWebSiteBean;
import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.bean.UserBean;
import us.dormelia.android.share.bind.Bind;
import us.dormelia.android.share.bind.qq.OAuth;
import us.dormelia.android.share.bind.qq.QParameter;
import us.dormelia.android.share.util.MyException;
import us.dormelia.android.share.util.MyLogUtil;
import us.dormelia.android.share.util.MyURLUtil;
import us.dormelia.android.share.util.SharePropertiesUtil;

/**
 * 新浪微博的绑定：用户在登录框输入账号密码，用OAuth 1.0的xAuth方式直接换取token和secret。
 * 换取token的地址为配置的sinarequest。
 */
public class SinaBind extends Bind {
	private static final String USER_SHOW = "http://api.t.sina.com.cn/users/show.json";
	private static final String FRIENDSHIPS_CREATE = "http://api.t.sina.com.cn/friendships/create.json";
	/**
	 * Read once in the constructor from the share settings; later changes to the settings do not
	 * reach this instance.
	 */
	private final String mKey, mSecret, mCameraId, mRequest;

	public SinaBind(Context context, boolean isAttention) {
		super(context, isAttention);
		SharePropertiesBean spb = SharePropertiesUtil.getInstance(mContext);
		mKey = spb.getSinakey();
		mSecret = spb.getSinasecret();
		mCameraId = spb.getSinacameraid();
		mRequest = spb.getSinarequest();
		mNowWebSite = WebSite.sina;
		MyLogUtil.logForBind("新浪微博绑定开始");
	}

	/**
	 * Posts a signed friendships/create request with user_id set to mCameraId. Every exception is
	 * caught and printed here, so a failed request never reaches the caller.
	 */
	@Override
	protected void attention(BindWebSiteBean bindweb) {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("user_id", mCameraId));
		try {
			StringBuffer sbQueryString = new StringBuffer();
			new OAuth().getOauthUrl(FRIENDSHIPS_CREATE, "POST", mKey, mSecret, bindweb.getToken(), bindweb.getSecret(),
					null, null, parameters, sbQueryString);
			String result = MyURLUtil.postForHeaderandSSL(getPost(FRIENDSHIPS_CREATE, sbQueryString), 20000, 20000, null);
			MyLogUtil.logForBind("新浪微博关注:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed token, secret and user id. If the reply contains no oauth_token=, it
	 * sends PWD_ERROR and throws MyException instead.
	 */
	@Override
	protected BindWebSiteBean getToken() throws ConnectTimeoutException,
			SocketTimeoutException, ClientProtocolException, IOException,
			MyException, JSONException {
		// 显示登录框，输入完成后会中断此线程
		mBindHandler.sendEmptyMessage(BIND_DIG);
		try {
			// The interrupt from the dialog side is the normal way out of this wait. It is caught,
			// and the code goes on to read mName and mPassword.
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MyLogUtil.logForBind("新浪微博:账号密码输入完成");
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("x_auth_username", mName));
		parameters.add(new QParameter("x_auth_password", mPassword));
		parameters.add(new QParameter("x_auth_mode", "client_auth"));
		StringBuffer sbQueryString = new StringBuffer();
		// There is no token yet, so the HMAC key is the consumer secret plus a bare &, and the
		// name and password travel as signed parameters.
		new OAuth().getOauthUrl(mRequest, "POST", mKey, mSecret, null, null, null, null, parameters, sbQueryString);
		String result = MyURLUtil.postForHeaderandSSL(getPost(mRequest, sbQueryString), 20000, 20000, null);
		// mask the tokens before logging
		MyLogUtil.logForBind("新浪微博得到token:" + result.replaceAll("(oauth_token(?:_secret)?)=[^&]*", "$1=***"));
		// 没有返回token视为账号或密码错误
		if (result.indexOf("oauth_token=") == -1) {
			mBindHandler.sendEmptyMessage(PWD_ERROR);
			throw new MyException("新浪微博:密码错误");
		}
		// 如 oauth_token=t&oauth_token_secret=s&user_id=u
		BindWebSiteBean bindWeb = new BindWebSiteBean();
		// Each pair splits at its first = only, so a value containing = survives; for example,
		// oauth_token=a=b gives the token "a=b". Unknown names are skipped, and a name missing
		// from the reply leaves its field null.
		for (String pair : result.trim().split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals("oauth_token")) {
				bindWeb.setToken(kv[1]);
			} else if (kv[0].equals("oauth_token_secret")) {
				bindWeb.setSecret(kv[1]);
			} else if (kv[0].equals("user_id")) {
				bindWeb.setUserid(kv[1]);
			}
		}
		return bindWeb;
	}

	/**
	 * Sends a signed GET with the signed string as the query after ?. screen_name becomes the
	 * nickname and profile_image_url the face. A missing key makes getString throw JSONException.
	 */
	@Override
	protected UserBean getUser(BindWebSiteBean bindweb)
			throws ConnectTimeoutException, SocketTimeoutException,
			ClientProtocolException, IOException, JSONException {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("user_id", bindweb.getUserid()));
		StringBuffer sbQueryString = new StringBuffer();
		new OAuth().getOauthUrl(USER_SHOW, "GET", mKey, mSecret, bindweb.getToken(), bindweb.getSecret(),
				null, null, parameters, sbQueryString);
		String result = MyURLUtil.get(USER_SHOW + "?" + sbQueryString, 20000, 20000);
		MyLogUtil.logForBind("新浪微博用户信息：" + result);
		JSONObject userjson = new JSONObject(result);
		UserBean user = new UserBean();
		user.setSite(mNowWebSite);
		user.setNickname(userjson.getString("screen_name"));
		user.setFace(userjson.getString("profile_image_url"));
		return user;
	}

	/** 以表单形式提交签好的参数 */
	private HttpPost getPost(String url, StringBuffer sbQueryString) throws IOException {
		HttpPost hp = new HttpPost(url);
		StringEntity entity = new StringEntity(sbQueryString.toString());
		entity.setContentType("application/x-www-form-urlencoded");
		hp.setEntity(entity);
		return hp;
	}
}
