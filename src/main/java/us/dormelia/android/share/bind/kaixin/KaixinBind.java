/*
 * Binds a Kaixin account with the OAuth 2 password grant and later renews its token. getToken asks
 * the UI through mBindHandler for the account dialog and sleeps until interrupted. It then sends
 * mName and mPassword with the app key and secret to the token endpoint, passes the reply to
 * saveRefresh and returns the access token. getUser reads the profile, and the static RefreshBind
 * trades a refresh token for a new access token that it writes into the stored site map.
 */
package us.dormelia.android.share.bind.kaixin;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.EnumMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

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

public class KaixinBind extends Bind{
	public static final String KAIXIN = "kaixin";
	/**
	 * Read once from the share properties in the constructor; mKey and mSecret identify the app to
	 * the token endpoint.
	 */
	private final String mKey , mSecret,mCameraId;
	public KaixinBind(Context context, boolean isAttention) {
		super(context, isAttention);
    SharePropertiesBean spb = SharePropertiesUtil.getInstance(mContext);
    mKey = spb.getKaixinkey();
    mSecret = spb.getKaixinsecret();
    mCameraId = spb.getKaixinid();
    mNowWebSite = Bind.WebSite.valueOf(KAIXIN);
    MyLogUtil.logForBind("开心网绑定开始");
	}

	@Override
	protected void attention(BindWebSiteBean bindweb) {
	}

	@Override
	protected BindWebSiteBean getToken() throws ConnectTimeoutException,
	    SocketTimeoutException, ClientProtocolException, IOException,
	    MyException, JSONException {
	  // BIND_DIG only asks the handler to show the dialog. The entered values are read from mName
	  // and mPassword after the sleep ends, so they must be set before this thread is interrupted.
	  mBindHandler.sendEmptyMessage(BIND_DIG);
	  // wait until the account and password have been entered
	  try {
      Thread.sleep(Long.MAX_VALUE);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }	
	  MyLogUtil.logForBind("开心网:账号密码输入完成");
	  StringBuilder sb = new StringBuilder(
	      "https://api.kaixin001.com/oauth2/access_token?grant_type=password&scope=");
	  // URLEncoder turns the spaces between scopes into '+'. Username and password are encoded so
	  // that characters such as '&' or '=' in them cannot split the query.
	  sb.append(URLEncoder.encode("basic upload_photo create_album user_photo friends_photo create_records")).append("&client_id=")
	      .append(mKey).append("&client_secret=").append(mSecret).append("&username=")
	      .append(URLEncoder.encode(mName)).append("&password=").append(URLEncoder.encode(mPassword));
	  String result = MyURLUtil.getForSSL(sb.toString(),
	      20000, 20000);
	  // mask the tokens before logging
	  MyLogUtil.logForBind("开心网绑定信息:" + result.replaceAll(
	      "\"(access_token|refresh_token)\"\\s*:\\s*\"[^\"]*\"", "\"$1\":\"***\""));
	  // Any of these three codes found anywhere in the reply counts as a wrong account or
	  // password; the handler is told to show that, and the exception stops the bind.
	  if (result.indexOf("40023") != -1 || result.indexOf("40003") != -1
	      || result.indexOf("40018") != -1) {
	    mBindHandler.sendEmptyMessage(PWD_ERROR);
	    throw new MyException("开心网:密码错误");
	  }
	  JSONObject json = new JSONObject(result);
	  BindWebSiteBean bwsb=new BindWebSiteBean();
	  bwsb.setToken(json.getString("access_token"));
	  // No secret is read from the reply, so an empty string is stored in its place.
	  bwsb.setSecret("");
	  // The whole reply goes to saveRefresh, so its refresh data is stored before the token is
	  // returned.
	  saveRefresh(json, mContext, mNowWebSite);
    return bwsb;
	}


	@Override
	protected UserBean getUser(BindWebSiteBean bindweb)
	    throws ConnectTimeoutException, SocketTimeoutException,
	    ClientProtocolException, IOException, JSONException {
	  StringBuilder sb = new StringBuilder(
	  "https://api.kaixin001.com/users/me.json?access_token=");
	  sb.append(bindweb.getToken());
	  String result = MyURLUtil.getForSSL(sb.toString(),
	      20000, 20000);
	  MyLogUtil.logForBind("开心网得到用户信息:"+result);
	  JSONObject json = new JSONObject(result);
	  UserBean userBean = new UserBean();
    userBean.setNickname(json.getString("name"));
	  // The uid is written into the passed-in bindweb, not into the returned UserBean; the caller
	  // sees it through bindweb.
	  bindweb.setUserid(json.getString("uid"));
    userBean.setFace(json.getString("logo50"));
    userBean.setSite(mNowWebSite);
	  return userBean;
	}

	/**
	 * Static, so it runs without a bind in progress; it needs only a Context for the app key and
	 * secret and the stored RefreshInfo.
	 */
	public static void RefreshBind(RefreshInfo ri,Context context)
      throws ConnectTimeoutException, SocketTimeoutException,
      ClientProtocolException, IOException, JSONException {
    SharePropertiesBean spb = SharePropertiesUtil.getInstance(context);
    String key = spb.getKaixinkey();
    String secret = spb.getKaixinsecret();
	  StringBuilder sb = new StringBuilder("https://api.kaixin001.com/oauth2/access_token?grant_type=refresh_token&refresh_token=");
	  sb.append(URLEncoder.encode(ri.getRefresh())).append("&client_id=").append(key).append("&client_secret=").append(secret).append("&scope=").append(URLEncoder.encode("basic upload_photo create_album user_photo friends_photo create_records"));
    String resultStr = MyURLUtil.getForSSL(sb.toString(),
        20000, 20000);
    WebSite ws=WebSite.valueOf(KaixinBind.KAIXIN);
    JSONObject json=new JSONObject(resultStr);
    // The reply is saved first. The new access token then replaces the token in the kaixin entry
    // of the shared map, which saveEnumMap writes back. getString throws JSONException when
    // access_token is absent.
    saveRefresh(json, context, ws);
    ShareInfoUtil siu=ShareInfoUtil.getShareInfo(context);
    EnumMap<WebSite, WebSiteXml> em =siu.getEnumMap();
    WebSiteXml wsx=em.get(ws);
    wsx.setToken(json.getString("access_token"));
    em.put(ws, wsx);
    siu.saveEnumMap(em);
	}
}
