/*
 * SAX handler that collects the text of every name element into an ordered list of LocationBean.
 * Text is buffered per element and cleared at every start and end tag. As a result, whitespace
 * between tags and the text of other elements never reaches a name.
 */
package us.dormelia.android.share.sax;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析getlocation返回的地点，每个name元素是一个地点，按出现的顺序，如：
 * &lt;locations&gt;&lt;location&gt;&lt;name&gt;A&lt;/name&gt;&lt;/location&gt;...&lt;/locations&gt;
 */
public class GetLocationSax extends DefaultHandler {
	private List<LocationBean> mList = new ArrayList<LocationBean>();
	private StringBuilder mText = new StringBuilder();

	public static class LocationBean {
		/**
		 * Characters can arrive in several calls for one text node, so they are appended rather
		 * than assigned.
		 */
		private String name;

		public LocationBean(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	public List<LocationBean> getList() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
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
		if ("name".equals(qName)) {
			// The text is trimmed, and an empty name element still adds a bean whose name is the
			// empty string.
			mList.add(new LocationBean(mText.toString().trim()));
		}
		mText.setLength(0);
	}
}
