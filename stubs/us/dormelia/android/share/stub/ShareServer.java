/*
 * Stand-in for the maker's share server, which can't be had. It serves on 127.0.0.1 only:
 * - HTTP at the port of geturl/saveurl in assets/sharesetting.properties: geturl (form RENBENIX_FLAG
 *   and ECG) answers the XML GetUrlSax reads with the socket address (socketaddress of the same
 *   file) and the server fields; saveurl (the bound user) answers {"stat":"ok"}.
 * - HTTP on port 80 the getlocation.xml of the host ServiceNet names (the run maps that host to
 *   127.0.0.1): the places of its table within 50 km of the lat and lon asked, nearest first, at
 *   most limit, as the XML GetLocationSax reads.
 * - The socket server at socketaddress, speaking MySocket's framing: registerimei (the user's id
 *   for the imei), upload (keeps the picture, answers its picid), uploadandpost (the post for a
 *   kept picture, UploadSax XML) and share (decrypts the tokens of CNCMD with the DES key setkey
 *   and answers ShareSax XML with one status per site; a site fails with its error code for a
 *   token in refused).
 * It keeps what it receives (picture, text, tokens) for a run to read. The port-80 server is
 * http80: another stand-in answering plain http on this machine adds its paths to it.
 */
package us.dormelia.android.share.stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import us.dormelia.android.share.bind.Bind.WebSite;

public class ShareServer implements HttpHandler {
	/** the place table of getlocation: name, latitude, longitude */
	private static final Object[][] PLACES = {
			{ "People's Square, Shanghai", 31.2317, 121.4726 },
			{ "The Bund, Shanghai", 31.2400, 121.4900 },
			{ "Yuyuan Garden, Shanghai", 31.2272, 121.4921 },
			{ "Tiananmen Square, Beijing", 39.9055, 116.3976 },
			{ "Wangfujing, Beijing", 39.9110, 116.4100 },
			{ "West Lake, Hangzhou", 30.2460, 120.1480 } };
	private static boolean mStarted;
	private static String mSocket;
	private static String mKey;
	private static final Map<String, byte[]> mPictures = new HashMap<String, byte[]>();
	private static final Map<String, String> mUsers = new HashMap<String, String>();

	/** the last picture received, the text of the last share and its tokens (site to "token\nsecret") */
	public static volatile byte[] picture;
	public static volatile String text;
	public static volatile Map<String, String> tokens;
	/** the plain http server on 127.0.0.1:80 */
	public static HttpServer http80;
	/** tokens the sites refuse */
	public static final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());

	/** Starts the servers, once per sandbox, on the ports sharesetting.properties names. */
	public static synchronized void start(Context context) throws IOException {
		if (mStarted)
			return;
		Properties spb = new Properties();
		spb.load(context.getAssets().open("sharesetting.properties"));
		mSocket = spb.getProperty("socketaddress");
		mKey = spb.getProperty("setkey");
		ShareServer handler = new ShareServer();
		URI geturl = URI.create(spb.getProperty("geturl"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", geturl.getPort()), 0);
		http.createContext(geturl.getPath(), handler);
		http.createContext(URI.create(spb.getProperty("saveurl")).getPath(), handler);
		http.start();
		http80 = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http80.createContext("/getlocation.xml", handler);
		http80.start();
		final ServerSocket server = new ServerSocket(Integer.parseInt(mSocket.substring(mSocket.lastIndexOf(':') + 1)),
				50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread() {
			public void run() {
				try {
					while (true)
						serve(server.accept());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		mStarted = true;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		if (path.endsWith("getlocation.xml")) {
			Map<String, String> q = fields(ex.getRequestURI().getRawQuery());
			double lat = Double.parseDouble(q.get("lat"));
			double lon = Double.parseDouble(q.get("lon"));
			int limit = q.get("limit") == null ? PLACES.length : Integer.parseInt(q.get("limit"));
			Map<Double, String> near = new TreeMap<Double, String>();
			for (Object[] p : PLACES) {
				double km = distance(lat, lon, (Double) p[1], (Double) p[2]);
				if (km <= 50)
					near.put(km, (String) p[0]);
			}
			StringBuilder sb = new StringBuilder("<locations>");
			for (String name : near.values()) {
				if (limit-- <= 0)
					break;
				sb.append("<location><name>").append(name).append("</name></location>");
			}
			body = sb.append("</locations>").toString();
		} else if (path.endsWith("geturl")) {
			body = "<urls><socket>" + mSocket + "</socket><svid>1</svid>"
					+ "<ifsv_cn>127.0.0.1</ifsv_cn><ofsv_cn>127.0.0.1</ofsv_cn><ssv_cn>127.0.0.1</ssv_cn><dsv_cn>127.0.0.1</dsv_cn>"
					+ "<ifsv_us>127.0.0.1</ifsv_us><ofsv_us>127.0.0.1</ofsv_us><ssv_us>127.0.0.1</ssv_us><dsv_us>127.0.0.1</dsv_us></urls>";
		} else {
			body = "{\"stat\":\"ok\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> fields(String query) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	/** great-circle distance in km */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** One connection: requests and answers in MySocket's framing until the client closes. */
	private static void serve(final Socket s) {
		new Thread() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					while (true) {
						int count;
						try {
							count = in.readInt();
						} catch (EOFException e) {
							break;
						}
						Map<String, String> q = new HashMap<String, String>();
						byte[] file = null;
						for (int i = 0; i < count; i++) {
							String key = in.readUTF();
							byte[] value = new byte[in.readInt()];
							in.readFully(value);
							if ("FILE".equals(key))
								file = value;
							else
								q.put(key, new String(value, "UTF-8"));
						}
						Map<String, String> a = answer(q, file);
						out.writeInt(a.size());
						for (Map.Entry<String, String> e : a.entrySet()) {
							byte[] value = e.getValue().getBytes("UTF-8");
							out.writeUTF(e.getKey());
							out.writeInt(value.length);
							out.write(value);
						}
						out.flush();
					}
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static synchronized Map<String, String> answer(Map<String, String> q, byte[] file) throws Exception {
		Map<String, String> a = new LinkedHashMap<String, String>();
		String method = q.get("method");
		String message = null;
		if ("upload".equals(method)) {
			message = "p" + (mPictures.size() + 1);
			mPictures.put(message, file);
			picture = file;
		} else if ("registerimei".equals(method)) {
			message = "{\"stat\":\"ok\",\"info\":{\"imei\":\"" + q.get("imei") + "\",\"userid\":\"" + user(q.get("imei"))
					+ "\"}}";
		} else if ("uploadandpost".equals(method)) {
			if (mPictures.get(q.get("PICID")) == null)
				message = "<upload><status>fail</status><code>404</code></upload>";
			else
				message = "<upload><status>ok</status><code>0</code><picid>" + q.get("PICID") + "</picid><uid>"
						+ user(q.get("UNIQUEID")) + "</uid></upload>";
		} else if ("share".equals(method)) {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(mKey.getBytes("UTF-8"))));
			String cmd = new String(cipher.doFinal(Base64.getDecoder().decode(q.get("CNCMD"))), "UTF-8");
			Map<String, String> got = new LinkedHashMap<String, String>();
			StringBuilder sites = new StringBuilder();
			boolean any = false;
			for (String site : cmd.split("\r\n")) {
				String name = site.substring(0, site.indexOf(':'));
				String token = site.substring(site.indexOf(':') + 1);
				got.put(name, token);
				boolean ok = !refused.contains(token.substring(0, token.indexOf('\n')));
				any |= ok;
				sites.append("<site><name>").append(name).append("</name><status>").append(ok ? "ok" : "fail")
						.append("</status><msg>").append(ok ? "" : WebSite.valueOf(name).getErrorCode())
						.append("</msg></site>");
			}
			picture = mPictures.get(q.get("PICID"));
			text = q.get("DESC");
			tokens = got;
			message = "<share><status>" + (any ? "ok" : "fail") + "</status>" + sites + "</share>";
		}
		a.put("status", message == null ? "fail" : "ok");
		if (message != null)
			a.put("message", message);
		return a;
	}

	/** the server's user id of an imei, given on first sight */
	private static String user(String imei) {
		if (mUsers.get(imei) == null)
			mUsers.put(imei, String.valueOf(1000 + mUsers.size()));
		return mUsers.get(imei);
	}
}
