/*
 * Encrypts and decrypts short strings with AES in CBC mode. The key is derived on each call from
 * the MD5 of KEY_SEED, and each encryption uses a fresh random IV that travels at the front of the
 * output. decode only accepts text produced by encode.
 */
package cn.eldario.sz.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @info: 本地保存的敏感信息(如Wi-Fi密码)的加解密
 * 
 *        AES/CBC 加密，结果为 Base64(16字节随机IV + 密文)
 */
public class EncryptionUtil {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";
	private static final int IV_LENGTH = 16;

	/** 密钥由这个字符串的MD5得到(16字节) */
	private static final String KEY_SEED = "cn.eldario.sz.wifi_setting";

	/**
	 * 加密
	 * 
	 * @param plain
	 *            明文
	 * @return Base64文本
	 * @throws Exception
	 */
	public static String encode(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on each call makes equal plaintexts encrypt to different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(CHARSET));
		// For example, 5 bytes of UTF-8 pad to one 16-byte block, so the result is 32 bytes and
		// Base64 turns it into 44 characters.
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * 
	 * @param encoded
	 *            encode 的结果
	 * @return 明文
	 * @throws Exception
	 *             不是 encode 的结果时
	 */
	public static String decode(String encoded) throws Exception {
		byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
		// Rejects anything that has no bytes after the IV.
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("encoded text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, CHARSET);
	}

	private static SecretKeySpec getKey() throws Exception {
		// MD5 yields 16 bytes, so this is a 128-bit AES key.
		byte[] key = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes(CHARSET));
		return new SecretKeySpec(key, ALGORITHM);
	}
}
