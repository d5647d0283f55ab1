/*
 * Reads every line from the reader and cuts each one into rows of at most WordInRow chars. The
 * rows go into a fixed array of 1024 slots, and the row count is recorded as heigt. The stream and
 * the reader are closed once the end is reached.
 */
package com.cn.tc.client.nethospital.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TextProperty {
	private String context[];
	private int heigt;
	
	public TextProperty(int WordInRow, InputStreamReader is) throws Exception {// 构造方法
		context = new String[1024];
		int line_num = 0;// 用来控制行数
		BufferedReader reader = new BufferedReader(is);
		while (true) {
			String line = reader.readLine();// 读出每一行
			if (line == null)
				break;// 读到null就退出
			// Example: a line of 10 chars with WordInRow 4 becomes rows of 4, 4 and 2 chars.
			if (line.length() > WordInRow) {
				int k = 0;
				while (k + WordInRow <= line.length()) {
					context[line_num] = line.substring(k, k + WordInRow);// 每次读一行，每一行读WordInRow个字
					k = k + WordInRow;
					line_num++;
				}
				context[line_num] = line.substring(k, line.length());// 把剩下的字读出，放入context[line_num++]
				line_num++;
			} else {
				context[line_num++] = line;// 把这句不足WordInRow个字的句子放入context[line_num++]
			}
		}
		this.heigt = line_num;// 记录字符串行数
		is.close();
		reader.close();
	}

	public int getHeigt() {
		return heigt;
	}

	public String[] getContext() {
		return context;
	}
	
}
