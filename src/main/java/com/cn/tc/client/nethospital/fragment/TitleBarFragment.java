/*
 * Gives every subclass the same title bar. After the view is created, it looks up title_bar, sends
 * clicks on the left and right buttons to the two abstract handlers, sets the title from
 * getTitleText and lets the subclass adjust both buttons. Layouts without a title_bar view skip
 * all of this.
 */
package com.cn.tc.client.nethospital.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

/**
 * 公共Fragment，包含标题栏，保证标题栏统一
 *
 */
public abstract class TitleBarFragment extends Fragment implements View.OnClickListener{
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initTitleBar(view);
	}
	
	protected void initTitleBar(View view){
		View titlebar = view.findViewById(R.id.title_bar);
		if (titlebar != null) {
			ImageView btnLeft = (ImageView) titlebar.findViewById(R.id.title_btn_left);
			ImageView btnRight = (ImageView) titlebar.findViewById(R.id.title_btn_right);
			btnLeft.setOnClickListener(this);
			btnRight.setOnClickListener(this);
			
			TextView tvTitle = (TextView) titlebar.findViewById(R.id.title_text);
			tvTitle.setText(getTitleText());
			// Runs after the click listeners are attached, so a subclass that hides a button
			// leaves its listener in place.
			initTitleBtn(btnLeft, btnRight);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn_left:
			onClickTitleLeft();
			break;
		case R.id.title_btn_right:
			onClickTitleRight();
			break;
		}
	}
	
	/**
	 * 点击左键
	 */
	protected abstract void onClickTitleLeft();
	
	/**
	 * 点击右键
	 */
	protected abstract void onClickTitleRight();
	
	/**
	 * 获取标题栏文本
	 */
	protected abstract String getTitleText();
	
	/**
	 * 初始化titlebar的左键和右键
	 */
	protected abstract void initTitleBtn(ImageView btnLeft, ImageView btnRight);
}
