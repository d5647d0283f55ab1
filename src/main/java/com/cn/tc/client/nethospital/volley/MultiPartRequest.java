/*
 * A Volley multipart POST request. Its string parts are the same map that StringPostParamsRequest
 * returns from getParams, so addStringUpload writes into that map, and its file parts live in a
 * separate map. Both maps are the caller's own objects and are changed in place, so they must be
 * mutable.
 */
package com.cn.tc.client.nethospital.volley;

import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * multipart/form-data 上传：文件部分和字符串部分（即 params），由 MultiPartStack 写出。
 */
public class MultiPartRequest extends StringPostParamsRequest implements MultiPartRequestInterface {

	private Map<String, File> mFileUploads;

	public MultiPartRequest(String url, Map<String, File> fileUploads, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, params, listener, errorListener);
		mFileUploads = fileUploads;
	}

	@Override
	public void addFileUpload(String param, File file) {
		mFileUploads.put(param, file);
	}

	@Override
	public void addStringUpload(String param, String value) {
		getParams().put(param, value);
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public Map<String, String> getStringUploads() {
		return getParams();
	}
}
