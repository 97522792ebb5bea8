/*
 * Serializable record of one token pair, when it was bound and how long it stays valid.
 */
package us.dormelia.android.share.xml;

import java.io.Serializable;

/**
 * 需要刷新的token的过期信息，保存在sharerefresh.txt
 */
public class RefreshInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String access;
	private String refresh;
	/** 绑定的时间，单位秒 */
	private long bindtime;
	/** 有效时长，单位秒 */
	private long expires;

	public void setAccess(String access) {
		this.access = access;
	}
	public String getRefresh() {
		return refresh;
	}
	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}
	public long getBindtime() {
		return bindtime;
	}
	public void setBindtime(long bindtime) {
		this.bindtime = bindtime;
	}
	/**
	 * bindtime plus expires gives the expiry moment on the same seconds scale: bound at 1000 with
	 * 3600 gives 4600.
	 */
	public long getExpires() {
		return expires;
	}
	public void setExpires(long expires) {
		this.expires = expires;
	}
}
