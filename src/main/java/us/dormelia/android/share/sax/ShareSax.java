/*
 * SAX handler that turns the share reply into a ShareSaxBean. It records the overall status, one
 * ShareWebBean per site element in document order, and a count of sites whose status is ok.
 * mWebBean is non-null only between a site's start and end tags, which routes name, status and msg
 * to that site. A status outside any site sets the overall status.
 */
package us.dormelia.android.share.sax;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import us.dormelia.android.share.bind.Bind.WebSite;

/**
 * 解析share的返回：总的status，以及每个网站一个site元素，如：
 * &lt;share&gt;&lt;status&gt;ok&lt;/status&gt;
 * &lt;site&gt;&lt;name&gt;sina&lt;/name&gt;&lt;status&gt;fail&lt;/status&gt;&lt;msg&gt;40028&lt;/msg&gt;&lt;/site&gt;&lt;/share&gt;
 * name是WebSite的常量名，msg是网站返回的错误码
 */
public class ShareSax extends DefaultHandler {
	private ShareSaxBean mShareSaxBean = new ShareSaxBean();
	/** 正在解析的site，不在site中时为null */
	private ShareSaxBean.ShareWebBean mWebBean;
	private StringBuilder mText = new StringBuilder();

	public static class ShareSaxBean {
		/** 总的结果，失败为fail */
		private String status;
		private List<ShareWebBean> list = new ArrayList<ShareWebBean>();
		/** 分享成功的网站数 */
		private int succount;

		public static class ShareWebBean {
			private WebSite web;
			private String status;
			/** 错误码，没有时为空串 */
			private String msg = "";

			public WebSite getWeb() {
				return web;
			}
			public void setWeb(WebSite web) {
				this.web = web;
			}
			public String getStatus() {
				return status;
			}
			public void setStatus(String status) {
				this.status = status;
			}
			public String getMsg() {
				return msg;
			}
		}

		public String getStatus() {
			return status;
		}
		public List<ShareWebBean> getList() {
			return list;
		}
		public int getSuccount() {
			return succount;
		}
		public void addSuccount() {
			succount++;
		}
	}

	public ShareSaxBean getShareSaxBean() {
		return mShareSaxBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("site".equals(qName)) {
			// A new bean for each site, so fields from one site never carry into the next.
			mWebBean = new ShareSaxBean.ShareWebBean();
		}
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String text = mText.toString().trim();
		if ("site".equals(qName)) {
			mShareSaxBean.list.add(mWebBean);
			// Compared ignoring case, so "OK" and "ok" both count; a site with no status element
			// is not counted.
			if ("ok".equalsIgnoreCase(mWebBean.status)) {
				mShareSaxBean.addSuccount();
			}
			mWebBean = null;
		} else if (mWebBean != null) {
			if ("name".equals(qName)) {
				// valueOf needs the exact constant name. Any other text throws
				// IllegalArgumentException, which stops the parse.
				mWebBean.web = WebSite.valueOf(text);
			} else if ("status".equals(qName)) {
				mWebBean.status = text;
			} else if ("msg".equals(qName)) {
				mWebBean.msg = text;
			}
		} else if ("status".equals(qName)) {
			mShareSaxBean.status = text;
		}
		mText.setLength(0);
	}
}
