/*
 * Static helpers with no shared state: a connectivity check, SAX parsing of server replies into a
 * caller's handler, and the current time in seconds.
 */
package us.dormelia.android.share.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToolUtil {
	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no default network, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 用handler解析服务器返回的xml，解析失败视为返回有误，抛出IOException
	 */
	public static void getResult(DefaultHandler handler, String xml) throws IOException {
		try {
			// The handler gathers the parsed data as the parse runs; nothing is returned. Wrapping
			// both parser exceptions lets callers catch only IOException.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (SAXException e) {
			throw new IOException("xml解析失败：" + e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException("xml解析失败：" + e.getMessage());
		}
	}

	/**
	 * 当前时间，单位秒。用于与token的有效时长比较，取本机时钟
	 */
	public static long getTimeForBaidu() {
		// Integer division drops the milliseconds: 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}
}
