/*
 * Mutable carrier for one share: text fields, the image bytes and a time in seconds. Each is set
 * separately before ServiceNet builds the upload request, and no setter checks its value.
 */
package us.dormelia.android.share.bean;

/**
 * 一次分享上传的信息，ServiceNet按此组成上传请求
 */
public class UploadBean {
	private String V;
	private String catalog;
	private String devicename;
	private String effect;
	private String location;
	private String picdes;
	private String style;
	private String tag;
	private String picid;
	/**
	 * Read through getIscn rather than isIscn, and false until set.
	 */
	private boolean iscn;
	/** 分享时间，单位秒 */
	private long sharedatetime;
	/** 图片数据 */
	private byte[] array;
	/** 经纬度，没有时为null，不发送 */
	private String lat;
	/**
	 * Follows the same rule as lat: null means the value is not sent.
	 */
	private String lon;

	public String getV() {
		return V;
	}
	public void setV(String v) {
		V = v;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getEffect() {
		return effect;
	}
	public void setEffect(String effect) {
		this.effect = effect;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getPicdes() {
		return picdes;
	}
	public void setPicdes(String picdes) {
		this.picdes = picdes;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getPicid() {
		return picid;
	}
	public void setPicid(String picid) {
		this.picid = picid;
	}
	public boolean getIscn() {
		return iscn;
	}
	public void setIscn(boolean iscn) {
		this.iscn = iscn;
	}
	public long getSharedatetime() {
		return sharedatetime;
	}
	/**
	 * Takes seconds, so a caller holding System.currentTimeMillis() divides by 1000 first; for
	 * example, 1500 ms gives 1.
	 */
	public void setSharedatetime(long sharedatetime) {
		this.sharedatetime = sharedatetime;
	}
	public byte[] getArray() {
		return array;
	}
	/**
	 * Keeps the caller's array itself, so changing that array afterwards changes what is uploaded.
	 */
	public void setArray(byte[] array) {
		this.array = array;
	}
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
}
