/*
 * Static helpers shared across the app cover storage and network checks, mapping Volley errors to
 * user messages, a logout sequence, file downloads, clipboard and screen queries, line-based asset
 * loading, a click throttle, text length, masking and validation, and URL building with encrypted
 * mobile parameters. The logout sequence tears down messaging, push, preferences, image cache and
 * database, then finishes every open activity. Asset loading either executes each line as SQL or
 * returns comma-split rows. Most methods are independent. The only shared state is the static
 * timestamp behind checkTime, plus the singletons that logout resets in a fixed order.
 */
package com.cn.tc.client.nethospital.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.db.DatabaseHelper;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.DownloadFileRunnable;
import com.cn.tc.client.nethospital.http.ErrorCode;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * 获取SD卡地址,没有sd卡时返回null
	 * 
	 * @return
	 */
	public static String getSDCardAbsolutePath() {
		// Only the mounted state counts, so read-only or removed storage yields null and callers
		// must null-check before appending a file name.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The trailing slash lets callers append a file name directly.
			return Environment.getExternalStorageDirectory().getPath() + "/";
		}
		return null;
	}
	
	/**
	 * SDCard是否存在
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 检查网络
	 * @param mContext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		// Returns true on the first network that is CONNECTED and whose type name is MOBILE or
		// WIFI, case ignored. Any other type never counts, and a missing service or null list
		// yields false.
		ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			// 获取所有网络连接信息
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Each network's type name is logged with its index as the tag.
					Log.i(String.valueOf(i), info[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							&& (info[i].getTypeName()
									.equalsIgnoreCase("MOBILE") || info[i]
									.getTypeName().equalsIgnoreCase("WIFI")))
						return true;
				}
			}
		}
		return false;
	}
	
	
	
	public static String getWifiInfo(Context mContext)
	{
		WifiManager wifi_service = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();

		// The address is packed with the first octet in the lowest byte, so each octet is taken by
		// shifting 0, 8, 16 and 24 and masking with 0xff; 0x0100A8C0 becomes 192.168.0.1.
		int Ip = wifiinfo.getIpAddress();
		String strIp = Integer.toString(Ip & 0xff) + "."
				+ Integer.toString((Ip >> 8) & 0xff) + "."
				+ Integer.toString((Ip >> 16) & 0xff) + "."
				+ Integer.toString((Ip >> 24) & 0xff);
		// The assembled summary only goes to the debug log.
		String info = "BSSID : " + wifiinfo.getBSSID() + ""
						+ "\nSSID : " + wifiinfo.getSSID() + ""
						+ "\nIpAddress : " + strIp + ""
						+ "\nMacAddress : " + wifiinfo.getMacAddress() + ""
						+ "\nNetworkId : " + wifiinfo.getNetworkId() + ""
						+ "\nLinkSpeed : " + wifiinfo.getLinkSpeed() + "Mbps"
						+ "\nRssi : " + wifiinfo.getRssi() + "";
		Log.d("",info);
		// Only the BSSID is returned to the caller.
		return wifiinfo.getBSSID();
	}
	
	
	
	/**
	 * 根据错误代码获取错误信息
	 * @param error
	 * @return
	 */
	public static String checkErrorType(VolleyError error)
	{
		String errormsg =  "";
		// Anything unmatched, including a null error, falls through to the generic fetch-failure
		// message.
		if (error instanceof NoConnectionError) {
			errormsg = ErrorCode.IS_NOT_NETWORK;
		} else if (error instanceof TimeoutError) {
			errormsg = ErrorCode.CONNECTION_TIMEOUT;
		} else if (error instanceof ParseError) {
			errormsg = ErrorCode.PARSE_DATA_ERROR;
		} else if (error instanceof ServerError) {
			errormsg = ErrorCode.SERVER_ERROR;
		} else {
			errormsg = ErrorCode.GET_DATA_FAIL;
		}
		return errormsg;
	}
	
	    /**
	     * unBind must run first because it reads the user and channel ids from preferences, which
	     * are cleared a few steps later. Clearing first would send empty ids.
	     */
	    public static void logout(Context mContext)
		{
			//解绑
	    	unBind(mContext);
			XmppManager.getInstance().uninitXMPP();
			PushManager.stopWork(mContext.getApplicationContext());
		    SharedPref.getInstance(mContext).clear();
		    UniversalImageLoader.getInstance().clearAllCache();
		    // Tables are dropped and recreated so the next session starts with an empty but usable
		    // database.
		    DatabaseHelper.getInstance(mContext).dropAll(false,false);
		    DatabaseHelper.getInstance(mContext).createTable();
		    
		    // Finishing every tracked activity leaves no screen of the old session on the back
		    // stack.
		    for(Activity activity:HospitalApplication.getInstance().getActivities())
		    {
		    	activity.finish();
		    }
		}
		/**
		 * 解绑
		 * @param mContext
		 */
		private static void unBind(Context mContext)
		{
			
			// Both ids default to "", so the request is still sent with empty values when they
			// were never stored.
			String global_user_id = SharedPref.getInstance(mContext).getSharePrefString("global_user_id", "");
		    String baidu_channel_id = SharedPref.getInstance(mContext).getSharePrefString("baidu_channel_id", "");
		    
			String url = Configuration.HTTP_HOST + RequestMethod.baiduPush_unbind;
			HashMap<String, String> params = HttpParams.getUnBindPushParams(global_user_id,baidu_channel_id);
			
			// The request is asynchronous and its outcome changes nothing, so logout continues
			// without waiting for it.
			RequestUtils.CreatePostRequest(url, params,new RequestResultListener(){
				@Override
				public void onResponseSuccess(String response) {
					JSONObject jsonObj = DecryptionUtils.transtoObject(response);
					if(jsonObj != null)
					{
						JSONStatus jsonStauts =  JsonUtils.getStatus(jsonObj);
						if(jsonStauts.getStatus_code() == 0)
						{

						}
					}
				}
				@Override
				public void onResponseFail(String response) {

				}});
		}
		/**
		 * 清除图片缓存
		 */
		public static void clearImageCache() {
			UniversalImageLoader.getInstance().clearMemoryCache();
		}

		


		/**
		 * An interrupt ends the sleep early and is only printed, leaving the thread's interrupted
		 * flag cleared.
		 */
		public static void sleep(int milltime) {
			try {
				Thread.sleep(milltime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 下载音频文件
		 * @param url
		 *            下载音频地址 filepath 保存路径
		 * @return
		 */
		public static String Url2AMR(String url, String filepath, boolean isthread) {
			// Returns the target path, or null when url is empty or a synchronous download fails.
			String result = null;
			if (!TextUtils.isEmpty(url) ) {
				// A null, empty or literal "null" path is replaced by a millisecond-timestamped
				// .amr name under the voice folder.
				if (TextUtils.isEmpty(filepath) || filepath.equals("null")) {
					filepath = Configuration.SAVE_VOICE_PATH + System.currentTimeMillis() + ".amr";
				}
				// In thread mode the path is returned at once while the download continues at
				// minimum priority, so the file may not exist or be complete yet.
				if (isthread) {
					DownloadFileRunnable runnable = new DownloadFileRunnable(url,
							filepath);
					Thread thread = new Thread(runnable);
					thread.setPriority(Thread.MIN_PRIORITY);
					thread.start();
				} else {
					boolean isok = downloadFile(url, filepath);
					result = isok ? filepath : null;
					if (!isok) {
						return result;
					}
				}
				result = filepath;
			}
			return result;
		}
		
		/**
		 * Returns true only when the copy and both closes finish without an exception.
		 */
		public static boolean downloadFile(String path, String filepath) {
			InputStream input = null;
			FileOutputStream output = null;
			try {
				File file = new File(filepath);
				// An existing file at the path is deleted first, so a completed download always
				// replaces it. Missing parent folders are created.
				if (file.exists()) {
					file.delete();
				}
				File parentDir = file.getParentFile();
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
				if (file.exists()) {
					return true;
				}
				file.createNewFile();
				URL url = new URL(path);
				// If the URL content is not an InputStream, the cast throws and the generic catch
				// returns false.
				input = (InputStream) url.getContent();
				output = new FileOutputStream(file);
				byte[] data = new byte[1024];
				int i;
				if (input != null) {
					// Copies in 1 KB chunks, writing only the i bytes actually read each time.
					while (-1 != (i = input.read(data, 0, 1024))) {
						output.write(data, 0, i);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// A failure while closing returns false from finally, overriding a successful
				// copy.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}


		
		/**
		 * Parses the legacy string SDK field and returns 0 when it is not a number.
		 */
		public static int getAndroidSDKVersion() {
	        int version = 0;
	        try {
	            version = Integer.valueOf(android.os.Build.VERSION.SDK);
	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	        }
	        return version;
	    }
		/**
		 * 检查手机上是否安装了指定的软件
		 * @param context
		 * @param packageName：应用包名
		 * @return
		 */
	    public static boolean isPackageAvilible(Context context , String packageName) { 
	        //获取packagemanager 
	        final PackageManager packageManager = context.getPackageManager();
	        //获取所有已安装程序的包信息 
	        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0); 
	        //用于存储所有已安装程序的包名 
	        List<String> packageNames = new ArrayList<String>(); 
	        //从packageinfo中取出包名 
	        if(packageInfos != null){ 
	            // Matching is exact and case-sensitive against every installed package's name.
	            for(int i = 0; i < packageInfos.size(); i++){ 
	                String packName = packageInfos.get(i).packageName; 
	                packageNames.add(packName); 
	            } 
	        } 
	        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE 
	        return packageNames.contains(packageName); 
	    }
	    
	    /**
	     * 复制内容到剪切板
	     * @param context
	     * @param str
	     */
	    @SuppressWarnings("deprecation")
		public static void copy(Context context, String str)
	    {
			// Below API 11 the older text ClipboardManager is used, otherwise the content one.
			// Either way the text is trimmed before copying.
			if(getAndroidSDKVersion()<android.os.Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str.trim());
			}else{
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str.trim());
			}
	    }
		/**
		 * 发现新消息广播
		 * @param con
		 */
		public static void sendNewPointBroadcast(Context con,boolean is_show,int tab_type)
		{
			// Receivers read the extras "is_show" and "tab_type".
			Intent intent_new = new Intent(Params.ACTION_UPDATE_MAINTAB_NEWPOINT);  
			intent_new.putExtra("is_show", is_show);
			intent_new.putExtra("tab_type", tab_type);
			con.sendBroadcast(intent_new);
		}
		
		@SuppressWarnings("deprecation")
		public static int getScreenWidth(Context mContext)
		{
			// The context must be an Activity, otherwise the cast throws.
			return ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		}
		
		@SuppressWarnings("deprecation")
		public static int getScreenHeight(Context mContext)
		{
	        WindowManager wm = ((Activity)mContext).getWindowManager();
	        return wm.getDefaultDisplay().getHeight();
	    }
		
		/**
		 * 将assert资源里的sql语句逐句执行
		 * @param mContext
		 * @param strAssertFileName
		 */
		public static void runSQLAssertResource(Context mContext,String strAssertFileName)
		{
			
			InputStream inputStream;
			try {
				// Each non-empty line must be one complete SQL statement, since lines are run one
				// by one in file order through the city data DAO.
				inputStream = mContext.getAssets().open(strAssertFileName);
				
				BufferedReader Buffer;
				Buffer = new BufferedReader(new InputStreamReader(inputStream));
				String sqlUpdate;
				while((sqlUpdate=Buffer.readLine())!=null)
				{
					if(!TextUtils.isEmpty(sqlUpdate))
					{
						//exec sql
						DatabaseHelper.getInstance(mContext).getCityDataDao()
	  				    .executeRaw(sqlUpdate);
					}
				}
				Buffer.close();  
				inputStream.close();
			
			} catch (IOException e) {
				// An IOException stops processing, and statements already executed stay applied.
				e.printStackTrace();
			} 
		}
		
		
		
		/**
		 * 读取assets下面的资源文件
		 * @param context
		 * @param strAssertFileName
		 * @return
		 */
		public static ArrayList<String[]> readAssertResource(Context context, String strAssertFileName) {
		    // Returns null only when the asset cannot be opened.
		    AssetManager assetManager = context.getAssets();
		 
		    ArrayList<String[]> buf = null;
		    try {
		        InputStream ims = assetManager.open(strAssertFileName);
		        buf = getStringFromInputStream(ims);
		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
		 
		    return buf;
		}
		private static ArrayList<String[]> getStringFromInputStream(InputStream inputStream)
		{
			BufferedReader br = null;
			ArrayList<String[]> strResponse = new ArrayList<String[]>();
			try {
				br = new BufferedReader(new InputStreamReader(inputStream));

				String output;
				// A read error is swallowed, and the rows read so far are returned.
				while ((output = br.readLine()) != null)
				{
					// split(",") drops trailing empty fields, so "a,b," yields two columns, not
					// three.
					strResponse.add(output.split(","));
				}
			} catch (IOException e) {
			}finally {
			
				if(br != null){
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
			
			return strResponse;
		}
		
		/**
		 * 获取applicationMeta数据
		 * @param context
		 * @param metaKey
		 * @return
		 */
		public static String getMetaValue(Context context,String metaKey)
		{
			Bundle metaData = null;
			String apiKey = null;
			// A null context or key, an unknown package, or an absent key all yield null.
			if (context == null || metaKey == null)
			{
				return null;
			}
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
				if (null != ai)
				{
					metaData = ai.metaData;
				}
				if (null != metaData)
				{
					apiKey = metaData.getString(metaKey);
				}
			} catch (PackageManager.NameNotFoundException e)
			{
			}
			return apiKey;
		}
		/**
		 * This timestamp is shared by every caller of checkTime, so the one-second window is
		 * app-wide, not per button.
		 */
		private static long curTime = 0;
		
		/**
		 * 防抖，1秒内只允许一次
		 * @return
		 */
		public static boolean checkTime()
		{
			long time = System.currentTimeMillis();
			// With calls at 10000 and 10600 ms, the second returns false and curTime stays 10000,
			// so a call at 11000 passes.
			if(time - curTime < 1 * 1000)
			{
				Log.d("shc", "checkTime false");
				return false;
			}else{
				curTime = time;
				return true;
			}
		}
		
		public static void windowAlpha(Activity con,boolean isalpha)
		{
			WindowManager.LayoutParams lp = con.getWindow().getAttributes();  
			// An alpha of 0.5 dims the window and 1.0 restores full opacity.
			lp.alpha = isalpha ?  0.5f : 1.0f;
			con.getWindow().setAttributes(lp);  
		}
		
		
		/**
		 * 计算文本长度（中文计1，英文计0.5，结果四舍五入）
		 * @param c
		 * @return
		 */
		public static long calculateLength(CharSequence c) {
			// Characters 1 to 126 count half and everything else counts one, including 0, 127 and
			// CJK. So "ab中" is 2, and "abc" is 1.5, which rounds to 2.
			double len = 0;
			for (int i = 0; i < c.length(); i++) {
				int tmp = c.charAt(i);
				if (tmp > 0 && tmp < 127) {
					len += 0.5;
				} else {
					len++;
				}
			}
			len = Math.round(len);
			return (long) len;
		}
		
		public static String getEncryptString(String srcstring)
		{
			String str = "";
			try {
				// Zero padding is appended before encryption, and "" is returned if encryption
				// throws.
				str = AesEcb.Encrypt(srcstring + "0000000000000000000000000000", "YOUR_16_BYTE_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}
		/**
		 * Masks the 4th to 7th digits; a value shorter than 7 characters is returned as it is.
		 */
		public static String getSaveMobile(String mobile)
		{
			// A null number gives "", and "13812345678" becomes "138****5678".
			if (mobile == null || mobile.length() < 7) {
				return mobile == null ? "" : mobile;
			}
			return mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
		}
		/**
		 * 拼接带加密手机号参数的入口地址
		 */
		public static String getWebSite(String url,String mobile,String user_id) {
			// An empty mobile returns the url unchanged, with no parameters added.
			if (!TextUtils.isEmpty(mobile)) {
				try {
					String phone = AesEcb.Encrypt(mobile + "00000",
							"YOUR_16_BYTE_KEY");
					// The separator is & when the url already has a query and ? otherwise.
					if (url.contains("?")) {
						url += "&wifiMobile=" + URIUtil.encode(phone, null);
					} else {
						url += "?wifiMobile=" + URIUtil.encode(phone, null);
					}
					if (!TextUtils.isEmpty(user_id)) {
						url += "&user_id=" + user_id;
					}
				} catch (Exception e) {
					// On failure the url becomes "", and getGouwuSite then appends its parameter
					// to that empty string.
					url = "";
					e.printStackTrace();
				}

				// The same encrypted mobile is added again as wecha_id, so "page" ends as
				// "page?wifiMobile=X&user_id=7&wecha_id=X".
				url = getGouwuSite(url, mobile);
			}
			return url;
		}
		/**
		 * 拼接购物车入口
		 */
		public static String getGouwuSite(String url,String mobile) {
			// The mobile is padded with five zeros before encryption and URI-encoded so the cipher
			// text cannot break the query string.
			try {
				String phone = AesEcb.Encrypt(mobile + "00000",
						"YOUR_16_BYTE_KEY");
				if (url.contains("?")) {
					url += "&wecha_id=" + URIUtil.encode(phone, null);
				} else {
					url += "?wecha_id=" + URIUtil.encode(phone, null);
				}
			} catch (Exception e) {
				url = "";
				e.printStackTrace();
			}

			return url;
		}

		/**
		 * 中等尺寸头像
		 */
		public static String getSmallHeadUrl(String url)
		{
			// Swaps the size token t50x50 for m150x150. An empty url or a default-avatar url gives
			// "".
			if(!TextUtils.isEmpty(url) && !url.contains("DEFAULT_AVATAR")) {
				url = url.replace("t50x50", "m150x150");
			}else{
				url = "";
			}


			return url;
		}
		/**
		 * 验证身份证是否合法
		 * @return
		 */
		public static boolean isIDValid(String strId) {
			String regExp = "";
			boolean isIdValid = false;
			// Only lengths 15 and 18 pass this gate, and a null id fails.
			if(strId == null || (strId.length() != 15 && strId.length() != 18))
			{
				return isIdValid;
			}
			else
			{
				// Every character must be a digit except the last, which may be x or X. No
				// checksum or date check is made.
				regExp = "^(\\d{14}|\\d{17})(\\d|[xX])$";
			}
		
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(strId);
			isIdValid = m.matches();
			
			return isIdValid;
	    }
		
		/**
		 * 验证手机号是否合法
		 * @return
		 */
		public static boolean isPhoneNumberValid(String phoneNumber) {
			
	        // Requires exactly 11 digits starting with 1. A null argument makes matcher throw.
	        String regExp = "^(1)[0-9]{10}$";
	        Pattern p = Pattern.compile(regExp);
	        Matcher m = p.matcher(phoneNumber);
	        
			return m.matches();
	    }
		
		public static boolean isNameValid(String name)
		{
			boolean isValid = false;
			// Names longer than 15 characters stay invalid. Shorter ones may contain only letters,
			// underscore and CJK characters, and the empty string fails because the pattern needs
			// at least one.
			if (name.length()>15) {
			}else{
				String regExp = "^[a-zA-Z_\u4e00-\u9fa5]+$";
		        Pattern p = Pattern.compile(regExp);
		        Matcher m = p.matcher(name);
				 isValid = m.matches();	
			}
				
			return isValid;
		}
	
}
