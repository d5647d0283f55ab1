/*
 * Base class for screens with the shared title bar. On each onStart it finds the bar in the
 * content view and attaches this activity as the click listener for its three controls. It then
 * sets the title from getTitleText and lets the subclass set visibility in initTitleBtn. onClick
 * routes those controls to three abstract handlers. Subclasses that listen for their own views
 * override onClick, call super first, then switch on their own ids.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

public abstract class TitleBarActivity extends BaseActivity implements View.OnClickListener{
	public ImageView btnLeft;
	public ImageView btnRight;
	public TextView txtRight;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart, after a subclass's onCreate has called setContentView, so the bar can
		// be found. It runs again on every restart and sets the listeners and title again.
		initTitleBar();
	}
	
	protected void initTitleBar() {
		View titlebar = findViewById(R.id.title_bar);
		// In a layout without the title bar the setup is skipped, the three fields stay null, and
		// getRightBtn returns null.
		if (titlebar != null) {
			btnLeft = (ImageView) titlebar.findViewById(R.id.title_btn_left);
			btnRight = (ImageView) titlebar.findViewById(R.id.title_btn_right);
			txtRight = (TextView) titlebar.findViewById(R.id.title_text_right);
			btnLeft.setOnClickListener(this);
			btnRight.setOnClickListener(this);
			txtRight.setOnClickListener(this);
			TextView tvTitle = (TextView)titlebar.findViewById(R.id.title_text);
			tvTitle.setText(getTitleText());
			
			initTitleBtn(btnLeft, btnRight, txtRight);
		}
	}
	
	protected abstract String getTitleText();
	protected abstract void initTitleBtn(ImageView left, ImageView right, TextView txtRight);
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			onClickTitleLeft();
			break;
			
		case R.id.title_text_right:
			onClickTitleTextRight();
			break;
			
		case R.id.title_btn_right:
			onClickTitleRight();
			break;

		// Other ids are ignored here so that subclass onClick overrides can handle them after
		// calling super.
		default:
			break;
		}
	}
	
	protected abstract void onClickTitleLeft();
	protected abstract void onClickTitleRight();
	protected abstract void onClickTitleTextRight();
	
	public ImageView getRightBtn() {
		return btnRight;
	}

}
