/*
 * Hosts the app's main tabbed screen: the home and personal-center tabs swap fragments into one
 * container, while the chat tab opens a separate chat activity and, when that returns, selection
 * goes back to home. On creation it joins the application's activity list, builds views and
 * fragments, and registers a receiver that shows or hides the tab badge dots. It then starts an
 * update check and fetches customer-service details, which are cached in shared preferences for
 * later chat launches. Back is intercepted so that two presses within two seconds finish every
 * tracked activity.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.fragment.PersonalCenterFragment;
import com.cn.tc.client.nethospital.fragment.SubHomeFragmentPre_;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.Params;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

import org.json.JSONObject;

public class MainActivityPre_ extends FragmentActivity implements  CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private RadioButton rbHome;
    private RadioButton rbChat;
    private RadioButton rbCenter;
    /**
     * These codes serve both as values of tab_type and as the "tab_type" broadcast extra; the
     * receiver also handles code 3, which has no constant.
     */
    public final int PAGE_HOME = 0;
    public final int PAGE_CHAT = 1;
    public final int PAGE_CENTER = 2;
    /**
     * Request code for the chat activity; onActivityResult matches on it.
     */
    private final int RESULT_CHAT = 2;
    private int tab_type = PAGE_HOME;
    private SubHomeFragmentPre_ mSubHomeFragment;
    private PersonalCenterFragment mPersonalCenterFragment;
    /**
     * Time of the last Back press that showed the exit toast; starting at 0 puts the first press
     * outside the two-second window.
     */
    private long curTime;
    /**
     * hotPoint1 marks PAGE_CHAT, hotPoint2 marks PAGE_CENTER and hotPoint3 marks broadcast code 3.
     */
    private ImageView hotPoint1, hotPoint2, hotPoint3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HospitalApplication.getInstance().getActivities().add(this);
        setContentView(R.layout.main_activity);
        initView();
        initData();
        // Registered after initView because the receiver writes to the hotPoint views.
        registerReceiver(mReceiver, new IntentFilter(Params.ACTION_UPDATE_MAINTAB_NEWPOINT));
        updateVersion();
        getServiceInfo();
        // Checked last because it fires onCheckedChanged, which loads mSubHomeFragment; that needs
        // the listeners from initView and the fragments from initData.
        rbHome.setChecked(true);
    }

    private void getServiceInfo() {
        // With no stored id, the request is still sent with an empty string.
        String global_user_id = SharedPref.getInstance(this).getSharePrefString("global_user_id", "");
        String url = HttpParams.getCustomerService(Configuration.HTTP_HOST + RequestMethod.getCustomerService, global_user_id);
        RequestUtils.CreateGetRequest(url, new RequestResultListener() {

            @Override
            public void onResponseSuccess(String response) {
                // A successful response only means the request completed; praseJson checks the
                // decoded status itself.
                praseJson(response);
            }

            @Override
            public void onResponseFail(String response) {
            }
        });
    }

    protected void praseJson(String response) {
        // If decoding fails, a toast is shown and nothing is stored.
        JSONObject jsonObj = DecryptionUtils.transtoObject(response);
        if (null == jsonObj) {
            HospitalApplication.showToast("网络错误！");
            return;
        }

        JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
        JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);

        // Status 0 is success; optString turns missing fields into empty strings, and
        // goChatActivity later reads the avatar, name and global id stored here.
        if (jsonStauts.getStatus_code() == 0) {
            if (biz != null) {
                SharedPref.getInstance(this).putSharePrefString("ENT_GLOBAL__ID", biz.optString("global_user_id"));
                SharedPref.getInstance(this).putSharePrefString("ENT_USER_NAME", biz.optString("user_name"));
                SharedPref.getInstance(this).putSharePrefString("ENT_AVATAR", biz.optString("avatar_path"));
                SharedPref.getInstance(this).putSharePrefString("ENT_USER_ID", biz.optString("user_id"));
            }
        } else {
            HospitalApplication.showToast(jsonStauts.getError_msg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        HospitalApplication.getInstance().getActivities().remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Not calling super stops the default Back handling from finishing this activity; exit()
        // decides instead.
        if ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * For example, a press at 10,000 ms with curTime 0 gives a gap above 2,000, so a toast shows
     * and curTime becomes 10,000. A second press at 11,500 gives a gap of 1,500, so the image
     * cache is cleared and every listed activity, this one included, is finished.
     */
    private void exit() {
        long time = System.currentTimeMillis();
        if (time - curTime <= 2 * 1000) {
            Utils.clearImageCache();
            List<Activity> activityList = HospitalApplication.getInstance().getActivities();
            for (Activity activity : activityList) {
                activity.finish();
            }
            // The list is cleared after the loop rather than edited inside it, so the loop never
            // changes the list it is walking.
            activityList.clear();
        } else {
            HospitalApplication.showToast("再按一次返回键,退出应用");
            curTime = time;
        }

    }

    private void initData() {
        // The null checks keep one instance of each fragment for the life of this activity, so
        // switching tabs reuses them.
        if (mSubHomeFragment == null) {
            mSubHomeFragment = new SubHomeFragmentPre_();
        }
        if (mPersonalCenterFragment == null) {
            mPersonalCenterFragment = new PersonalCenterFragment();
        }
    }

    private void initView() {
        rbHome = (RadioButton) findViewById(R.id.main_radio_homepage);
        rbChat = (RadioButton) findViewById(R.id.main_radio_chat);
        rbCenter = (RadioButton) findViewById(R.id.main_radio_center);
        rbHome.setOnCheckedChangeListener(this);
        // Chat is wired to a click listener, not the checked listener, so each tap opens the chat
        // screen.
        rbChat.setOnClickListener(this);
        rbCenter.setOnCheckedChangeListener(this);

        hotPoint1 = (ImageView) findViewById(R.id.main_tab_new_1);
        hotPoint2 = (ImageView) findViewById(R.id.main_tab_new_2);
        hotPoint3 = (ImageView) findViewById(R.id.main_tab_new_3);
    }

    private void updateVersion() {
        UmengUpdateAgent.setDefault();
        // The listener is set before forceUpdate so the check's result reaches updateListener.
        UmengUpdateAgent.setUpdateListener(updateListener);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setSlotId("54357"); // 设置友盟自动升级slot id
        UmengUpdateAgent.forceUpdate(this);
    }

    UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Only status 0 shows the update dialog; every other status is ignored.
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(MainActivityPre_.this, updateInfo);
                break;
            }

        }
    };

    /**
     * RadioButton监听事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching tabs also fires a callback for the button being unchecked, with isChecked
        // false; this guard ignores it.
        if (isChecked) {
            switch (buttonView.getId()) {
            case R.id.main_radio_homepage:
                tab_type = PAGE_HOME;
                loadFragment();
                break;
            case R.id.main_radio_chat:
                goChatActivity();
                break;
            case R.id.main_radio_center:
                tab_type = PAGE_CENTER;
                loadFragment();
                break;
            }
        }
    }

    /**
     * 打开客服聊天页面
     */
    private void goChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        // These extras come from the values praseJson stored; if the service request has not yet
        // succeeded, they are empty strings.
        intent.putExtra("called_people", SharedPref.getInstance(MainActivityPre_.this).getSharePrefString(
                "ENT_GLOBAL__ID", ""));
        intent.putExtra("avatar_path",
                SharedPref.getInstance(MainActivityPre_.this).getSharePrefString("ENT_AVATAR", ""));
        intent.putExtra("name",
                SharedPref.getInstance(MainActivityPre_.this).getSharePrefString("ENT_USER_NAME", ""));
        // When chat returns, onActivityResult switches selection back to home.
        startActivityForResult(intent, RESULT_CHAT);
    }

    private void loadFragment() {
        if (tab_type == PAGE_HOME) {
            // replace removes whatever fragment is in the container; commit applies the change
            // asynchronously.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mSubHomeFragment).commit();
        } else if (tab_type == PAGE_CENTER) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mPersonalCenterFragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_radio_chat:
            goChatActivity();
            break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean is_show = intent.getBooleanExtra("is_show", false);
                // This local tab_type shadows the field, so a broadcast only toggles a badge and
                // never changes the shown tab; a missing extra defaults to PAGE_HOME, which does
                // nothing.
                int tab_type = intent.getIntExtra("tab_type", PAGE_HOME);
                switch (tab_type) {
                case PAGE_HOME:
                    break;
                case PAGE_CHAT:
                    hotPoint1.setVisibility(is_show ? View.VISIBLE : View.INVISIBLE);
                    break;
                case PAGE_CENTER:
                    hotPoint2.setVisibility(is_show ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 3:
                    hotPoint3.setVisibility(is_show ? View.VISIBLE : View.INVISIBLE);
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case RESULT_CHAT:
            // If home is already checked, setChecked(true) fires no change event, so the current
            // fragment stays in place.
            rbHome.setChecked(true);
            break;
        }
    };

}
