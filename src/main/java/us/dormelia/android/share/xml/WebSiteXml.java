/*
 * Serializable record of one bound site's credentials, its nickname and whether it is chosen for
 * sharing.
 */
package us.dormelia.android.share.xml;

import java.io.Serializable;

import us.dormelia.android.share.bind.Bind.WebSite;

/**
 * 一个已绑定网站的认证信息，保存在sharewebsite.txt
 */
public class WebSiteXml implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;
	private String secret;
	private WebSite web;
	/** 分享时是否选中此网站 */
	private boolean activate;
	private String nickname;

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
	public void setWeb(WebSite web) {
		this.web = web;
	}
	public boolean getActivate() {
		return activate;
	}
	public void setActivate(boolean activate) {
		this.activate = activate;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
