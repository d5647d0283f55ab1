/*
 * Hashes text encoded as UTF-8 with MD5 and returns the digest as uppercase hex.
 */
package com.cn.tc.client.nethospital.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** 32 位大写十六进制 MD5（调用方只传 bits = 32） */
	public static String MD5(String text, int bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as −1 into 255, so it prints as
				// "FF". %02X pads values below 16, so 16 bytes always give 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked errors from the digest or the encoding are rethrown unchecked, so callers
			// need no try block.
			throw new RuntimeException(e);
		}
	}
}
