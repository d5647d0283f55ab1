/*
 * Single-method callback that hands back a result of any type.
 */
package com.cn.tc.client.nethospital.interfaces;

public interface CallbackListener {
    /**
     * 执行回调操作
     * @param result
     */
    public void callback(final Object result);
}
