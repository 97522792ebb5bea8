/*
 * An EnumMap from site to its saved binding, plus two counters that callers set by hand.
 */
package us.dormelia.android.share.util;

import java.util.EnumMap;

import us.dormelia.android.share.bind.Bind.WebSite;
import us.dormelia.android.share.xml.WebSiteXml;

/**
 * 激活的网站，并记下其中独立平台与第三方平台各有几个
 */
public class MyEnumMap extends EnumMap<WebSite, WebSiteXml> {
	private static final long serialVersionUID = 1L;
	/**
	 * Neither count changes on put or remove; whoever fills the map must keep both in step with
	 * its entries.
	 */
	private int personalCount;
	private int traditionalCount;

	public MyEnumMap(Class<WebSite> keyType) {
		super(keyType);
	}
	public int getPersonalCount() {
		return personalCount;
	}
	public void setPersonalCount(int personalCount) {
		this.personalCount = personalCount;
	}
	public int getTraditionalCount() {
		return traditionalCount;
	}
	public void setTraditionalCount(int traditionalCount) {
		this.traditionalCount = traditionalCount;
	}
}
