/*
 * Receives a finished request's outcome: the body on success, or an error message or empty body on
 * failure.
 */
package com.cn.tc.client.nethospital.interfaces;

public interface RequestResultListener {
	
	public void onResponseSuccess(String response);
	
	public void onResponseFail(String response);
	
}
