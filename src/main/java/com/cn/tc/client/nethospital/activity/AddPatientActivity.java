/*
 * Collects a new patient's details and saves them to the server. Name, ID and mobile are read
 * straight from text fields. Sex comes back from SexSettingActivity through onActivityResult, the
 * birth date from a time-wheel popup, and the city and province codes from a city-wheel popup,
 * each kept in fields that addNewPatient reads. Saving checks the form in a fixed order, posts it,
 * and on a success status returns an ExistingPatientsItem to the caller and finishes. While the
 * birth popup is open, and for 100 ms after it closes, birthpopshowing makes dispatchTouchEvent
 * swallow touches until the handler clears it.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.CityWheelView;
import com.cn.tc.client.nethospital.custom.TimeWheelView;
import com.cn.tc.client.nethospital.entity.ExistingPatientsItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AddPatientActivity extends TitleBarActivity {
    private View addPatientLayout;
    private String birth;
    private PopupWindow birthPopupWindow;
    private Button btnSave;
    private CheckBox cbSetDefault;
    private String cityCode;
    private CityWheelView cityWheelview;
    private EditText editIDCard;
    private EditText editMobile;
    private EditText editName;
    private String global_user_id;
    private String id_card;
    private RelativeLayout layoutBirth;
    private RelativeLayout layoutCity;
    private RelativeLayout layoutSex;
    private String mobile;
    private PopupWindow morePopupWindow;
    private String name;
    private String provinceCode;
    private String sex;
    private TimeWheelView timeWheelview;
    private TextView txtBirth;
    private TextView txtCity;
    private TextView txtSex;
    /**
     * Sent as the default flag. It starts as "1" and changes only through the checkbox listener
     * below.
     */
    private String is_default = "1";
    /**
     * While true, dispatchTouchEvent consumes every touch reaching the activity. It is set when
     * the birth popup opens and cleared by message 0, 100 ms after the popup closes.
     */
    private boolean birthpopshowing = false;
    /**
     * If this is set when the birth popup is dismissed, the birth text is left unchanged and the
     * flag is cleared. showWheelTimeDialog resets it to false on each opening.
     */
    private boolean birthpopbackkeyup = false;
    /**
     * Message 0 is the only one acted on, and it ends the touch block started by the birth popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AddPatientActivity.this.birthpopshowing = false;
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onClickTitleLeft() {
        finish();
    }

    @Override
    protected void onClickTitleRight() {
    }

    @Override
    protected String getTitleText() {
        return "新增就诊人";
    }

    @Override
    protected void onClickTitleTextRight() {
    }

    @Override
    protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
        left.setVisibility(View.VISIBLE);
        right.setVisibility(View.INVISIBLE);
        txtRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the popups are built, because popup callbacks write into
        // txtBirth and txtCity and showing a popup needs addPatientLayout as its anchor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_patient_activity);
        initView();
        initData();
        initPopTimeWheelView();
        initPopCityWheelView();
    }

    private void initView() {
        this.addPatientLayout = findViewById(R.id.addpatient_layout);
        this.editName = (EditText) findViewById(R.id.editText_name);
        this.editIDCard = (EditText) findViewById(R.id.editText_idCard);
        this.txtSex = (TextView) findViewById(R.id.textview_sex);
        this.txtBirth = (TextView) findViewById(R.id.textview_birth);
        this.txtCity = (TextView) findViewById(R.id.textview_city);
        this.editMobile = (EditText) findViewById(R.id.editText_mobile);
        this.cbSetDefault = (CheckBox) findViewById(R.id.cb_setdefault);
        this.btnSave = (Button) findViewById(R.id.btn_save);
        this.layoutSex = (RelativeLayout) findViewById(R.id.sex_layout);
        this.layoutBirth = (RelativeLayout) findViewById(R.id.birth_layout);
        this.layoutCity = (RelativeLayout) findViewById(R.id.city_layout);
        this.btnSave.setOnClickListener(this);
        this.layoutSex.setOnClickListener(this);
        this.layoutBirth.setOnClickListener(this);
        this.layoutCity.setOnClickListener(this);
        this.cbSetDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddPatientActivity.this.is_default = "1";
                } else {
                    AddPatientActivity.this.is_default = "0";
                }
            }
        });
    }

    private void initData() {
        // Empty string when no user id is stored. The value is sent unchanged with the save
        // request.
        this.global_user_id = SharedPref.getInstance(this).getSharePrefString("global_user_id", "");
    }

    private void initPopTimeWheelView() {
        Calendar calendar = Calendar.getInstance();
        // The wheel runs from 1920 up to the current year.
        int currentYear = calendar.get(Calendar.YEAR);
        // The callback copies the wheel's value, as text, into the birth field.
        this.timeWheelview = new TimeWheelView(this, 1920, currentYear, new CallbackListener() {
            @Override
            public void callback(Object param) {
                AddPatientActivity.this.txtBirth.setText(param.toString());
            }
        });
        // Created once per activity. The transparent background with outside touch enabled lets a
        // tap outside the popup dismiss it.
        if (this.birthPopupWindow == null) {
            this.birthPopupWindow = new PopupWindow(this.timeWheelview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            this.birthPopupWindow.setBackgroundDrawable(dw);
            this.birthPopupWindow.setFocusable(true);
            this.birthPopupWindow.setOutsideTouchable(true);
            this.birthPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming from showWheelTimeDialog, then schedules message 0, so
                    // touches stay blocked for another 100 ms. This includes a tap outside that
                    // closed the popup.
                    Utils.windowAlpha(AddPatientActivity.this, false);
                    AddPatientActivity.this.handler.sendEmptyMessageDelayed(0, 100L);
                    if (AddPatientActivity.this.birthpopbackkeyup) {
                        AddPatientActivity.this.birthpopbackkeyup = false;
                    } else {
                        // Unless the skip flag was set, the wheel's current time replaces the
                        // text, so closing the popup commits whatever the wheel shows.
                        AddPatientActivity.this.txtBirth.setText(AddPatientActivity.this.timeWheelview.getTime());
                    }
                }
            });
        }
    }

    private void initPopCityWheelView() {
        this.cityWheelview = CityWheelView.getInstance(this, true, new CallbackListener() {
            @Override
            public void callback(Object param) {
                AddPatientActivity.this.txtCity.setText(param.toString());
                // Both codes are read from the wheel's current city and province at callback time.
                // addNewPatient checks only cityCode, so the two must be set together here.
                AddPatientActivity.this.cityCode = AddPatientActivity.this.cityWheelview.getCurrCity().getCode();
                AddPatientActivity.this.provinceCode = AddPatientActivity.this.cityWheelview.getCurrProvice().getCode();
            }
        });
        if (this.morePopupWindow == null) {
            this.morePopupWindow = new PopupWindow(this.cityWheelview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            this.morePopupWindow.setBackgroundDrawable(dw);
            this.morePopupWindow.setFocusable(true);
            this.morePopupWindow.setOutsideTouchable(true);
            this.morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Only the dimming is undone, because the city popup does no touch blocking.
                    Utils.windowAlpha(AddPatientActivity.this, false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.birth_layout:
                // The keyboard is hidden before a wheel popup opens. The sex row instead opens
                // SexSettingActivity with request code 0 and the current sex, and onActivityResult
                // handles the reply.
                showInputMethod(false);
                showWheelTimeDialog();
                return;
            case R.id.btn_save:
                addNewPatient();
                return;
            case R.id.sex_layout:
                Intent intent_sex = new Intent(this, SexSettingActivity.class);
                intent_sex.putExtra("fromAddPatient", true);
                intent_sex.putExtra("sex", this.sex);
                startActivityForResult(intent_sex, 0);
                return;
            case R.id.city_layout:
                showInputMethod(false);
                showWheelCityDialog();
                return;
            default:
                return;
        }
    }

    private void addNewPatient() {
        // Values are re-read from the form on every save. The first failing check shows its toast
        // and stops, so only a form that passes every check is sent.
        this.name = this.editName.getText().toString();
        this.id_card = this.editIDCard.getText().toString();
        this.mobile = this.editMobile.getText().toString();
        this.birth = this.txtBirth.getText().toString();
        if (TextUtils.isEmpty(this.name)) {
            HospitalApplication.showToast("请输入姓名！");
        } else if (!Utils.isNameValid(this.name)) {
            HospitalApplication.showToast("请输入真实姓名！");
        } else if (TextUtils.isEmpty(this.id_card)) {
            HospitalApplication.showToast("请输入身份证号！");
        } else if (!Utils.isIDValid(this.id_card)) {
            HospitalApplication.showToast("请输入正确的身份证号！");
        } else if (TextUtils.isEmpty(this.sex)) {
            HospitalApplication.showToast("请输入性别！");
        } else if (TextUtils.isEmpty(this.birth)) {
            HospitalApplication.showToast("请输入出生年月！");
        } else if (this.timeWheelview.getTimeMilli() >= System.currentTimeMillis()) {
            HospitalApplication.showToast("出生年月不能晚于当前时间！");
        } else if (TextUtils.isEmpty(this.cityCode)) {
            HospitalApplication.showToast("请输入所在城市！");
        } else if (TextUtils.isEmpty(this.mobile)) {
            HospitalApplication.showToast("请输入手机号！");
        } else if (!Utils.isPhoneNumberValid(this.mobile)) {
            HospitalApplication.showToast("请输入正确的手机号！");
        } else {
            String url = Configuration.HTTP_HOST + "hibeauty/savePatient";
            // global_user_id, the form values and is_default are passed in this argument order. A
            // successful response body goes to praseJson.
            HashMap<String, String> params = HttpParams.getUpdatePatientsParams(this.global_user_id, this.name, this.id_card, this.sex, this.birth, this.mobile, this.cityCode, this.provinceCode, this.is_default);
            RequestUtils.CreatePostRequest(this, url, params, new RequestResultListener() {
                @Override
                public void onResponseSuccess(String result) {
                    AddPatientActivity.this.praseJson(result);
                }

                @Override
                public void onResponseFail(String result) {
                }
            });
        }
    }

    protected void praseJson(String result) {
        String patient_id = "";
        // A null result from decoding the body is reported as a network error, and nothing else
        // happens.
        JSONObject jsonObj = DecryptionUtils.transtoObject(result);
        if (jsonObj == null) {
            HospitalApplication.showToast("网络错误！");
            return;
        }
        JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
        JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
        // Status 0 means success. The patient id from the business object is used if it is present
        // and otherwise stays empty, and the entered values go back to the caller under the
        // "patient" extra with result code 0 before the activity finishes. Any other status shows
        // the server's error message and keeps the form open.
        if (jsonStauts.getStatus_code() == 0) {
            if (biz != null) {
                patient_id = biz.optString("patient_id");
            }
            ExistingPatientsItem item = new ExistingPatientsItem(this.name, this.id_card, this.sex, this.birth, this.mobile, this.cityCode, this.provinceCode, this.is_default, patient_id);
            Intent mIntent = new Intent();
            mIntent.putExtra("patient", item);
            setResult(0, mIntent);
            finish();
            return;
        }
        HospitalApplication.showToast(jsonStauts.getError_msg());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data overwrites sex, whatever the request code. Only request code 0 updates
        // the label: "0" shows female and every other value shows male.
        if (data != null) {
            this.sex = data.getStringExtra("sex");
            switch (requestCode) {
                case 0:
                    if (this.sex.equals("0")) {
                        this.txtSex.setText(getString(R.string.select_sex_female));
                    } else {
                        this.txtSex.setText(getString(R.string.select_sex_male));
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consumed touches never reach the form's views, so the rows beneath cannot be tapped
        // while the birth popup is up or during the 100 ms after it closes.
        if (this.birthpopshowing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showWheelCityDialog() {
        Utils.windowAlpha(this, true);
        // Dims the window first, and the dismiss listener restores it. The content view is set
        // again on every show.
        this.morePopupWindow.setContentView(this.cityWheelview);
        this.morePopupWindow.showAtLocation(this.addPatientLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showWheelTimeDialog() {
        Utils.windowAlpha(this, true);
        this.birthPopupWindow.setContentView(this.timeWheelview);
        this.birthPopupWindow.showAtLocation(this.addPatientLayout, Gravity.BOTTOM, 0, 0);
        // Touches are blocked from here on and the skip flag is reset, so an ordinary dismissal
        // writes the wheel's time into txtBirth.
        this.birthpopshowing = true;
        this.birthpopbackkeyup = false;
    }

    private void showInputMethod(boolean toshow) {
        if (toshow) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.editName, 0);
            return;
        }
        // Hiding uses editName's window token, which belongs to the whole activity window, so it
        // closes the keyboard whichever field had focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.editName.getWindowToken(), 0);
    }
}
