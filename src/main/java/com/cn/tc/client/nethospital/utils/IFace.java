/*
 * Emoji lookup table: index i of mFaceImage is the drawable for the text tag at index i of
 * mFaceImageStr. Both arrays must keep the same length and order.
 */
package com.cn.tc.client.nethospital.utils;

import com.cn.tc.client.nethospital.R;

/**
 * 聊天表情表：mFaceImage 的图片与 mFaceImageStr 的文字一一对应。
 */
public interface IFace {

	/**
	 * Interface fields are implicitly public static final, so this array is shared and its
	 * contents are mutable.
	 */
	int[] mFaceImage = { R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
			R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
			R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12 };

	String[] mFaceImageStr = { "[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]",
			"[调皮]", "[再见]", "[点赞]", "[握手]", "[爱心]", "[玫瑰]" };
}
