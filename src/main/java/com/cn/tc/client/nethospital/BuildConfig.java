package com.cn.tc.client.nethospital;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
