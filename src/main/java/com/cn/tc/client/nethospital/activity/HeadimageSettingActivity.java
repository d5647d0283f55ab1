/*
 * Lets the user replace the profile image by picking one from the album or taking a photo,
 * cropping it to 132 by 132 and uploading it. Each choice starts an external activity with its own
 * request code. onActivityResult routes every non-cancelled result to pickPhoto, which starts a
 * crop for album or camera results; for the crop result it shows the bitmap, saves it to a local
 * file and calls submitHeadimage. The upload reply is parsed and its message passed through
 * handler to a toast, and on success the returned value is stored under "AVATARPATH".
 */
package com.cn.tc.client.nethospital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.ImageUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class HeadimageSettingActivity extends TitleBarActivity {

	private final static String TAG = "HeadimageSettingActivity";

	// 从相册选择
	private static final int FLAG_CHOOSE_FROM_ALBUM = 0;
	// 拍照
	private static final int FLAG_TAKE_PHOTO = 1;
	// 修剪照片
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private RelativeLayout layout_album;
	private RelativeLayout layout_takephoto;
	private ImageView headimg;
	/**
	 * Local file that the camera writes into and that is later overwritten by the cropped bitmap;
	 * submitHeadimage uploads whatever this points to.
	 */
	private File avatar_file;
	private ProgressDialog loadDataProgressDialog;
	private String user_id;
	private String avatar_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headimage_setting_activity);
		initView();
		// Runs after initView because it loads the stored image address into headimg.
		intData();
	}

	private void initView() {
		layout_album = (RelativeLayout) findViewById(R.id.choose_from_album);
		layout_takephoto = (RelativeLayout) findViewById(R.id.take_photo);
		headimg = (ImageView) findViewById(R.id.headimage);
		// The activity itself is the click listener; onClick dispatches on the view id.
		layout_album.setOnClickListener(this);
		layout_takephoto.setOnClickListener(this);
		loadDataProgressDialog = new ProgressDialog(this);
		loadDataProgressDialog.setMessage(getString(R.string.processing));
	}

	private void intData() {
		user_id = SharedPref.getInstance(this).getSharePrefString(
				"USER_ID", "");
		avatar_url = SharedPref.getInstance(this).getSharePrefString(
				"AVATARPATH", "");
		UniversalImageLoader.getInstance().displayImage(avatar_url, headimg);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class also receives the click before the two rows
		// are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choose_from_album:
			getPhotoFromAlbum();
			break;
		case R.id.take_photo:
			getPhotoFromCamera();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with RESULT_CANCELED are dropped in each case, so backing out of the camera,
		// album or crop leaves the current image unchanged; unknown request codes fall through the
		// switch.
		switch (requestCode) {
		case FLAG_CHOOSE_FROM_ALBUM:
			if (resultCode != RESULT_CANCELED)
				pickPhoto(data, FLAG_CHOOSE_FROM_ALBUM);
			break;
		case FLAG_TAKE_PHOTO:
			if (resultCode != RESULT_CANCELED)
				pickPhoto(data, FLAG_TAKE_PHOTO);
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode != RESULT_CANCELED)
				pickPhoto(data, PHOTO_PICKED_WITH_DATA);
			break;
		}
	}

	// 从摄像头获取照片
	private void getPhotoFromCamera() {
		// The photo goes to pic_dir plus "person_avatar.jpg" through EXTRA_OUTPUT, and pickPhoto
		// reopens that same path; the directory is created if missing before the camera starts.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);
		File filepath = new File(Configuration.pic_dir);
		long time = System.currentTimeMillis();
		avatar_file = new File(Configuration.pic_dir + "person_avatar" + ".jpg");
		avatar_file.setLastModified(time);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar_file));
		startActivityForResult(intent, FLAG_TAKE_PHOTO);
	}

	// 从相册获取照片
	private void getPhotoFromAlbum() {
		// Restricted to image types; the chosen image's uri comes back in the result intent's
		// data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, FLAG_CHOOSE_FROM_ALBUM);
	}

	/**
	 * Camera and album results are not used as images directly: each starts a crop asking for a
	 * 132 by 132 bitmap returned inline, whose result arrives under PHOTO_PICKED_WITH_DATA.
	 * OutOfMemoryError is caught and logged per case, so a too-large image leaves the screen
	 * unchanged.
	 */
	private void pickPhoto(Intent data, int flag) {
		Bitmap photo = null;
		switch (flag) {
		// 从摄像头获取照片
		case FLAG_TAKE_PHOTO:
			// The camera case ignores data and reads the file written through EXTRA_OUTPUT.
			try {
				File file = new File(Configuration.pic_dir + "person_avatar"
						+ ".jpg");
				Uri uri = Uri.fromFile(file);
				Intent intent_takephoto = new Intent("com.android.camera.action.CROP");
				intent_takephoto.setDataAndType(uri, "image/*");
				intent_takephoto.putExtra("crop", "true");
				intent_takephoto.putExtra("outputX", 132);
				intent_takephoto.putExtra("outputY", 132);
				intent_takephoto.putExtra("return-data", true);
				startActivityForResult(intent_takephoto,
						PHOTO_PICKED_WITH_DATA);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}
			break;

		// 从相册获取照片
		case FLAG_CHOOSE_FROM_ALBUM:
			try {
				// A null result intent or uri skips the crop without any message.
				if (data != null) {
					Uri uri_ = data.getData();
					if (uri_ != null) {
						Intent intent_album = new Intent("com.android.camera.action.CROP");
						intent_album.setDataAndType(uri_, "image/*");
						intent_album.putExtra("crop", "true");
						intent_album.putExtra("outputX", 132);
						intent_album.putExtra("outputY", 132);
						intent_album.putExtra("return-data", true);
						startActivityForResult(intent_album,
								PHOTO_PICKED_WITH_DATA);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			try {
				if (data != null) {
					// The cropped bitmap comes back under the "data" extra; it is shown, saved
					// over the same jpg path, and that file is uploaded.
					photo = data.getParcelableExtra("data");
					if (photo != null) {
						headimg.setImageBitmap(photo);
						avatar_file = ImageUtils.saveBitmapToFile(photo,
								Configuration.pic_dir
										+ "person_avatar" + ".jpg");
						submitHeadimage();
					}
				}
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "pickPhoto OutOfMemoryError" + e.getMessage());
			}
			break;

		}

	}

	/**
	 * Sends user_id as a form field and the file as the part "avatar"; the progress dialog is
	 * cancelled in both callbacks so it never stays open after a reply.
	 */
	private void submitHeadimage() {
		String url = Configuration.HTTP_HOST + RequestMethod.uploadavatar;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		HashMap<String, File> fileUploads = new HashMap<String, File>();
		fileUploads.put("avatar", avatar_file);
		loadDataProgressDialog.show();
		RequestUtils.CreateFilePostRequest(url, params, fileUploads,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String result) {
						loadDataProgressDialog.cancel();
						praseJson(result);
					}

					@Override
					public void onResponseFail(String errorStr) {
						loadDataProgressDialog.cancel();
					}
				});
	}

	/**
	 * Each of the three outcomes posts a message with what 0: an unparsable reply gives the
	 * failure string, status 0 gives the success string and stores the "bizobj" value as the new
	 * AVATARPATH, and any other status gives the server's error message. The stored path is
	 * updated before the toast is queued.
	 */
	protected void praseJson(String result) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(result);
		if (jsonObj == null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = getString(R.string.modify_avatar_fail);
			handler.sendMessage(msg);
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = getString(R.string.modify_avatar_success);
				String returnUrl = jsonObj.optString("bizobj");
				SharedPref.getInstance(this).putSharePrefString(
						"AVATARPATH",
						returnUrl);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = jsonStauts.getError_msg();
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * A message with what 0 is shown as a toast with its obj as the text; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HospitalApplication.showToast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
		;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.setting_headimage);
	}

	@Override
	protected void initTitleBtn(ImageView btn_left, ImageView btn_right,
			TextView btn_txt_right) {
		// Only the back arrow is visible; the right image and text buttons are hidden.
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setImageResource(R.drawable.icon_arrow_left);
		btn_right.setVisibility(View.INVISIBLE);
		btn_txt_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onClickTitleTextRight() {
	}

}
