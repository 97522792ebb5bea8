/*
 * Builds OAuth 1.0 parameter strings signed with HMAC-SHA1. getOauthUrl copies the caller's
 * parameters and adds the oauth fields. It sorts the pairs and joins them as encoded name=value
 * pairs, then signs METHOD&url&pairs with the key consumerSecret&tokenSecret. Finally it appends
 * oauth_signature to the caller's buffer, which callers use as a form body, a query string, or,
 * after decoding, multipart fields.
 */
package us.dormelia.android.share.bind.qq;

import android.util.Base64;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 HMAC-SHA1签名
 */
public class OAuth {
	private Random mRandom = new Random();

	/**
	 * 把parameters与oauth参数排序后签名，签好的参数串（含oauth_signature）写入queryString。
	 * token、tokenSecret、verifier、callback为null时不加，callback为"null"表示带外（pin码）方式。
	 */
	public void getOauthUrl(String url, String httpMethod, String consumerKey,
			String consumerSecret, String token, String tokenSecret,
			String verifier, String callback, List<QParameter> parameters,
			StringBuffer queryString) throws IOException {
		// Copied so that adding the oauth fields leaves the caller's list unchanged.
		List<QParameter> params = new ArrayList<QParameter>(parameters);
		params.add(new QParameter("oauth_consumer_key", consumerKey));
		params.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
		params.add(new QParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		// The nonce lies between 123400 and 9999998: nextInt gives 0 to 9876598, and 123400 is
		// added.
		params.add(new QParameter("oauth_nonce", String.valueOf(mRandom.nextInt(9876599) + 123400)));
		params.add(new QParameter("oauth_version", "1.0"));
		if (token != null)
			params.add(new QParameter("oauth_token", token));
		if (verifier != null)
			params.add(new QParameter("oauth_verifier", verifier));
		if (callback != null)
			params.add(new QParameter("oauth_callback", callback));
		// The base string needs the pairs in a fixed order, and that order comes from QParameter's
		// compareTo.
		Collections.sort(params);
		StringBuilder normalized = new StringBuilder();
		for (QParameter param : params) {
			if (normalized.length() != 0)
				normalized.append("&");
			normalized.append(encode(param.mName)).append("=").append(encode(param.mValue));
		}
		String base = httpMethod.toUpperCase() + "&" + encode(url) + "&" + encode(normalized.toString());
		// With no token secret the key ends in a bare &; for example, consumer secret s gives the
		// key "s&".
		String key = encode(consumerSecret) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
		byte[] signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			signature = mac.doFinal(base.getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
			throw new IOException("签名失败：" + e.getMessage());
		}
		// Appends to the buffer without clearing it, so callers pass an empty one.
		queryString.append(normalized).append("&oauth_signature=")
				.append(encode(Base64.encodeToString(signature, Base64.NO_WRAP)));
	}

	/** RFC 3986的百分号编码 */
	private static String encode(String value) throws IOException {
		// URLEncoder produces form encoding, so the replacements turn + into %20, * into %2A and
		// %7E back into ~. For example, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
				.replace("*", "%2A").replace("%7E", "~");
	}
}
