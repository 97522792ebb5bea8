/*
 * Carries the credentials that binding a site yields. SinaBind.getToken fills all three fields
 * from the token reply, and the token and secret then sign later requests.
 */
package us.dormelia.android.share.bean;

/**
 * 绑定网站后得到的认证信息
 */
public class BindWebSiteBean {
	private String token;
	private String secret;
	/** 网站上的用户id */
	private String userid;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
