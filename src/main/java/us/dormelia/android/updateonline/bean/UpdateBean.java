/*
 * Plain holder of the values sent with an update request; setters store them unchecked and getters
 * return them.
 */
package us.dormelia.android.updateonline.bean;

/**
 * What the update request tells the server.
 */
public class UpdateBean {
	/** project code */
	private String code;
	/** e.g. "en-US" */
	private String language;
	private String imei;
	private String channel;
	/** versionCode of the installed app */
	private int version;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Stored as given; a version that is never set reads as 0.
	 */
	public void setVersion(int version) {
		this.version = version;
	}
}
