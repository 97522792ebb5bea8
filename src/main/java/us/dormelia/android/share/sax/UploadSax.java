/*
 * SAX handler that copies the trimmed text of the status, code, picid and uid elements into one
 * UploadSaxBean, at any nesting depth. An absent element leaves its field null, and a repeated
 * element keeps its last value.
 */
package us.dormelia.android.share.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析uploadandpost的返回，如：
 * &lt;upload&gt;&lt;status&gt;ok&lt;/status&gt;&lt;code&gt;0&lt;/code&gt;&lt;picid&gt;..&lt;/picid&gt;&lt;uid&gt;..&lt;/uid&gt;&lt;/upload&gt;
 */
public class UploadSax extends DefaultHandler {
	private UploadSaxBean mUploadSaxBean = new UploadSaxBean();
	private StringBuilder mText = new StringBuilder();

	public static class UploadSaxBean {
		/** 成功为ok */
		private String status;
		/** 失败时的错误码 */
		private String code;
		private String picid;
		private String uid;

		public String getStatus() {
			return status;
		}
		public String getCode() {
			return code;
		}
		public String getPicid() {
			return picid;
		}
		public String getUid() {
			return uid;
		}
	}

	public UploadSaxBean getUploadSaxBean() {
		return mUploadSaxBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at each start and end tag so that a parent's text and whitespace between tags
		// never mix into a value.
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
		String text = mText.toString().trim();
		if ("status".equals(qName)) {
			mUploadSaxBean.status = text;
		} else if ("code".equals(qName)) {
			mUploadSaxBean.code = text;
		} else if ("picid".equals(qName)) {
			mUploadSaxBean.picid = text;
		} else if ("uid".equals(qName)) {
			mUploadSaxBean.uid = text;
		}
		mText.setLength(0);
	}
}
