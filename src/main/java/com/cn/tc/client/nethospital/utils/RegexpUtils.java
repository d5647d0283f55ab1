/*
 * Regex checks for password strength and for Chinese characters.
 */
package com.cn.tc.client.nethospital.utils;

import java.util.regex.Pattern;

public class RegexpUtils {

	/** 数字、字母、符号 !@#$%^&, 中至少两种（与修改密码页相同），长度 6-16 */
	private static final String PASSWORD = "^((?=.*?\\d)(?=.*?[A-Za-z])|(?=.*?\\d)(?=.*?[!@#$%^&,])|(?=.*?[A-Za-z])(?=.*?[!@#$%^&,]))[\\dA-Za-z!@#$%^&,]{6,16}$";

	private static final Pattern HANZI = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** 是否含有汉字 */
	public static boolean isHanZi(String value) {
		// find() succeeds if any single character lies in the basic CJK range, so "abc中" is true
		// and "" or null is false.
		return value != null && HANZI.matcher(value).find();
	}

	public static boolean isPasswordValid(String password) {
		// matches() must cover the whole string. "abc123" passes (letters and digits), "abcdef"
		// fails (letters only), and "abc 123" fails because a space is not in the allowed set.
		return password.matches(PASSWORD);
	}
}
