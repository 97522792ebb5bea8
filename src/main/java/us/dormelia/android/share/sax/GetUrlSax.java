/*
 * SAX handler that fills one GetUrlBean from the geturl reply. Each recognised element's trimmed
 * text goes into the field of the same name, and all other elements are ignored. A field whose
 * element never appears stays null, and a repeated element keeps its last value. The bean belongs
 * to the handler, so parsing a second document with the same handler mixes both documents into it.
 */
package us.dormelia.android.share.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析geturl返回的服务器地址，每个地址是一个同名元素，如：
 * &lt;urls&gt;&lt;socket&gt;host:port&lt;/socket&gt;&lt;svid&gt;1&lt;/svid&gt;&lt;ifsv_cn&gt;..&lt;/ifsv_cn&gt;...&lt;/urls&gt;
 */
public class GetUrlSax extends DefaultHandler {
	private GetUrlBean mGetUrlBean = new GetUrlBean();
	private StringBuilder mText = new StringBuilder();

	public static class GetUrlBean {
		private String socket, svid;
		private String ifsv_cn, ofsv_cn, ssv_cn, dsv_cn;
		private String ifsv_us, ofsv_us, ssv_us, dsv_us;

		public String getSocket() {
			return socket;
		}
		public String getSvid() {
			return svid;
		}
		public String getIfsv_cn() {
			return ifsv_cn;
		}
		public String getOfsv_cn() {
			return ofsv_cn;
		}
		public String getSsv_cn() {
			return ssv_cn;
		}
		public String getDsv_cn() {
			return dsv_cn;
		}
		public String getIfsv_us() {
			return ifsv_us;
		}
		public String getOfsv_us() {
			return ofsv_us;
		}
		public String getSsv_us() {
			return ssv_us;
		}
		public String getDsv_us() {
			return dsv_us;
		}
	}

	public GetUrlBean getGetUrlBean() {
		return mGetUrlBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text is cleared at every start and end tag, so only an element's own text right before
		// its end tag counts. For example, "<socket> a:1 </socket>" stores "a:1".
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One text node can be delivered in several calls, so the pieces are appended.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// trim removes the spaces and newlines that indented XML puts around values.
		String text = mText.toString().trim();
		if ("socket".equals(qName)) {
			mGetUrlBean.socket = text;
		} else if ("svid".equals(qName)) {
			mGetUrlBean.svid = text;
		} else if ("ifsv_cn".equals(qName)) {
			mGetUrlBean.ifsv_cn = text;
		} else if ("ofsv_cn".equals(qName)) {
			mGetUrlBean.ofsv_cn = text;
		} else if ("ssv_cn".equals(qName)) {
			mGetUrlBean.ssv_cn = text;
		} else if ("dsv_cn".equals(qName)) {
			mGetUrlBean.dsv_cn = text;
		} else if ("ifsv_us".equals(qName)) {
			mGetUrlBean.ifsv_us = text;
		} else if ("ofsv_us".equals(qName)) {
			mGetUrlBean.ofsv_us = text;
		} else if ("ssv_us".equals(qName)) {
			mGetUrlBean.ssv_us = text;
		} else if ("dsv_us".equals(qName)) {
			mGetUrlBean.dsv_us = text;
		}
		mText.setLength(0);
	}
}
