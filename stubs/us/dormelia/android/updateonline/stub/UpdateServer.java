/*
 * Stand-in for the maker's update server (the "updateurl" of assets/update.properties), which
 * can't be had. It answers the GET of us.dormelia.android.updateonline.util.ServiceUtil
 * (code, VersionId, LanguageSimple, channelSimple, IMEI) with the JSON UpdateManager reads:
 * {"Msg":"ok","Feature":..,"BugFix":..,"url":..} when the asked VersionId is older than the
 * version it serves, else {"Msg":"newest"}. Runs on 127.0.0.1 only, on the port of updateurl.
 */
package us.dormelia.android.updateonline.stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.updateonline.util.PropertiesUtil;

public class UpdateServer implements HttpHandler {
	private static HttpServer mServer;
	/** the version served: its versionCode, new features, fixed bugs and download address */
	private static int mVersionCode;
	private static String mFeatures;
	private static String mFixes;
	private static String mUrl;

	/**
	 * Serves the given version from now on; the first call starts the server (once per JVM) on
	 * the port of updateurl in the app's update.properties.
	 */
	public static synchronized void start(Context context, int versionCode, String features, String fixes,
			String url) throws IOException {
		mVersionCode = versionCode;
		mFeatures = features;
		mFixes = fixes;
		mUrl = url;
		if (mServer != null)
			return;
		final URI u = URI.create(PropertiesUtil.getPropertiesBean(context).getUpdateUrl());
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", u.getPort()), 0);
		mServer.createContext(u.getPath(), new UpdateServer());
		mServer.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		final Map<String, String> q = new HashMap<String, String>();
		final String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				final int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		final JSONObject json = new JSONObject();
		try {
			synchronized (UpdateServer.class) {
				if (Integer.parseInt(q.get("VersionId")) < mVersionCode) {
					json.put("Msg", "ok");
					json.put("Feature", mFeatures);
					json.put("BugFix", mFixes);
					json.put("url", mUrl);
				} else {
					json.put("Msg", "newest");
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		final byte[] body = json.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		final OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
