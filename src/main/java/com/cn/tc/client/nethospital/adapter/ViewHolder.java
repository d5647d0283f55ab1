/*
 * Package-private holder keeping one ImageView reference for an icon.
 */
package com.cn.tc.client.nethospital.adapter;

import android.widget.ImageView;

class ViewHolder {
	 	 //显示图片的ImageView
	 ImageView icon;
}
