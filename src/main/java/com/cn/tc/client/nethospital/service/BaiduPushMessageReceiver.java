/*
 * Handles push-service callbacks: it registers this device's push channel with the app server and
 * turns pass-through messages into appointment-reminder notifications. onBind stores the ids it is
 * given in instance fields, and makeBindRequest reads those fields for the POST and for each
 * retry, with a shared counter limiting retries. The channel id is saved to shared preferences
 * only after the server returns status code 0. onMessage parses the message as JSON, and
 * praseNotice builds a notification that opens MainActivity. The tag callbacks are empty, and the
 * remaining callbacks only log.
 */
package com.cn.tc.client.nethospital.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.NotificationCenter;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
	
    private final String TAG=BaiduPushMessageReceiver.class.getSimpleName();
    
    /** 全局用户ID */
    private String global_user_id;
    /** Baidu用户ID */
    private String baidu_user_id;
    /** Baidu开发者申请的app_id */
    private String baidu_app_id;
    /** Baidu频道ID */
    private String baidu_channel_id;
    
    /**
     * Retries used for the current bind. It is reset by each onBind and checked by both callbacks
     * in makeBindRequest, so one bind sends at most four requests: the first plus three retries.
     */
    private int retryCount=0;

    /** 绑定结果回调，频道ID变化时向服务器登记 */
    @Override
    public void onBind(Context mContext, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        LogUtils.d(TAG, "onBind errorCode = " + errorCode + "," + appid + ",,"
                + userId + "," + channelId + "," + requestId);
        retryCount=0;
        // A nonzero errorCode means the push bind failed, and then nothing is stored or sent.
        if (errorCode == 0) {
        	// Read from preferences; it may be empty, and it is sent as is.
        	global_user_id=SharedPref.getInstance(mContext).getSharePrefString("global_user_id", "");
        	baidu_user_id=userId;
        	baidu_app_id=appid;
        	baidu_channel_id=channelId;
        	// A bind request goes out only when the channel differs from the stored one. The id is
        	// stored once the server has accepted it, so a later onBind tries again after every
        	// attempt failed.
        	String id=SharedPref.getInstance(mContext).getSharePrefString("baidu_channel_id", "");
        	if(channelId!=null&& !channelId.equals(id)){
	        	makeBindRequest();
        	}
        }
    }
    
    private void makeBindRequest(){
    	// Reads the fields set by onBind, so it must run after them; each retry resends the same
    	// values.
    	String url=Configuration.HTTP_HOST+RequestMethod.baiduPush_bind;
		HashMap<String, String> params=HttpParams.getBindPushParams(global_user_id,baidu_user_id,baidu_app_id,baidu_channel_id);
		RequestUtils.CreatePostRequest(url, params, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String s) {
				JSONObject jsonObj = DecryptionUtils.transtoObject(s);
				// When the body cannot be turned into JSON, there is neither a retry nor a save.
				if(jsonObj!=null) {
					JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
					// 失败时最多重试3次
					if (jsonStauts.getStatus_code() != 0) {
						if(retryCount<3){
							retryCount++;
							makeBindRequest();
						}
					} else {
						// Saving the channel id here is what stops a later onBind with the same
						// channel from binding again.
						SharedPref.getInstance(HospitalApplication.getInstance()).putSharePrefString("baidu_channel_id",
								baidu_channel_id);
					}
				}
			}
			
			@Override
			public void onResponseFail(String s) {
				// Network errors and empty bodies draw on the same retry budget as non-zero status
				// codes.
				if(retryCount<3){
					retryCount++;
					makeBindRequest();
				}
			}
		});
    }

    /**
     * The results of adding, deleting and listing tags are not used.
     */
    @Override
    public void onSetTags(Context mContext, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context mContext, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {

    }
    
    
    @Override
    public void onListTags(Context mContext, int errorCode, List<String> arg2,
            String arg3) {

    }

    /** 接收透传消息的函数 */
    @Override
    public void onMessage(Context mContext, String message,
            String customContentString) {
        LogUtils.d(TAG, "onMessage arg1=" + message + "," + customContentString);
        // Null or empty messages are ignored; invalid JSON is caught and only printed, so no
        // notification appears.
        if(!TextUtils.isEmpty(message)){
            try {
                JSONObject notice = new JSONObject(message);
                praseNotice(mContext,notice);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /** 
    * 解析推送消息并显示通知
    */
    private void praseNotice(Context mContext,JSONObject notice){
        if(notice!=null&&mContext!=null){
            // optString gives an empty string for each missing field.
            String name=notice.optString("subHospitalName", "");
            String time=notice.optString("apponintTime", "");
            String content=notice.optString("appointmentContent", "");
            // content is cleared when the field holds the text "null", which org.json returns for
            // a JSON null. For example, {"appointmentContent":null} leaves the text as the time
            // followed by a space.
            if(content==null||content.equals("null")) {
                content="";
            }
            Intent notificationIntent = new Intent(mContext, MainActivity.class); // 点击该通知后要跳转的Activity
            // When the notification is tapped, any activities above an existing MainActivity in
            // the task are finished.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            // Request code 0 with FLAG_UPDATE_CURRENT means every notice reuses and updates one
            // matching PendingIntent rather than creating a new one.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCenter.getInstance(mContext).initNotification(R.drawable.ic_launcher);
            // The title is a fixed appointment-reminder string, the second argument is the name
            // field, and the text is the time and content joined by a space.
            NotificationCenter.getInstance(mContext).pushNotificaction("预约提醒",name, time+" "+content, 0, contentIntent);
        }
    }

    /** 接收通知到达的函数 */
    @Override
    public void onNotificationArrived(Context mContext, String title,
            String description, String customContentString) {
        LogUtils.d(TAG, "onNotificationArrived arg1=" + title + "," + description + "," + customContentString);
    }

    /** 接收通知点击的函数 */
    @Override
    public void onNotificationClicked(Context mContext, String title,
            String description, String customContentString) {
        LogUtils.d(TAG, "onNotificationClicked arg1=" + title + "," + description + "," + customContentString);
    }

    @Override
    public void onUnbind(Context arg0, int arg1, String arg2) {
        // Unbinding only logs. The stored channel id stays in preferences, so a later onBind with
        // that same channel sends no bind request.
        LogUtils.d(TAG, "onUnbind errorCode = " + arg1+","+arg2);
        
    }
}
