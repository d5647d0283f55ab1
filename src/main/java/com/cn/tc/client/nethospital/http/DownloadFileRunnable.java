/*
 * Runs one download of url into filepath on whichever thread executes it and only logs the boolean
 * that Utils.downloadFile returns, so callers never see the outcome.
 */
package com.cn.tc.client.nethospital.http;

import android.util.Log;

import com.cn.tc.client.nethospital.utils.Utils;

public class DownloadFileRunnable implements Runnable {
	
	public String filepath;
	public String url;

	public DownloadFileRunnable(String url, String filepath){
		this.filepath = filepath;
		this.url = url;
	}

	@Override
	public void run() {
		boolean result = Utils.downloadFile(url, filepath);
		Log.d("","shc Download AMR file result="+result);
	}

}
