/*
 * Describes the account found after binding a site: which WebSite it belongs to, its nickname and
 * its avatar address. A binding's getUser fills it, as SinaBind.getUser does.
 */
package us.dormelia.android.share.bean;

import us.dormelia.android.share.bind.Bind.WebSite;

/**
 * 绑定网站的用户信息
 */
public class UserBean {
	private WebSite site;
	private String nickname;
	/** 头像地址，没有头像的网站为空串 */
	private String face = "";
	/** 是否强制以此用户作为主用户保存 */
	private boolean force;

	public WebSite getSite() {
		return site;
	}
	public void setSite(WebSite site) {
		this.site = site;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public boolean getForce() {
		return force;
	}
	public void setForce(boolean force) {
		this.force = force;
	}
}
