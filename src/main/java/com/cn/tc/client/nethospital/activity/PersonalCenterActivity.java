/*
 * Shows and edits the signed-in user's profile: avatar, name, nickname, sex, mobile, birthday and
 * address. refreshUI reloads every field from SharedPref on each resume, so values saved by the
 * setting screens that onClick starts show up when the user comes back. The birthday is picked on
 * a TimeWheelView popup. Dismissing that popup either restores the saved value (back key) or sends
 * a changed date through submitBirth. The avatar goes from camera or gallery to a crop activity
 * and then to a file upload. Popup buttons and server results are routed through handler, which
 * shows toasts for what 0 and runs the popup actions for the TYPE_ codes.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.TimeWheelView;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.ImageUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 個人中心Activity
 */
public class PersonalCenterActivity extends TitleBarActivity {

	private static final String TAG="PersonalCenterActivity";

	private RelativeLayout layout_head_setting;
	private RelativeLayout layout_name_setting;
	private RelativeLayout layout_nickname_setting;
	private RelativeLayout layout_sex_setting;
	private RelativeLayout layout_birth_setting;
	private RelativeLayout layout_account_setting;
	private RelativeLayout layout_address_setting;

	private ViewGroup parent_layout;
	private PopupWindow headPopwindow;

	private ImageView headImage;
	private TextView usernameText;
	private TextView nicknameText;
	private TextView sexText;
	private TextView accountTxt;
	private TextView birthTxt;

	private String avatar_url;
	private String name;
	private String nickName;
	private String sex;
	private String account;
	private String birthday;
	private String userid;

	/**
	 * Message codes that the avatar popup buttons post to handler. They share its switch with 0
	 * (toast) and POPWINDOW_HIDED, so all of these values must stay distinct.
	 */
	protected static final int TYPE_CANCEL = 1;
	protected static final int TYPE_ALBUM = 2;
	protected static final int TYPE_CAMERA = 3;

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 * PHOTO_PICKED_WITH_DATA marks the crop result, which carries the bitmap in the "data" extra.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int FLAG_CHOOSE_FROM_ALBUM = 0;
	private static final int FLAG_TAKE_PHOTO = 1;

	/**
	 * Posted 100 ms after the birthday popup closes, to clear birthpopshowing.
	 */
	private static final int POPWINDOW_HIDED	=	10;

	/**
	 * Cropped avatar bitmap. While it is non-null, refreshUI shows it instead of loading
	 * avatar_url. Every upload failure path resets it to null.
	 */
	private Bitmap photo = null;
	/**
	 * First the camera's output target, then the file holding the cropped bitmap that
	 * submitHeadimage uploads.
	 */
	private File avatar_file;
	//生日
	private PopupWindow birthPopupWindow;
	private TimeWheelView wheelviewtime;

	/**
	 * True from showWheelTimeDialog until handler processes POPWINDOW_HIDED. While true,
	 * dispatchTouchEvent swallows every touch on the activity window.
	 */
	private boolean birthpopshowing = false;
	/**
	 * Set by onKeyUp when the back key closes the birthday popup, so that onDismiss discards the
	 * wheel's value instead of submitting it.
	 */
	private boolean birthpopbackkeyup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_activity);
		// initView builds both popups here. Field values are filled later by refreshUI in
		// onResume, which runs after onCreate.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up values that the child setting activities wrote to
		// SharedPref.
		refreshUI();
	}

	private void initView() {
		parent_layout = (ViewGroup) findViewById(R.id.personcenter_main_layout);
		layout_head_setting = (RelativeLayout) findViewById(R.id.headimage_setting_layout);
		layout_name_setting = (RelativeLayout) findViewById(R.id.name_setting_layout);
		layout_nickname_setting = (RelativeLayout) findViewById(R.id.nickname_setting_layout);
		layout_account_setting = (RelativeLayout) findViewById(R.id.account_setting_layout);
		layout_birth_setting = (RelativeLayout) findViewById(R.id.birth_setting_layout);
		layout_address_setting = (RelativeLayout) findViewById(R.id.address_setting_layout);
		layout_sex_setting = (RelativeLayout) findViewById(R.id.sex_setting_layout);

		headImage = (ImageView) findViewById(R.id.headimage);
		usernameText = (TextView) findViewById(R.id.textview_name);
		nicknameText = (TextView) findViewById(R.id.textview_nickname);
		sexText = (TextView) findViewById(R.id.textview_sex);
		accountTxt = (TextView) findViewById(R.id.textview_account);
		birthTxt = (TextView) findViewById(R.id.textview_birth);

		layout_head_setting.setOnClickListener(this);
		layout_name_setting.setOnClickListener(this);
		layout_nickname_setting.setOnClickListener(this);
		layout_account_setting.setOnClickListener(this);
		layout_birth_setting.setOnClickListener(this);
		layout_address_setting.setOnClickListener(this);
		layout_sex_setting.setOnClickListener(this);
		initPopwindowDialog();
		initPopWheelView();
	}

	/**
	 * The wheel spans the years 1920 to the current year. Whatever the wheel passes to the
	 * callback is written to birthTxt.
	 */
	private void initPopWheelView(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		wheelviewtime = new TimeWheelView(this, 1920, year, new CallbackListener() {
			@Override
			public void callback(Object param) {
				birthTxt.setText(param.toString());
			}
		});
		
		// The null check means the popup is built only once, even if this method runs again.
		if (birthPopupWindow == null) {
			birthPopupWindow = new PopupWindow(wheelviewtime, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			birthPopupWindow.setBackgroundDrawable(dw);
			// Non-focusable, so key events go to the activity and the back key reaches onKeyUp,
			// which decides how the popup closes.
			birthPopupWindow.setFocusable(false);
			birthPopupWindow.setOutsideTouchable(true);
			birthPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					Utils.windowAlpha(PersonalCenterActivity.this, false);
					// The flag is cleared after a delay, so touches in the first 100 ms after
					// dismissal are still swallowed by dispatchTouchEvent.
					handler.sendEmptyMessageDelayed(POPWINDOW_HIDED, 100);
					// Back key: put the saved birthday back on the label, or "未填写" when none is
					// saved.
					if (birthpopbackkeyup) {
						birthpopbackkeyup = false;
						birthTxt.setText(birthday.isEmpty()?"未填写":birthday);
					}else {
						// Any other dismissal sends a request only when the wheel's string differs
						// from birthday. If the user reopens the wheel and closes it on the same
						// date, nothing is sent.
						String bir = wheelviewtime.getTime();
						if (!birthday.equals(bir)) {
							birthday = bir;
							submitBirth();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds the full-screen avatar source popup. Its buttons post TYPE_ codes to handler rather
	 * than acting directly.
	 */
	private void initPopwindowDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop_view = inflater.inflate(R.layout.popwindow_dialog, null, false);
		TextView btnCamera = (TextView) pop_view.findViewById(R.id.txt_take_photo);
		TextView btnAlbum = (TextView) pop_view.findViewById(R.id.txt_choose_from_album);
		TextView cancelTextView = (TextView) pop_view.findViewById(R.id.cancelTextView);
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(TYPE_CAMERA);
			}
		});
		btnAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(TYPE_ALBUM);
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(TYPE_CANCEL);
			}
		});
		headPopwindow = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT, true);
		// Focusable and outside-touchable with a background drawable, so a tap outside the content
		// or the back key dismisses it.
		headPopwindow.setFocusable(true);
		headPopwindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		headPopwindow.setBackgroundDrawable(dw);
	}

	private void showPopwindowDialog() {
		headPopwindow.showAtLocation(parent_layout, Gravity.BOTTOM, 0, 0);
	}

	//显示生日滚轮
	private void showWheelTimeDialog(){
		Utils.windowAlpha(this, true);
		// The wheel starts from the text the label currently shows.
		wheelviewtime.initPos(birthTxt.getText().toString());
		birthPopupWindow.setContentView(wheelviewtime);
		birthPopupWindow.showAtLocation(parent_layout, Gravity.BOTTOM, 0, 0);
		// Reset both flags for this showing. onDismiss reads birthpopbackkeyup to choose its
		// branch.
		birthpopshowing = true;
		birthpopbackkeyup = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key while the birthday popup is open is consumed here. Every other key
		// goes to the superclass.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK&&birthPopupWindow.isShowing()){
			birthpopbackkeyup = true;
			birthPopupWindow.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Does nothing when the window is null or already hidden.
	 */
	private void dismissPopupWindow(PopupWindow pw){
		if (pw!=null&&pw.isShowing()) {
			pw.dismiss();
		}
	}

	private void initData() {
		// "-1" is used when no user id is stored. This value goes into both update requests.
		userid = SharedPref.getInstance(this).getSharePrefString("USER_ID", "-1");
		photo = null;
	}

	private void refreshUI() {
		avatar_url = SharedPref.getInstance(this).getSharePrefString("AVATARPATH", "");
		name = SharedPref.getInstance(this).getSharePrefString("user_name", "");
		nickName = SharedPref.getInstance(this).getSharePrefString("NICKNAME", "");
		// Sex defaults to "0". refreshUI shows the female label for "0" and the male label for any
		// other value.
		sex = SharedPref.getInstance(this).getSharePrefString("SEX", "0");
		account = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		birthday = SharedPref.getInstance(this).getSharePrefString("BIRTHDAY", "");
		// A freshly cropped avatar takes priority over the stored URL until the upload succeeds or
		// photo is cleared.
		if (photo != null) {
			headImage.setImageBitmap(photo);
		} else {
			UniversalImageLoader.getInstance().displayImage(avatar_url, headImage);
		}
		usernameText.setText(name);
		nicknameText.setText(nickName);
		sexText.setText(sex.equals("0") ? getString(R.string.select_sex_female) : getString(R.string.select_sex_male));
		// The stored mobile number is passed through Utils.getSaveMobile before display.
		accountTxt.setText(Utils.getSaveMobile(account));
		birthTxt.setText(birthday.isEmpty()?"未填写":birthday);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the birthday wheel is showing, activity views get no touches. The popup is its own
		// window, so it still receives its own touches.
		return birthpopshowing?true:super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// TitleBarActivity gets the click first, then the rows below are matched.
		super.onClick(v);
		// The head and birthday rows open popups here. The other rows start separate activities,
		// whose changes appear through refreshUI on resume.
		switch (v.getId()) {
		case R.id.headimage_setting_layout:
			showPopwindowDialog();
			break;
		case R.id.nickname_setting_layout:
			Intent intent_nickname = new Intent(this, NicknameSettingActivity.class);
			startActivity(intent_nickname);
			break;
		case R.id.sex_setting_layout:
			Intent intent_sex = new Intent(this, SexSettingActivity.class);
			startActivity(intent_sex);
			break;
		case R.id.birth_setting_layout:
			showWheelTimeDialog();
			break;
		case R.id.account_setting_layout:
			Intent intent_account = new Intent(this, BindingMobileActivity.class);
			startActivity(intent_account);
			break;
		case R.id.name_setting_layout:
			Intent intent_name = new Intent(this, NameSettingActivity.class);
			startActivity(intent_name);
			break;
		case R.id.address_setting_layout:
			Intent intent_address = new Intent(this, AddressSettingActivity.class);
			startActivity(intent_address);

			break;
		default:
			break;
		}
	}

	private void submitBirth() {
		// Sends userid and birthday through HttpParams.getEditPersonal, with the other slots null
		// or "-1".
		String url = Configuration.HTTP_HOST + RequestMethod.updateinfo;
		Map<String, String> params = HttpParams.getEditPersonal(userid, null, "-1", null, null,
				birthday, null, null, null, null, null, null);
		RequestUtils.CreatePostRequest(this, url, params, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String response) {
				praseJsonBirth(response);
			}

			@Override
			public void onResponseFail(String response) {
				// On a network failure, refreshUI puts the saved birthday back on the label and in
				// the birthday field.
				refreshUI();
			}

		});
	}

	protected void praseJsonBirth(String response) {
		// A response that transtoObject cannot turn into an object is handled like a failure
		// status.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = getString(R.string.birth_modify_fail);
			handler.sendMessage(msg);
			refreshUI();
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JsonUtils.getBIZOBJ_JSONObject(jsonObj);

			// Status code 0 means success. The birthday is written to preferences only then, so a
			// later refreshUI shows the last saved value. On failure refreshUI puts that value back
			// on the label and in birthday, so picking the same date again resends it.
			if (jsonStauts.getStatus_code() == 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = getString(R.string.birth_modify_success);
				handler.sendMessage(msg);
				SharedPref.getInstance(this).putSharePrefString("BIRTHDAY", birthday);
			} else {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = getString(R.string.birth_modify_fail);
				handler.sendMessage(msg);
				refreshUI();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three request codes behave the same: a cancelled result is ignored and anything else
		// goes to pickPhoto.
		switch (requestCode) {
		case FLAG_CHOOSE_FROM_ALBUM:
			if (resultCode != RESULT_CANCELED) {
				pickPhoto(data, requestCode);
			}
			break;
		case FLAG_TAKE_PHOTO:
			if (resultCode != RESULT_CANCELED) {
				pickPhoto(data, requestCode);
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode != RESULT_CANCELED) {
				pickPhoto(data, requestCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The camera writes to the fixed file person_avatar.jpg under pic_dir. The directory is
	 * created before launch if it is missing.
	 */
	private void getPhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);
		File filepath = new File(Configuration.pic_dir);
		long time = System.currentTimeMillis();
		avatar_file = new File(Configuration.pic_dir + "person_avatar.jpg");
		avatar_file.setLastModified(time);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar_file));
		// The result arrives as FLAG_TAKE_PHOTO, and pickPhoto then crops the file written at this
		// path.
		startActivityForResult(intent, FLAG_TAKE_PHOTO);
	}

	/**
	 * The gallery returns the chosen image as a content Uri in data.getData().
	 */
	private void getPhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, FLAG_CHOOSE_FROM_ALBUM);
	}

	/**
	 * Two stages. Album and camera results launch the crop activity at 132x132 with return-data,
	 * and its result comes back as PHOTO_PICKED_WITH_DATA. That stage shows, saves and uploads the
	 * bitmap. OutOfMemoryError in any stage is only logged.
	 */
	private void pickPhoto(Intent data, int type) {
		switch (type) {
		case FLAG_CHOOSE_FROM_ALBUM:
			try {
				if (data != null) {
					Uri mImageUri = data.getData();
					if (mImageUri != null) {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(mImageUri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("outputX", 132);
						intent.putExtra("outputY", 132);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}

			break;
		case FLAG_TAKE_PHOTO:
			try {
				// Reads from the fixed path the camera wrote to, so the data intent is not used
				// here.
				File file = new File(Configuration.pic_dir + "person_avatar.jpg");
				Uri fileUri = Uri.fromFile(file);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(fileUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("outputX", 132);
				intent.putExtra("outputY", 132);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			try {
				if (data != null) {
					// The crop activity returns the bitmap itself in the "data" extra because
					// return-data was set.
					photo = data.getParcelableExtra("data");
					if (photo != null) {
						headImage.setImageBitmap(photo);
						// The cropped bitmap overwrites the same person_avatar.jpg path, and the
						// returned File is what gets uploaded.
						avatar_file = ImageUtils.saveBitmapToFile(photo, Configuration.pic_dir + "person_avatar.jpg");
						submitHeadimage();
					}
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Multipart post with a "user_id" text field and the "avatar" file.
	 */
	private void submitHeadimage() {
		String url = Configuration.HTTP_HOST + RequestMethod.uploadavatar;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userid);
		HashMap<String, File> fileUploads = new HashMap<String, File>();
		fileUploads.put("avatar", avatar_file);
		RequestUtils.CreateFilePostRequest(this, url, params, fileUploads, new RequestResultListener() {

			@Override
			public void onResponseSuccess(String response) {
				praseJsonHead(response);
			}

			@Override
			public void onResponseFail(String response) {
				// Dropping photo makes refreshUI fall back to the stored avatar_url.
				photo = null;
				refreshUI();
			}
		});

	}

	protected void praseJsonHead(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = getString(R.string.modify_avatar_fail);
			handler.sendMessage(msg);
			photo = null;
			refreshUI();
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			// On success, the "bizobj" string is stored as the new avatar path. On failure, the
			// server's own error message is shown and the stored avatar is shown again.
			if (jsonStauts.getStatus_code() == 0) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = getString(R.string.modify_avatar_success);
				handler.sendMessage(msg);
				String returnUrl = jsonObj.optString("bizobj");
				SharedPref.getInstance(this).putSharePrefString("AVATARPATH", returnUrl);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
				photo = null;
				refreshUI();
			}
		}
	}

	/**
	 * Created on the activity's main thread, so toasts and popup actions run there even when they
	 * are posted from listeners. For what 0, msg.obj must be a non-null message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PersonalCenterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case TYPE_CAMERA:
				dismissPopupWindow(headPopwindow);
				getPhotoFromCamera();
				break;
			case TYPE_ALBUM:
				dismissPopupWindow(headPopwindow);
				getPhotoFromAlbum();
				break;
			case TYPE_CANCEL:
				dismissPopupWindow(headPopwindow);
				break;
			case POPWINDOW_HIDED:
				// Lets dispatchTouchEvent pass touches through again.
				birthpopshowing = false;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	/**
	 * Left empty; initTitleBtn hides the right button.
	 */
	@Override
	protected void onClickTitleRight() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.setting_center);
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onClickTitleTextRight() {
		
	}

}
