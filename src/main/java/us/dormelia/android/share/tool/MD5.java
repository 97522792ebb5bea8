/*
 * Hashes a string followed by a key with MessageDigest and writes the digest as lowercase hex.
 */
package us.dormelia.android.share.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {
	/**
	 * str后接key的UTF-8字节的MD5，32位小写十六进制
	 */
	public static String RenbenixMD5(String str, String key)
			throws UnsupportedEncodingException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm on Java platforms, so this only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest((str + key).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff maps the signed byte to 0..255, so -1 prints as "ff"; %02x pads, so 10
			// prints "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
