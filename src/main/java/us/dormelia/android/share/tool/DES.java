/*
 * Encrypts text with the key held in the static SETKEY, which must be set before encode runs: a
 * null SETKEY fails at getBytes, and a key under 8 UTF-8 bytes makes DESKeySpec throw.
 */
package us.dormelia.android.share.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密：DES/ECB/PKCS5Padding，密钥为SETKEY的UTF-8字节的前8个，结果为不换行的Base64
 */
public class DES {
	/** 加密的密钥，由ServiceNet从配置的setkey设置 */
	public static String SETKEY;

	/**
	 * A new key and Cipher are built on every call, so calls share no cipher state.
	 */
	public static String encode(String str) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(SETKEY.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}
}
