/*
 * A Volley POST request that returns the response body as a String. Volley encodes the map from
 * getParams as the form body. The reply bytes are decoded with the charset named in Content-Type,
 * or UTF-8 when none is given, then cached under the response's cache headers and delivered to the
 * listener.
 */
package com.cn.tc.client.nethospital.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单 POST：params 为请求体，返回内容按字符串交给 listener（未声明字符集时按 UTF-8）。
 */
public class StringPostParamsRequest extends Request<String> {

	private Map<String, String> mParams;
	private Response.Listener<String> mListener;

	public StringPostParamsRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mParams = params;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
