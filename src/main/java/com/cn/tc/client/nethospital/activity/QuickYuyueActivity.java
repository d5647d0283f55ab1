/*
 * Lets the user book an appointment with one doctor, who is passed in the launching intent as a
 * serialized DoctorItem. onCreate binds views, shows the doctor, requests the patient list for the
 * stored user id and builds two popups: a patient picker list and a time wheel. The chosen patient
 * comes from the server's default entry, a tap in the picker, or a patient returned by
 * AddPatientActivity under request code 0. The chosen time arrives through the wheel's callback
 * into txtTime. The booking button checks patient, doctor and time, then posts the booking and
 * opens YuyueSuccessActivity when the status code is 0.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.PatientListAdapter;
import com.cn.tc.client.nethospital.custom.CircularImage;
import com.cn.tc.client.nethospital.custom.TimeWheelView;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.entity.ExistingPatientsItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速预约
 * 
 */
public class QuickYuyueActivity extends TitleBarActivity {

	private CircularImage headImg;
	private TextView txtName;
	private TextView txtPost;
	private TextView txtHospital;
	private TextView txtDepartment;
	private TextView txtPatient;
	private TextView txtTime;
	private Button btnYuyue;
	/**
	 * Full-screen patient picker built in initPopwindowDialog and shown from the bottom of
	 * layout_main; its cancel and add buttons act through the handler below.
	 */
	private PopupWindow addPopwindow;

	/**
	 * Created in initTimePopView; its callback fills txtTime, and doYuyue checks its getTimeMilli
	 * against the clock.
	 */
	private TimeWheelView wheelviewtime;
	private PopupWindow timePopupWindow;

	/**
	 * Last patient returned from AddPatientActivity; it also becomes selectedPatient.
	 */
	private ExistingPatientsItem newPatient;
	/**
	 * Stays null until a default entry loads, a list row is tapped or a patient is returned, and
	 * booking is refused while it is null.
	 */
	private ExistingPatientsItem selectedPatient;
	/**
	 * Backing list handed to the adapter; a successful server load clears and refills it, and a
	 * returned patient is appended.
	 */
	private ArrayList<ExistingPatientsItem> datalist;
	private DoctorItem selectedDoctor;
	private PatientListAdapter adapter;
	private ViewGroup layout_main;
	private RelativeLayout layout_patient;
	private RelativeLayout layout_time;

	/**
	 * Read from shared preferences in initData, with an empty string as default, and used to build
	 * the patient-list URL.
	 */
	private String global_user_id;

	/**
	 * Message codes for the handler: TYPE_CANCEL closes the picker and TYPE_ADD opens the
	 * add-patient screen.
	 */
	protected static final int TYPE_CANCEL = 1;
	protected static final int TYPE_ADD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_yueyue_activity);

		// initView must run first because initData writes into the views, and initData creates
		// adapter and datalist, which the patient-list response handler and initPopwindowDialog
		// both use.
		initView();
		initData();
		loadPatientsList();
		initPopwindowDialog();
		initTimePopView();
	}

	private void initView() {
		this.headImg = (CircularImage) findViewById(R.id.head_imgae);
		this.txtName = (TextView) findViewById(R.id.name_txt);
		txtPost = (TextView) findViewById(R.id.post_txt);
		txtHospital = (TextView) findViewById(R.id.hospital_txt);
		txtDepartment = (TextView) findViewById(R.id.department_txt);
		txtPatient = (TextView) findViewById(R.id.patient_txt);
		txtTime = (TextView) findViewById(R.id.time_txt);
		btnYuyue = (Button) findViewById(R.id.btn_yuyue);

		layout_patient = (RelativeLayout) findViewById(R.id.patient_layout);
		layout_time = (RelativeLayout) findViewById(R.id.time_layout);
		layout_main = (ViewGroup) findViewById(R.id.quickyuyue_main_layout);

		// The activity is the listener for all three views; onClick dispatches on view id.
		btnYuyue.setOnClickListener(this);
		layout_patient.setOnClickListener(this);
		layout_time.setOnClickListener(this);
	}

	private void initData() {
		global_user_id = SharedPref.getInstance(this).getSharePrefString(
				"global_user_id", "");
		// 获取选中的医生
		selectedDoctor = (DoctorItem) getIntent().getSerializableExtra("doctor");
		if (null != selectedDoctor) {
			UniversalImageLoader.getInstance().displayImage(
					Utils.getSmallHeadUrl(selectedDoctor.getAvtar()), headImg);
			txtName.setText(selectedDoctor.getName());
			txtPost.setText(selectedDoctor.getPost());
			txtHospital.setText(selectedDoctor.getHospital_name());
			txtDepartment.setText(selectedDoctor.getDepartment());
		}
		adapter = new PatientListAdapter(this);
		datalist = new ArrayList<ExistingPatientsItem>();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first so TitleBarActivity can handle its own views.
		switch (v.getId()) {
		case R.id.patient_layout:
			showPopwindowDialog();
			break;
		case R.id.time_layout:
			// Hides the keyboard bound to txtTime's window so it does not cover the wheel popup.
			showInputMethod(false);
			showWheelTimeDialog();
			break;
		case R.id.btn_yuyue:
			// When Utils.checkTime returns false the click is ignored without any message.
			boolean clickAllowed = Utils.checkTime();
			if (clickAllowed) {
				// Checks run in order (patient, then doctor, then time); the first missing item
				// shows a toast and stops.
				if (null == selectedPatient) {
					HospitalApplication.showToast("请选择就诊人");
					return;
				}
				if (null == selectedDoctor) {
					HospitalApplication.showToast("请选择医生");
					return;
				}
				if (TextUtils.isEmpty(txtTime.getText())) {
					HospitalApplication.showToast("请选择就诊日期");
					return;
				}
				doYuyue();
			}
			break;
		}
	}

	private void doYuyue() {
		// The time is read from the wheel, not from txtTime; a time equal to the current
		// millisecond is also rejected.
		if (wheelviewtime.getTimeMilli() <= System.currentTimeMillis()) {
			HospitalApplication.showToast("预约时间不能比当前时间早！");
			return;
		}
		// Keeps only the text before the first space, so "X Y" becomes "X"; text with no space, or
		// a space at index 0, is sent whole.
		String time = txtTime.getText().toString();
		int pos = time.indexOf(" ");
		if (pos > 0) {
			time = time.substring(0, pos);
		}

		String url = Configuration.HTTP_HOST + RequestMethod.loadYuyue;
		// Patient mobile, name, id and city code plus the doctor's hospital and doctor ids form
		// the request; three arguments are passed as null.
		Map<String, String> params = HttpParams.getYuyueResult(
				selectedPatient.getMobile(), selectedPatient.getName(),
				selectedPatient.getPatient_id(),
				selectedPatient.getCity_code(), null, null, null, time,
				selectedDoctor.getHospital_id(), selectedDoctor.getDoctor_id());
		RequestUtils.CreatePostRequest(QuickYuyueActivity.this, url, params,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						praseJson(response);
					}

					// Failed requests are ignored here, so the user sees no message.
					@Override
					public void onResponseFail(String response) {
					}
				});
	}

	protected void praseJson(String response) {
		// A null result from DecryptionUtils is reported as a network error.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (null == jsonObj) {
			HospitalApplication.showToast("网络错误！");
			return;
		}

		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		// Status 0 opens the success screen; this activity is not finished, so going back returns
		// here.
		if (jsonStauts.getStatus_code() == 0) {
			Intent intent = new Intent(this, YuyueSuccessActivity.class);
			startActivity(intent);
		} else {
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent, such as when the add screen closes without data, changes nothing.
		if (data == null)
			return;
		// 回傳
		switch (requestCode) {
		// Request code 0 matches the startActivityForResult call in the handler's TYPE_ADD branch.
		case 0:
			newPatient = (ExistingPatientsItem) data
					.getSerializableExtra("patient");
			if (null != newPatient) {
				selectedPatient = newPatient;
				txtPatient.setText(newPatient.getName());
				// The new patient is appended without a duplicate check and shown in the picker at
				// once.
				datalist.add(newPatient);
				adapter.refresh(datalist);
			}
			break;
		}
	}

	private void loadPatientsList() {
		// HttpParams builds the GET URL from the patients path and the stored user id.
		String url = HttpParams.getHibeautyPatients(Configuration.HTTP_HOST
				+ "hibeauty/patients", global_user_id);
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				prasePatientsJson(response);

			}

			@Override
			public void onResponseFail(String response) {
			}
		});
	}

	protected void prasePatientsJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (null == jsonObj) {
			HospitalApplication.showToast("网络错误！");
			return;
		}

		JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
		JSONArray biz = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
		// On status 0 each array entry becomes an item; an entry that fails to parse is logged and
		// skipped, and if several have is_default "1" the last one becomes selected.
		if (jsonStauts.getStatus_code() == 0) {
			if (biz != null) {
				datalist.clear();
				for (int i = 0; i < biz.length(); i++) {
					try {
						ExistingPatientsItem data = new ExistingPatientsItem(
								biz.getJSONObject(i));
						datalist.add(data);
						if (data.getIs_default().equals("1")) {
							selectedPatient = data;
							txtPatient.setText(selectedPatient.getName());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Refresh runs even when biz is null, in which case datalist keeps its earlier
			// contents.
			adapter.refresh(datalist);

		} else {
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}

	/**
	 * Popup button clicks post messages here, so closing the picker and launching the add screen
	 * run in a later main-thread pass.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TYPE_CANCEL:
				dismissPopupWindow(addPopwindow);
				break;
			case TYPE_ADD:
				Intent intent_add = new Intent(QuickYuyueActivity.this,
						AddPatientActivity.class);
				startActivityForResult(intent_add, 0);
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	private void initPopwindowDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop_view = inflater.inflate(
				R.layout.addpatient_popowindow_dialog, null, false);
		ListView listPatient = (ListView) pop_view
				.findViewById(R.id.patient_list);
		TextView btnAddPatient = (TextView) pop_view
				.findViewById(R.id.txt_add_patient);
		TextView btnCancel = (TextView) pop_view.findViewById(R.id.txt_cancel);

		listPatient.setAdapter(adapter);
		listPatient.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The tapped row's item from the adapter becomes the selected patient and its name
				// is shown.
				selectedPatient = (ExistingPatientsItem) adapter
						.getItem(position);
				txtPatient.setText(selectedPatient.getName());
				dismissPopupWindow(addPopwindow);
			}
		});

		btnAddPatient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow(addPopwindow);
				// The picker is closed before the message is posted, so it is not showing when
				// AddPatientActivity starts.
				handler.sendEmptyMessage(TYPE_ADD);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessage(TYPE_CANCEL);
			}
		});

		// The popup fills the screen and takes focus, so list taps and its buttons receive input
		// before the activity.
		addPopwindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		addPopwindow.setFocusable(true);
		addPopwindow.setOutsideTouchable(true);
		// The background is transparent. PopupWindow needs a background drawable for
		// outside touches to dismiss it on older platforms.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		addPopwindow.setBackgroundDrawable(dw);

	}

	private void initTimePopView() {
		// The wheel reports its choice as an object whose toString is written to txtTime; this
		// text is what booking checks and sends.
		wheelviewtime = new TimeWheelView(this, new CallbackListener() {
			@Override
			public void callback(Object param) {
				txtTime.setText(param.toString());
			}
		});
		// onCreate calls this once, so the popup is built on that first call.
		if (timePopupWindow == null) {
			// 创建PopupWindow对象，其中：
			// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
			// 第三个参数是PopupWindow的高度，
			// 第四个参数指定PopupWindow中的View是否可以获得焦点。
			timePopupWindow = new PopupWindow(wheelviewtime,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置允许在外点击消失
			timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 焦点
			timePopupWindow.setFocusable(true);
			// 设置允许在外点击消失
			timePopupWindow.setOutsideTouchable(true);
			timePopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Undoes the dimming applied by showWheelTimeDialog when the wheel
							// popup closes.
							Utils.windowAlpha(QuickYuyueActivity.this, false);
						}
					});
		}
	}

	/**
	 * The picker is anchored to the bottom of the main layout.
	 */
	private void showPopwindowDialog() {
		addPopwindow.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopupWindow(PopupWindow pw) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	// 打开或隐藏输入法
	private void showInputMethod(boolean toshow) {
		if (toshow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txtTime, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtTime.getWindowToken(), 0);
		}
	}

	private void showWheelTimeDialog() {
		// Dims the window behind the popup; the dismiss listener restores it.
		Utils.windowAlpha(this, true);
		// Passes the current text so the wheel starts at the earlier choice; an empty string is
		// passed before any choice.
		wheelviewtime.initPos(txtTime.getText().toString());
		// The content view is set again on each show before the popup is displayed.
		timePopupWindow.setContentView(wheelviewtime);
		timePopupWindow.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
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
		return "快速预约";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right,
			TextView txtRight) {
		// Only the left title button is shown, which finishes the activity; the right handlers are
		// empty.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}
}
