/*
 * Stand-in for the sign-in servers of the share sites, which can't be had here:
 * - Renren, https://graph.renren.com (OAuth 2.0): /oauth/authorize approves the stand-in user and
 *   redirects to redirect_uri with a code; /oauth/token trades that code (once) or a refresh token
 *   (once) for an access token, a refresh token and the user; /renren_api/session_key gives the
 *   session key and secret of an access token.
 * - Tencent Weibo, https://open.t.qq.com (OAuth 1.0, out of band): /cgi-bin/request_token,
 *   /cgi-bin/authorize (a page showing the pin as oauth_verifier), /cgi-bin/access_token,
 *   /api/user/info and /api/friends/add.
 * - Sina Weibo, api.t.sina.com.cn: the xAuth token request at the app's sinarequest, which checks
 *   the account name and password, then http /users/show.json and /friendships/create.json.
 * It remembers every code and token it issued and refuses others; OAuth 1.0 requests must carry an
 * HMAC-SHA1 signature made with the app's key and secret (assets/sharesetting.properties) and the
 * token's secret. The app reaches it through the run configuration (pom.xml): the hosts file
 * stubs/hosts maps these hosts to 127.0.0.1, and the trust store stubs/signin.p12 holds the
 * self-signed certificate (with its key) that it serves on 127.0.0.1:443. Plain http is answered
 * on 127.0.0.1:80 by ShareServer's server there, to which it adds its paths.
 */
package us.dormelia.android.share.stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.dormelia.android.share.bean.SharePropertiesBean;
import us.dormelia.android.share.util.SharePropertiesUtil;

public class SignInServer implements HttpHandler {
	private static final String RENREN = "https://graph.renren.com";
	private static final String QQ = "https://open.t.qq.com";
	private static final String SINA = "http://api.t.sina.com.cn";
	/** the stand-in user's id on Renren and on Sina (Tencent Weibo names users by name) */
	private static final String RENREN_ID = "200011";
	private static final String SINA_ID = "1700022";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static boolean mStarted;
	private static SharePropertiesBean mKeys;
	/** the stand-in user: nickname and Sina account name, and Sina password */
	private static String mName, mPassword;
	/** what was issued, by kind and value ("code:..", "token:qq:.."), to what it stands for (a secret, a redirect, a pin) */
	private static final Map<String, String> mIssued = new HashMap<String, String>();
	/** follows asked, as "site:followed" */
	private static final List<String> mFollows = new ArrayList<String>();

	/**
	 * Serves the user named name (password for Sina) from now on; the first call starts the
	 * servers, once per JVM.
	 */
	public static synchronized void start(Context context, String name, String password) throws IOException,
			GeneralSecurityException {
		mName = name;
		mPassword = password;
		if (mStarted)
			return;
		mKeys = SharePropertiesUtil.getInstance(context);
		final char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		final InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		ks.load(in, pass);
		in.close();
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", new SignInServer());
		https.start();
		ShareServer.start(context);
		ShareServer.http80.createContext("/users/show.json", new SignInServer());
		ShareServer.http80.createContext("/friendships/create.json", new SignInServer());
		mStarted = true;
	}

	/** the follows asked so far, as "site:followed" */
	public static synchronized List<String> follows() {
		return new ArrayList<String>(mFollows);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		final String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		final String url = (ex instanceof HttpsExchange ? "https://" : "http://") + host + ex.getRequestURI().getPath();
		final List<String[]> params = parse(ex.getRequestURI().getRawQuery());
		params.addAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
		final Map<String, String> q = new HashMap<String, String>();
		for (String[] p : params)
			q.put(p[0], p[1]);
		String type = "application/json";
		String body;
		int status = 200;
		try {
			synchronized (SignInServer.class) {
				if (url.equals(RENREN + "/oauth/authorize")) {
					if (!mKeys.getRenrenkey().equals(q.get("client_id")) || !"code".equals(q.get("response_type"))
							|| q.get("redirect_uri") == null) {
						status = 400;
						body = "{\"error\":\"invalid_client\"}";
					} else {
						ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code="
								+ issue("code", q.get("redirect_uri")));
						status = 302;
						body = "";
					}
				} else if (url.equals(RENREN + "/oauth/token")) {
					final String grant = q.get("grant_type");
					boolean ok = mKeys.getRenrenkey().equals(q.get("client_id"))
							&& mKeys.getRenrensecret().equals(q.get("client_secret"));
					if ("authorization_code".equals(grant))
						ok &= String.valueOf(q.get("redirect_uri")).equals(mIssued.remove("code:" + q.get("code")));
					else
						ok &= "refresh_token".equals(grant) && mIssued.remove("refresh:" + q.get("refresh_token")) != null;
					if (ok) {
						final JSONObject user = new JSONObject().put("id", RENREN_ID).put("name", mName)
								.put("avatar", new JSONArray().put(new JSONObject().put("type", "avatar")
										.put("url", RENREN + "/avatar/" + RENREN_ID + ".jpg")));
						body = new JSONObject().put("access_token", issue("access", ""))
								.put("refresh_token", issue("refresh", "")).put("expires_in", 2592000)
								.put("user", user).toString();
					} else {
						status = 400;
						body = "{\"error\":\"invalid_grant\"}";
					}
				} else if (url.equals(RENREN + "/renren_api/session_key")) {
					if (mIssued.containsKey("access:" + q.get("oauth_token"))) {
						final String secret = random();
						body = new JSONObject().put("renren_token", new JSONObject()
								.put("session_key", issue("token:renren", secret)).put("session_secret", secret)
								.put("expires_in", 2592000)).put("user", new JSONObject().put("id", RENREN_ID)).toString();
					} else {
						status = 401;
						body = "{\"error\":\"invalid_token\"}";
					}
				} else if (url.equals(QQ + "/cgi-bin/request_token")) {
					type = "text/plain";
					if (signed(ex, url, params, mKeys.getQqkey(), mKeys.getQqsecret(), "")) {
						final String secret = random();
						body = "oauth_token=" + issue("request", secret) + "&oauth_token_secret=" + secret
								+ "&oauth_callback_confirmed=true";
					} else {
						status = 401;
						body = "errcode=signature_invalid";
					}
				} else if (url.equals(QQ + "/cgi-bin/authorize")) {
					type = "text/html; charset=utf-8";
					if (mIssued.containsKey("request:" + q.get("oauth_token"))) {
						final String pin = String.valueOf(100000 + RANDOM.nextInt(900000));
						mIssued.put("pin:" + q.get("oauth_token"), pin);
						body = "<html><body><p>" + mName + " allows the app on Tencent Weibo.</p><p>oauth_verifier: "
								+ pin + "</p></body></html>";
					} else {
						status = 400;
						body = "<html><body>The request has expired.</body></html>";
					}
				} else if (url.equals(QQ + "/cgi-bin/access_token")) {
					type = "text/plain";
					final String token = q.get("oauth_token");
					final String secret = mIssued.get("request:" + token);
					if (secret != null && q.get("oauth_verifier") != null
							&& q.get("oauth_verifier").equals(mIssued.get("pin:" + token))
							&& signed(ex, url, params, mKeys.getQqkey(), mKeys.getQqsecret(), secret)) {
						mIssued.remove("request:" + token);
						mIssued.remove("pin:" + token);
						final String access = random();
						body = "oauth_token=" + issue("token:qq", access) + "&oauth_token_secret=" + access + "&name=" + mName;
					} else {
						status = 401;
						body = "errcode=verifier_invalid";
					}
				} else if (url.equals(QQ + "/api/user/info")) {
					if (signedWithToken(ex, url, params, "qq", mKeys.getQqkey(), mKeys.getQqsecret()))
						body = new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject()
								.put("name", mName).put("nick", mName).put("head", QQ + "/head/" + mName)).toString();
					else
						body = "{\"ret\":3,\"msg\":\"check sign error\",\"data\":null}";
				} else if (url.equals(QQ + "/api/friends/add")) {
					body = follow(signedWithToken(ex, url, params, "qq", mKeys.getQqkey(), mKeys.getQqsecret()),
							"qq:" + q.get("name"));
				} else if (url.equals(mKeys.getSinarequest())) {
					type = "text/plain";
					if (signed(ex, url, params, mKeys.getSinakey(), mKeys.getSinasecret(), "")
							&& "client_auth".equals(q.get("x_auth_mode")) && mName.equals(q.get("x_auth_username"))
							&& mPassword.equals(q.get("x_auth_password"))) {
						final String secret = random();
						body = "oauth_token=" + issue("token:sina", secret) + "&oauth_token_secret=" + secret + "&user_id="
								+ SINA_ID;
					} else {
						status = 403;
						body = "error=40302:wrong name or password";
					}
				} else if (url.equals(SINA + "/users/show.json")) {
					if (signedWithToken(ex, url, params, "sina", mKeys.getSinakey(), mKeys.getSinasecret())
							&& SINA_ID.equals(q.get("user_id")))
						body = new JSONObject().put("id", SINA_ID).put("screen_name", mName)
								.put("profile_image_url", SINA + "/" + SINA_ID + "/50.jpg").toString();
					else {
						status = 401;
						body = "{\"error_code\":401,\"error\":\"40107:token rejected\"}";
					}
				} else if (url.equals(SINA + "/friendships/create.json")) {
					body = follow(signedWithToken(ex, url, params, "sina", mKeys.getSinakey(), mKeys.getSinasecret()),
							"sina:" + q.get("user_id"));
				} else {
					status = 404;
					body = "{\"error\":\"not found\"}";
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		final byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		final OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** records the follow when the request was signed with an issued token */
	private static String follow(boolean signed, String follow) {
		if (!signed)
			return "{\"ret\":3,\"error\":\"check sign error\"}";
		mFollows.add(follow);
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	private static String issue(String kind, String value) {
		final String key = random();
		mIssued.put(kind + ":" + key, value);
		return key;
	}

	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	/** signed with the consumer's secret and the secret of the issued access token the request names */
	private static boolean signedWithToken(HttpExchange ex, String url, List<String[]> params, String site, String key,
			String secret) throws IOException {
		String token = null;
		for (String[] p : params)
			if (p[0].equals("oauth_token"))
				token = p[1];
		final String tokenSecret = mIssued.get("token:" + site + ":" + token);
		return tokenSecret != null && signed(ex, url, params, key, secret, tokenSecret);
	}

	/** checks the OAuth 1.0 HMAC-SHA1 signature of the request (parameters from the query and the form body) */
	private static boolean signed(HttpExchange ex, String url, List<String[]> params, String key, String secret,
			String tokenSecret) throws IOException {
		String signature = null, consumer = null;
		final List<String[]> sorted = new ArrayList<String[]>();
		for (String[] p : params) {
			if (p[0].equals("oauth_signature"))
				signature = p[1];
			else
				sorted.add(new String[] { encode(p[0]), encode(p[1]) });
			if (p[0].equals("oauth_consumer_key"))
				consumer = p[1];
		}
		if (signature == null || !key.equals(consumer))
			return false;
		Collections.sort(sorted, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				final int i = a[0].compareTo(b[0]);
				return i != 0 ? i : a[1].compareTo(b[1]);
			}
		});
		final StringBuilder normalized = new StringBuilder();
		for (String[] p : sorted)
			normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append("=").append(p[1]);
		final String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
		try {
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(secret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			return java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(signature);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static List<String[]> parse(String form) throws IOException {
		final List<String[]> list = new ArrayList<String[]>();
		if (form != null && form.length() > 0)
			for (String kv : form.split("&")) {
				final int i = kv.indexOf('=');
				if (i > 0)
					list.add(new String[] { URLDecoder.decode(kv.substring(0, i), "UTF-8"),
							URLDecoder.decode(kv.substring(i + 1), "UTF-8") });
			}
		return list;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
