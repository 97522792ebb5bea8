/*
 * Serializable holder of the user's binding data from the server, with plain getters and setters
 * that store values unchecked.
 */
package us.dormelia.android.share.xml;

import java.io.Serializable;
import java.util.EnumMap;

import us.dormelia.android.share.bind.Bind.WebSite;

/**
 * 用户在服务器上的信息，保存在sharebindinfo.txt
 */
public class BindInfoXml implements Serializable {
	/**
	 * Fixed so files written earlier still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/** 每个网站最后一次登录用的名字 */
	private EnumMap<WebSite, String> enummap;
	/** 网站名加网站用户id组成的唯一码 */
	private String imei;
	/** 服务器返回的用户id */
	private String uniqueid;
	/** 生成imei的网站 */
	private WebSite mainweb;
	/** 上一次分享的内容 */
	private String sharename;
	/** 同一内容连续分享的次数 */
	private int sharetime;

	/**
	 * Returns the stored map itself, not a copy, so changes made through it change this object.
	 */
	public EnumMap<WebSite, String> getEnummap() {
		return enummap;
	}
	public void setEnummap(EnumMap<WebSite, String> enummap) {
		this.enummap = enummap;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getUniqueid() {
		return uniqueid;
	}
	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}
	public WebSite getMainweb() {
		return mainweb;
	}
	public void setMainweb(WebSite mainweb) {
		this.mainweb = mainweb;
	}
	public String getSharename() {
		return sharename;
	}
	public void setSharename(String sharename) {
		this.sharename = sharename;
	}
	public int getSharetime() {
		return sharetime;
	}
	/**
	 * Taken as given; a new object starts at 0 and nothing here counts up on its own.
	 */
	public void setSharetime(int sharetime) {
		this.sharetime = sharetime;
	}
}
