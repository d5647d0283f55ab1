/*
 * Builds the home tab: a banner pager that auto-scrolls, a fixed three-entry feature grid and
 * quick-appointment and menu buttons. The view is inflated and filled once and reused whenever the
 * fragment's view is rebuilt. Each onResume re-reads the stored login fields and requests the
 * index data. A successful reply is cached in SharedPref and replayed on the next first creation,
 * so banners show before the network answers. That reply also supplies the current step item
 * (mainItem), which goYuyueActivity uses to pick which appointment screen to open.
 */
package com.cn.tc.client.nethospital.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.LoginActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.activity.NameSettingActivity;
import com.cn.tc.client.nethospital.activity.SelectDoctorActivity;
import com.cn.tc.client.nethospital.activity.WebViewActivity;
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.activity.YuyueActivity;
import com.cn.tc.client.nethospital.activity.YuyueRemindActivity;
import com.cn.tc.client.nethospital.activity.YuyueSuccessActivity;
import com.cn.tc.client.nethospital.activity.YuyueWaitActivity;
import com.cn.tc.client.nethospital.adapter.ViewPagerAdapter;
import com.cn.tc.client.nethospital.custom.LinePageIndicator;
import com.cn.tc.client.nethospital.custom.NoScrollGridView;
import com.cn.tc.client.nethospital.entity.HomePageItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.YinXiuHomeItem;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state is held in global_user_id: an empty value means no user, and checkLogined sends such
 * users to LoginActivity before gated actions.
 */
public class SubHomeFragment extends Fragment implements View.OnClickListener {

    public static final int STATE_UNAVAILABLE = 1;
    /**
     * Step state that counts as finished when goYuyueActivity picks the next screen.
     */
    public static final int STATE_DONE = 10;
    
    private View view;

    private ViewPager viewPager;
    private LinePageIndicator mIndicator;
    private ViewPagerAdapter vpAdapter;
    private NoScrollGridView indexGridview;
    private RelativeLayout quickAppointLayout;
    private TextView btnYuyue;
    private IndexAdapter indexAdapter;
    /**
     * Banner pages; index 0 is a placeholder image until praseBannerJson replaces the contents
     * with one ImageView per banner.
     */
    private ArrayList<View> views;
    private ProgressDialog loadDataProgressDialog;
    private String global_user_id;
    private String user_id;
    private String name;
    private String mobile;
    private LayoutInflater mInflater;
    private ArrayList<HomePageItem> datalist;
    private ImageView main_btn_title_open;
    /**
     * Last "curr_step" object from either the index or the quick-appointment reply; stays null
     * until one of them carries it.
     */
    private YinXiuHomeItem mainItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already has a parent from the previous attach, and adding a view that still has a
        // parent throws, so it is detached here and returned as is; initView and initData
        // therefore run only on the first call.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Kept so praseBannerJson can tell that the view has been built; it returns early
            // while this is null.
            mInflater = inflater;
            view = inflater.inflate(R.layout.sub_homepage_activity, null);
            initView(view);
            initData();
        }
        return view;
    }

    private void initData() {
        // Read once here so the cached JSON replay below builds its state with the stored user;
        // onResume reads them again.
        global_user_id = SharedPref.getInstance(getActivity()).getSharePrefString("global_user_id", "");
        user_id = SharedPref.getInstance(getActivity()).getSharePrefString("USER_ID", "");
        name = SharedPref.getInstance(getActivity()).getSharePrefString("user_name", "");
        mobile = SharedPref.getInstance(getActivity()).getSharePrefString("MOBILE", "");

        views = new ArrayList<View>();

        // Single placeholder page so the pager is never empty before banners arrive.
        ImageView iv = getPageNewImageView();
        iv.setBackgroundResource(R.drawable.sub_home_default);
        views.add(iv);

        vpAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(vpAdapter);
        mIndicator.setViewPager(viewPager);

        mIndicator.setLineWidth(10);
        mIndicator.setStrokeWidth(10);
        mIndicator.setGapWidth(15);
        mIndicator.setUnselectedColor(getResources().getColor(R.color.grey));
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Restarts the auto-scroll timer from the page the user picked, so a manual swipe
                // gets a full INTERVAL_TIME before the next automatic move.
                handler.removeMessages(0);
                currItem = arg0;
                handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The indicator is set as the pager's listener so it can track pages; it passes events on
        // to the listener set just above.
        viewPager.setOnPageChangeListener(mIndicator);
        
        indexAdapter = new IndexAdapter(getActivity());

        indexGridview.setAdapter(indexAdapter);
        indexGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doIndexItemClick(position);
            }
        });
        
        // Fixed grid entries; goReleatedActivity tells them apart by their drawable id, not by
        // position or title.
        datalist = new ArrayList<HomePageItem>();
        datalist.add(new HomePageItem(R.drawable.zhengjitrack_icon, "正畸跟踪","  正畸治疗\n全服务跟踪"));
        datalist.add(new HomePageItem(R.drawable.consult_icon, "正畸咨询","健康小秘书\n"));
        datalist.add(new HomePageItem(R.drawable.smile_icon, "微笑评测","发现微笑的\n\t真与假"));
        
        indexAdapter.refresh(datalist);
        
        // Replays the last successful index reply so banners and mainItem are there at once;
        // praseJson stores the same string back again.
        String json = SharedPref.getInstance(getActivity()).getSharePrefString("home_index_json", "");
        if(!TextUtils.isEmpty(json)){
            praseJson(json);
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
        mIndicator = (LinePageIndicator) view.findViewById(R.id.homepage_indicator);
        indexGridview = (NoScrollGridView) view.findViewById(R.id.sub_home_gridview);
        btnYuyue = (TextView) view.findViewById(R.id.btn_yuyue);
        btnYuyue.setOnClickListener(this);
        
        main_btn_title_open = (ImageView) view.findViewById(R.id.main_btn_title_open);
        main_btn_title_open.setOnClickListener(this);
        
        quickAppointLayout = (RelativeLayout) view.findViewById(R.id.sub_home_layout_yuyue);
        quickAppointLayout.setOnClickListener(this);

        // Built once and reused by each quick-appointment request; it can be cancelled with back
        // but not by touching outside it.
        loadDataProgressDialog = new ProgressDialog(getActivity());
        loadDataProgressDialog.setMessage(getString(R.string.processing));
        loadDataProgressDialog.setCanceledOnTouchOutside(false);
        loadDataProgressDialog.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_yuyue:
        case R.id.sub_home_layout_yuyue:
            // Both appointment entries first need Utils.checkTime to pass and then a logged-in
            // user; either failing stops here without opening SelectDoctorActivity.
            if(!Utils.checkTime()){
                return;
            }
            if(!checkLogined()){
                return;
            }
            Intent intent = new Intent(getActivity(), SelectDoctorActivity.class);
            startActivity(intent);
            break;
            
        case R.id.main_btn_title_open:
            if(!checkLogined()){
                return;
            }
            ((MainActivity)getActivity()).openMenu();
            break;

        default:
            break;
        }
    }

    /**
     * The dialog is shown before the request and cancelled on both success and failure, so it
     * never stays open after the reply.
     */
    private void makeQuickAppointmentRequest() {
        String url = HttpParams.getIndexParams(Configuration.HTTP_HOST + RequestMethod.quickAppointment, global_user_id, name, mobile);
        loadDataProgressDialog.show();
        RequestUtils.CreateGetRequest(url, new RequestResultListener() {
            @Override
            public void onResponseSuccess(String response) {
                loadDataProgressDialog.cancel();
                praseAppointmentJson(response);
            }

            @Override
            public void onResponseFail(String response) {
                loadDataProgressDialog.cancel();
            }
        });
    }

    protected void praseAppointmentJson(String response) {
        JSONObject jsonObj = DecryptionUtils.transtoObject(response);
        if (jsonObj == null) {
            HospitalApplication.showToast("网络错误！");
        } else {
            JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
            JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
            // On status 0 the next screen is chosen even when biz or "curr_step" is missing, using
            // whatever mainItem an earlier reply left; goYuyueActivity does nothing if it is still
            // null.
            if (jsonStauts.getStatus_code() == 0) {
                if (biz != null) {
                    JSONObject item = biz.optJSONObject("curr_step");
                    if (item != null) {
                        mainItem = new YinXiuHomeItem(item);
                    }
                }
                
                goYuyueActivity();
            } else {
                HospitalApplication.showToast(jsonStauts.getError_msg());
            }
        }
    }

    /**
     * The choice depends on step_id and state: step 1 done goes to YuyueSuccessActivity, and step
     * 1 in any other state goes to YuyueActivity with title "快速预约". Step 2 with state 2 goes to
     * YuyueWaitActivity. Every other case goes to YuyueRemindActivity. For example, step_id 2 with
     * state 3 ends at YuyueRemindActivity. Only the step 1, not-done path puts anything in the
     * bundle.
     */
    private void goYuyueActivity() {
        if (mainItem != null) {
            YinXiuHomeItem item = mainItem;
            Bundle bundle = new Bundle();
            Class<?> go;
            switch(item.getStep_id()){
                case 1:
                    if(item.getState() == STATE_DONE){
                        go = YuyueSuccessActivity.class;
                    }else{
                        bundle.putString("title", "快速预约");
                        go = YuyueActivity.class;
                    }
                    break;
                case 2:
                    if(item.getState() == STATE_DONE){
                        go = YuyueRemindActivity.class;
                    } else if(item.getState() == 2){
                        go = YuyueWaitActivity.class;
                    }
                    else if(item.getState() == 3){
                        go = YuyueRemindActivity.class;
                    }
                    else{
                        go = YuyueRemindActivity.class;
                    }
                    break;
                default:
                    go = YuyueRemindActivity.class;
                    break;
            }
            Intent intent = new Intent(getActivity(), go);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void doIndexItemClick(int pos) {
        // Only guards the empty list; pos comes from the grid, which shows the same three items
        // through IndexAdapter.
        if(datalist.size()>0){
            goReleatedActivity(datalist.get(pos));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the auto-scroll count so the first tick after a reply shows page 0.
        currItem = 0;
        // Read again on each resume because login and name setting happen in other activities and
        // update SharedPref.
        global_user_id = SharedPref.getInstance(getActivity()).getSharePrefString("global_user_id", "");
        user_id = SharedPref.getInstance(getActivity()).getSharePrefString("USER_ID", "");
        mobile = SharedPref.getInstance(getActivity()).getSharePrefString("MOBILE", "");
        name = SharedPref.getInstance(getActivity()).getSharePrefString("user_name", "");
        
        // A logged-in user without a stored name is sent to NameSettingActivity; the index request
        // below is still made.
        if(!TextUtils.isEmpty(global_user_id) && TextUtils.isEmpty(name)){
            Intent intent_name = new Intent(getActivity(), NameSettingActivity.class);
            startActivity(intent_name);
            HospitalApplication.showToast("请先设置姓名！");
        }
        makeRequest();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-scroll message so the handler no longer moves the pager after the
        // fragment is destroyed.
        handler.removeMessages(0);
    }
    
    /**
     * Delay between banner moves, in milliseconds.
     */
    private final int INTERVAL_TIME = 5000;
    
    /**
     * Next page for the handler; it grows without bound and is reduced modulo views.size() each
     * tick.
     */
    private int currItem = 0;
    // Auto-scrolls the banner pager while more than one banner is shown
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick shows page currItem mod size and schedules the next. With 3 banners and
            // currItem 0, ticks show pages 0, 1, 2, 0 and so on. With one page nothing is
            // rescheduled, so scrolling stops.
            if (views.size() > 1) {
                viewPager.setCurrentItem(currItem++ % views.size(), true);
                handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
            }
        }
    };

    private void makeRequest() {
        String url = HttpParams.getIndexParams(Configuration.HTTP_HOST + RequestMethod.index, global_user_id, name, mobile);
        // A failed request is ignored, so the cached or placeholder content stays on screen.
        RequestUtils.CreateGetRequest(url, new RequestResultListener() {
            @Override
            public void onResponseSuccess(String response) {
                praseJson(response);
            }

            @Override
            public void onResponseFail(String response) {

            }
        });
    }

    protected void praseJson(String response) {
        // DecryptionUtils.transtoObject turns the raw reply into JSON; a null result is reported
        // as a network error.
        JSONObject jsonObj = DecryptionUtils.transtoObject(response);
        if (jsonObj == null) {
            HospitalApplication.showToast("网络错误！");
        } else {
            JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
            JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
            if (jsonStauts.getStatus_code() == 0) {
                if (biz != null) {
                    // The raw reply is cached, not the decoded object, so the replay in initData
                    // goes through the same decoding path.
                    SharedPref.getInstance(getActivity()).putSharePrefString("home_index_json", response);
                    
                    JSONArray banners = biz.optJSONArray("banners");
                    // Without a "banners" array the current pages are kept. With more than one
                    // banner the indicator is shown and a scroll tick is queued.
                    if(banners != null){
                        praseBannerJson(banners);
                        if(banners.length() > 1){
                            mIndicator.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
                        } else {
                            mIndicator.setVisibility(View.GONE);
                        }
                    }
                    // Called even without banners so the pager and indicator match the views list.
                    vpAdapter.refresh(views);
                    mIndicator.notifyDataSetChanged();
                    JSONObject item = biz.optJSONObject("curr_step");
                    if(item != null){
                        mainItem = new YinXiuHomeItem(item);
                    }
                }
                
            } else {
                HospitalApplication.showToast(jsonStauts.getError_msg());
            }
        }
    }

    private void praseBannerJson(JSONArray banners) {
        // mInflater is set before initData runs, so a null here means the fragment view was never
        // built and there is nothing to fill.
        if(mInflater == null){
            return;
        }
        // Clearing first means the placeholder or earlier banners are replaced, not appended to.
        views.clear();
        try {
            for(int i=0; i < banners.length(); i++){
                JSONObject item = banners.getJSONObject(i);
                ImageView iv = getPageNewImageView();
                UniversalImageLoader.getInstance().displayImage(item.optString("banner"), iv);
                // The banner's link URL is stored on its page view as the tag, separate from the
                // image address.
                iv.setTag(item.optString("url"));
                views.add(iv);
                
            }
        } catch (JSONException e) {
            // A bad entry stops the loop; pages added before it stay in views.
            e.printStackTrace();
        }
    }
    
    private ImageView getPageNewImageView() {
        ImageView iv = new ImageView(getActivity());
        // FIT_XY stretches each banner to fill the page regardless of aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }
    
    /**
     * Grid adapter that owns a copy of the list it is given, so later changes to the caller's list
     * do not reach it until refresh is called again.
     */
    private class IndexAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<HomePageItem> datalist;
        
        public IndexAdapter(Context context) {
            this.context = context;
            this.datalist = new ArrayList<HomePageItem>();
        }
        
        public void refresh(ArrayList<HomePageItem> datalist){
            // A null list is ignored and the current items are kept.
            if(datalist != null){
                this.datalist.clear();
                this.datalist.addAll(datalist);
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomePageItem item = datalist.get(position);
            ViewHolder vh;
            // Rows are inflated only when no recycled view is passed in; recycled rows reuse the
            // ViewHolder stored in their tag.
            if(convertView == null){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.homepage_item_layout, null);
                vh.img = (ImageView) convertView.findViewById(R.id.image);
                vh.textview_title = (TextView) convertView.findViewById(R.id.textview_title);
                vh.textview_descr = (TextView) convertView.findViewById(R.id.textview_descr);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            
            vh.img.setImageResource(item.getImageRes());
            vh.textview_title.setText(item.getTitle());
            vh.textview_descr.setText(item.getDescr());
            return convertView;
        }

        class ViewHolder{
            ImageView img;
            TextView textview_title;
            TextView textview_descr;
        }
    }
    
    private void goReleatedActivity(HomePageItem item) {
        if(item != null){
            // The drawable id serves as the entry's identity. Consult and tracking need a
            // logged-in user, while the smile test opens the web page with the stored mobile and
            // user_id even if they are empty.
            switch(item.getImageRes()){
                case R.drawable.consult_icon:
                    if(!checkLogined()){
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // The chat target's id, avatar and name come from stored "ENT_" preference
                    // values, each defaulting to empty.
                    intent.putExtra("called_people", SharedPref.getInstance(getActivity()).getSharePrefString("ENT_GLOBAL__ID", ""));
                    intent.putExtra("avatar_path", SharedPref.getInstance(getActivity()).getSharePrefString("ENT_AVATAR", ""));
                    intent.putExtra("name", SharedPref.getInstance(getActivity()).getSharePrefString("ENT_USER_NAME", ""));
                    startActivity(intent);

                    break;
                case R.drawable.smile_icon:
                    String url = Utils.getWebSite(Configuration.HTTP_HOST + "h5/index.php?r=smileTest/step1", mobile, user_id);
                    Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                    intent1.putExtra("INTENT_WEBVIEW_URL", url);
                    intent1.putExtra("title", "微笑评测");
                    startActivity(intent1);
                    break;
                case R.drawable.zhengjitrack_icon:
                    if(!checkLogined()){
                        return;
                    }
                    Intent i = new Intent(getActivity(), YinxiuActivity.class);
                    startActivity(i);
                    break;
            }
            
        }
    }

    private boolean checkLogined() {
        // Opening LoginActivity does not pause the caller; the caller just stops, and the user
        // must repeat the action after logging in.
        if(TextUtils.isEmpty(global_user_id)){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }
}
