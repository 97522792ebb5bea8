/*
 * Sends the HTTP requests of site binding: get and postForHeaderandSSL run through a new
 * DefaultHttpClient from client() with per-request timeouts from getParams, while getForSSL uses
 * HttpURLConnection instead. Every method hands back the body decoded as UTF-8, so callers judge
 * errors from the body, not a status code. No client or connection outlives one call.
 */
package us.dormelia.android.share.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 绑定网站用的http请求，都返回响应的正文（不论状态码）
 */
public class MyURLUtil {
	/**
	 * 用apache的HttpClient发GET，https握手失败时抛出SSLException
	 */
	public static String get(String url, int connTimeout, int soTimeout)
			throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setParams(getParams(connTimeout, soTimeout));
		HttpResponse response = client().execute(httpGet);
		// UTF-8 is only the fallback; a charset declared by the response takes precedence.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * 用系统的HttpsURLConnection发GET，作为HttpClient的https不可用时的另一途径
	 */
	public static String getForSSL(String url, int connTimeout, int soTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(soTimeout);
		try {
			// getResponseCode sends the request; for 400 and above getInputStream would throw, so
			// the error stream is read to still return the body.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return "";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including read failures, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * 发POST，headers不为null时加到请求上
	 */
	public static String postForHeaderandSSL(HttpPost post, int connTimeout,
			int soTimeout, Header[] headers) throws ClientProtocolException,
			IOException {
		post.setParams(getParams(connTimeout, soTimeout));
		if (headers != null) {
			for (Header header : headers) {
				post.addHeader(header);
			}
		}
		HttpResponse response = client().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * https goes through the system's SSLSocketFactory by its socket-factory interface, the one both
	 * the platform's and the library's SSLSocketFactory have
	 */
	private static DefaultHttpClient client() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Registering "https" replaces that scheme in this fresh client's own registry, with port
		// 443 as its default.
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return client;
	}

	private static HttpParams getParams(int connTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		// Both in milliseconds; 0 means wait without limit.
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return params;
	}
}
