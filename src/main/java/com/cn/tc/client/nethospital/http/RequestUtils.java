/*
 * Wraps Volley to send form POST, GET and multipart upload requests to the app's server, and all
 * three follow one pattern. Each logs the URL, shows a progress dialog and queues the request with
 * an 8-second retry policy. When the request ends, it hides the dialog and passes the reply to a
 * RequestResultListener, treating an empty body as a failure. When a global user id is stored in
 * shared preferences, every request carries it and the session key as headers. The queues, toasts
 * and progress dialog all come from the HospitalApplication singleton.
 */
package com.cn.tc.client.nethospital.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.Utils;
import com.cn.tc.client.nethospital.volley.MultiPartRequest;
import com.cn.tc.client.nethospital.volley.StringPostParamsRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtils {
    
    /**
     * Initial timeout for every request; with the policy below (one retry, multiplier 1.0), Volley
     * waits 8000 ms on the first try and 8000 + 8000 × 1.0 = 16000 ms on the retry.
     */
    private static final int TIMEOUT_MILLI = 8000;
    
    /**
     * Overload with no Context; null is passed on to the progress-dialog calls.
     */
    public static void CreatePostRequest(String url,Map<String, String> params,RequestResultListener listener){
    	CreatePostRequest(null, url, params, listener);
    }
    
    /**
     * params must be non-null, because it is logged with toString() before the request is built.
     * The listener hears once per request: onResponseSuccess for a non-empty body, onResponseFail
     * otherwise.
     */
    public static void CreatePostRequest(final Context con,final String url,Map<String, String> params,final RequestResultListener listener){
        LogUtils.d("RequestUtils-post","[begin] url="+url);
        LogUtils.d("RequestUtils-post", "[begin] params="+params.toString());
        // The dialog shown here is hidden in both the success and the error callback, so it closes
        // whichever way the request ends.
        HospitalApplication.getInstance().showProgressDlg(con,true);
     
        StringPostParamsRequest request=new StringPostParamsRequest(url,params,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                showlog("RequestUtils-post", url, response);
                // A null or empty body still counts as failure: the user sees a network-error
                // toast, and the listener gets that same null or empty string.
                if(TextUtils.isEmpty(response)) {
                    HospitalApplication.showToast("网络错误");
                    listener.onResponseFail(response);
                }else{
                    listener.onResponseSuccess(response);
                }
            }},new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                // The same message from Utils.checkErrorType is both shown to the user and handed
                // to the listener.
                HospitalApplication.showToast(Utils.checkErrorType(error));
                listener.onResponseFail(Utils.checkErrorType(error));
            }}){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Read each time headers are built, so they follow the current login; with no id
                // stored, Volley's default headers are used and no credentials are added.
                String globalid=HospitalApplication.mSharedPref.getSharePrefString("global_user_id", "");
                if(TextUtils.isEmpty(globalid)){
                    return super.getHeaders();
                }else {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("global_user_id", HospitalApplication.mSharedPref.getSharePrefString("global_user_id", ""));
                    // session_key falls back to an empty string when it is not stored, while
                    // global_user_id is known to be non-empty in this branch.
                    headers.put("session_key", HospitalApplication.mSharedPref.getSharePrefString("session_key", ""));
                    return headers;
                }
            }};
        
        // The same policy is used by all three request kinds: a timeout or retryable error causes
        // one resend before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 1, 1.0F));  
        HospitalApplication.getInstance().getRequestQueue().add(request);
    }
    
    /**
     * Overload with no Context, like the POST one.
     */
    public static void CreateGetRequest(String url, RequestResultListener listener){
    	CreateGetRequest(null, url, listener);
    }
    
    /**
     * Same flow as the POST method but with no body, so only the URL is logged.
     */
    public static void CreateGetRequest(final Context con,final String url,final RequestResultListener listener){
        LogUtils.d("RequestUtils-get","[begin] url="+url);
        HospitalApplication.getInstance().showProgressDlg(con,true);
     
        StringRequest request=new StringRequest(url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                showlog("RequestUtils-get", url, response);
                if(TextUtils.isEmpty(response)) {
                    HospitalApplication.showToast("网络错误");
                    listener.onResponseFail(response);
                }else{
                    listener.onResponseSuccess(response);
                }
            }},new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                HospitalApplication.showToast(Utils.checkErrorType(error));
                listener.onResponseFail(Utils.checkErrorType(error));
            }}){ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header rule as the POST request: credentials are added only when a global
                // user id is stored.
                String globalid=HospitalApplication.mSharedPref.getSharePrefString("global_user_id", "");
                if(TextUtils.isEmpty(globalid)){
                    return super.getHeaders();
                }else {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("global_user_id", HospitalApplication.mSharedPref.getSharePrefString("global_user_id", ""));
                    headers.put("session_key", HospitalApplication.mSharedPref.getSharePrefString("session_key", ""));
                    return headers;
                }
            }};
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 1, 1.0F));  
        HospitalApplication.getInstance().getRequestQueue().add(request);
    }
    
    /**
     * Overload with no Context; null reaches the progress-dialog calls.
     */
    public static void CreateFilePostRequest(String url,Map<String, String> params,Map<String, File> fileUploads,RequestResultListener listener){
    	CreateFilePostRequest(null, url, params, fileUploads, listener);
    }
    
    /**
     * 文件上传Request封装
     */
    public static void CreateFilePostRequest(final Context con,final String url,Map<String, String> params,Map<String, File> fileUploads,final RequestResultListener listener) {       
        // Files are sent by MultiPartRequest along with the text params; params must be non-null
        // because it is logged.
        LogUtils.d("RequestUtils-file","[begin] url="+url);
        LogUtils.d("RequestUtils-file", "[begin] params="+params.toString());
        HospitalApplication.getInstance().showProgressDlg(con,true);
        MultiPartRequest request=new MultiPartRequest(url,fileUploads,params,
            new Response.Listener<String>(){
            @Override
            public void onResponse(String arg0) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                showlog("RequestUtils-file", url, arg0);
                if(TextUtils.isEmpty(arg0)) {
                    HospitalApplication.showToast("网络错误");
                    listener.onResponseFail(arg0);
                }else{
                    listener.onResponseSuccess(arg0);
                }
            }},new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                HospitalApplication.getInstance().showProgressDlg(con,false);
                HospitalApplication.showToast(Utils.checkErrorType(error));
                listener.onResponseFail(Utils.checkErrorType(error));
            }}){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String globalid=HospitalApplication.mSharedPref.getSharePrefString("global_user_id", "");
                if(TextUtils.isEmpty(globalid)){
                    return super.getHeaders();
                }else {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("global_user_id", HospitalApplication.mSharedPref.getSharePrefString("global_user_id", ""));
                    headers.put("session_key", HospitalApplication.mSharedPref.getSharePrefString("session_key", ""));
                    return headers;
                }
            }};
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLI, 1, 1.0F));  
        // Multipart uploads go to a separate queue from the one used by GET and POST.
        HospitalApplication.getInstance().getMultiPartRequestQueue().add(request);
    }
    
    /**
     * Logs the finished URL and the reply: the literal "null" for a null body, the decoded JSON
     * when DecryptionUtils can turn the text into an object, and otherwise the raw text.
     */
    private static void showlog(String tag,String url,String response){
        LogUtils.d(tag,"[end] url="+url);
        String msg="null";
        if(response!=null) {
            JSONObject o=DecryptionUtils.transtoObject(response);
            if(o!=null) {
                msg=o.toString();
            }else {
                msg=response;
            }
        }
        LogUtils.d(tag,"return="+msg);
    }
}
