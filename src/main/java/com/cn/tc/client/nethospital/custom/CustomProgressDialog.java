/*
 * Loading dialog that can only be built through createDialog, which shows it at once; the caller
 * keeps the returned dialog and dismisses it.
 */
package com.cn.tc.client.nethospital.custom;

import android.app.Dialog;
import android.content.Context;

import com.cn.tc.client.nethospital.R;

/**
 * 加载中对话框：createDialog 创建并立即显示，加载完由调用者 dismiss。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.like_toast_dialog_style);
		setContentView(R.layout.custom_progress_dialog);
		// Touches outside do not close it; the back key is left at the Dialog default.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
