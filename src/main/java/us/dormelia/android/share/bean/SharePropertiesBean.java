/*
 * Plain holder for the share settings, with one String per key. Each field stays null until its
 * setter runs. SharePropertiesUtil.getInstance returns one of these, and the binding classes read
 * their site's consumer key and secret from it just before signing a request. Nothing here checks
 * or converts a value, so an absent key only shows up later as a null passed into OAuth signing or
 * an address.
 */
package us.dormelia.android.share.bean;

/**
 * sharesetting.properties中的配置，每个键一个字段
 */
public class SharePropertiesBean {
	private String geturl;
	private String saveurl;
	private String pinguosoft;
	private String setkey;
	private String mpinguo_flag;
	/**
	 * Consumer key and secret for the OAuth signing in SinaBind. The secret becomes the first half
	 * of the HMAC key.
	 */
	private String sinakey;
	private String sinasecret;
	/**
	 * SinaBind.attention sends this as user_id in its signed friendships/create request.
	 */
	private String sinacameraid;
	/**
	 * SinaBind posts the xAuth name and password to this address. The OAuth base string is built
	 * from this exact string, so it must match the address the server checks the signature
	 * against.
	 */
	private String sinarequest;
	private String renrenkey;
	private String renrensecret;
	private String qqkey;
	private String qqsecret;
	private String qqcameraid;
	private String kaixinid;
	private String kaixinkey;
	private String kaixinsecret;
	private String project;
	private String socketaddress;
	private String facebookkey;
	/**
	 * Key and secret that FlickrBind.uploadImage signs with. The field keeps the spelling
	 * flickrsercet in its accessor names.
	 */
	private String flickrkey;
	private String flickrsercet;

	public String getGeturl() {
		return geturl;
	}
	public void setGeturl(String geturl) {
		this.geturl = geturl;
	}
	public String getSaveurl() {
		return saveurl;
	}
	public void setSaveurl(String saveurl) {
		this.saveurl = saveurl;
	}
	public void setPinguosoft(String pinguosoft) {
		this.pinguosoft = pinguosoft;
	}
	public String getSetkey() {
		return setkey;
	}
	public void setSetkey(String setkey) {
		this.setkey = setkey;
	}
	public String getMpinguo_flag() {
		return mpinguo_flag;
	}
	public void setMpinguo_flag(String mpinguo_flag) {
		this.mpinguo_flag = mpinguo_flag;
	}
	public String getSinakey() {
		return sinakey;
	}
	public void setSinakey(String sinakey) {
		this.sinakey = sinakey;
	}
	public String getSinasecret() {
		return sinasecret;
	}
	public void setSinasecret(String sinasecret) {
		this.sinasecret = sinasecret;
	}
	public String getSinacameraid() {
		return sinacameraid;
	}
	public void setSinacameraid(String sinacameraid) {
		this.sinacameraid = sinacameraid;
	}
	public String getSinarequest() {
		return sinarequest;
	}
	public void setSinarequest(String sinarequest) {
		this.sinarequest = sinarequest;
	}
	public String getRenrenkey() {
		return renrenkey;
	}
	public void setRenrenkey(String renrenkey) {
		this.renrenkey = renrenkey;
	}
	public String getRenrensecret() {
		return renrensecret;
	}
	public void setRenrensecret(String renrensecret) {
		this.renrensecret = renrensecret;
	}
	public String getQqkey() {
		return qqkey;
	}
	public void setQqkey(String qqkey) {
		this.qqkey = qqkey;
	}
	public String getQqsecret() {
		return qqsecret;
	}
	public void setQqsecret(String qqsecret) {
		this.qqsecret = qqsecret;
	}
	public String getQqcameraid() {
		return qqcameraid;
	}
	public void setQqcameraid(String qqcameraid) {
		this.qqcameraid = qqcameraid;
	}
	public String getKaixinid() {
		return kaixinid;
	}
	public void setKaixinid(String kaixinid) {
		this.kaixinid = kaixinid;
	}
	public String getKaixinkey() {
		return kaixinkey;
	}
	public void setKaixinkey(String kaixinkey) {
		this.kaixinkey = kaixinkey;
	}
	public String getKaixinsecret() {
		return kaixinsecret;
	}
	public void setKaixinsecret(String kaixinsecret) {
		this.kaixinsecret = kaixinsecret;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public void setSocketaddress(String socketaddress) {
		this.socketaddress = socketaddress;
	}
	public String getFacebookkey() {
		return facebookkey;
	}
	public void setFacebookkey(String facebookkey) {
		this.facebookkey = facebookkey;
	}
	public String getFlickrkey() {
		return flickrkey;
	}
	public void setFlickrkey(String flickrkey) {
		this.flickrkey = flickrkey;
	}
	public String getFlickrsercet() {
		return flickrsercet;
	}
	public void setFlickrsercet(String flickrsercet) {
		this.flickrsercet = flickrsercet;
	}
}
