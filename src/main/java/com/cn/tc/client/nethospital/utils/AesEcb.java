/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding, using the caller's key string as
 * raw key bytes, and returns Base64 text.
 */
package com.cn.tc.client.nethospital.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥由调用方给出（16/24/32 字节），输出 Base64 文本。
 */
public class AesEcb {

	public static String Encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 byte length must be 16, 24 or 32, otherwise init throws. Multi-byte
		// characters count several bytes each.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
		// NO_WRAP leaves out line breaks, so the result is one continuous line.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
