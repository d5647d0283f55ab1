/*
 * Screen shown when treatment has ended. Its consult button opens ChatActivity with the contact
 * id, avatar path and name read from preferences. The title bar shows only the back button, which
 * closes the screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.utils.SharedPref;

public class TreatEndActivity extends TitleBarActivity{
	private Button consult_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treat_end_activity);
		initView();
	}
	
	private void initView() {
		consult_btn = (Button) findViewById(R.id.btn_consult);
		consult_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// super routes title-bar clicks first; the consult button's id falls through to the
		// switch.
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_consult:
			goChatActivity();
			break;
		}
	}
	
	private void goChatActivity(){
		 Intent intent =new Intent(this,ChatActivity.class); 
		 // Each value falls back to an empty string when its preference key is missing, and is
		 // passed under the extra keys "called_people", "avatar_path" and "name".
		 intent.putExtra("called_people", SharedPref.getInstance(this).getSharePrefString("ENT_GLOBAL__ID",""));
		 intent.putExtra("avatar_path", SharedPref.getInstance(this).getSharePrefString("ENT_AVATAR",""));
		 intent.putExtra("name", SharedPref.getInstance(this).getSharePrefString("ENT_USER_NAME",""));
		 startActivity(intent);
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}
	@Override
	protected void onClickTitleTextRight() {
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.treatment_end);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
