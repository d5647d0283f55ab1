/*
 * Static settings shared by the app: server host, chat server address, interface version and the
 * external-storage folders for pictures, saved images and voice files. The fields are not final
 * and can be changed at runtime.
 */
package com.cn.tc.client.nethospital.utils;

import android.os.Environment;

/**
 * 服务器地址、接口版本和SD卡目录。服务器地址在运行时可切换（InitActivity、LoginActivity）。
 */
public class Configuration {

	public static String HTTP_HOST = "http://mobileapi.nethospital.example/";

	public static String XMPP_SERVER = "203.0.113.10";

	public static String HTTP_VERSION = "1.0";

	/**
	 * Computed once when the class loads. The directory fields below are built from it, so
	 * changing ROOT later does not update them.
	 */
	private static String ROOT = Environment.getExternalStorageDirectory().getPath() + "/nethospital";

	/** 拍照、头像目录 */
	public static String pic_dir = ROOT + "/pic/";

	/** 保存图片目录，使用时再拼 "/文件名" */
	public static String SAVE_PIC_PATH = ROOT + "/save";

	/** 语音(.amr)目录 */
	public static String SAVE_VOICE_PATH = ROOT + "/voice/";
}
