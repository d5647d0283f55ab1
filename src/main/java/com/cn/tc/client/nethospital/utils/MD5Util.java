package com.cn.tc.client.nethospital.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 十六进制 MD5：bits 为 32 时是完整摘要，16 时取中间 16 位
	 */
	public static String MD5(String text, int bits) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return bits == 16 ? sb.substring(8, 24) : sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
