package com.seldenix.ssp.ad.util;

import android.os.Handler;

import com.seldenix.ssp.ad.request.NetRequestTask;

public class AppHolder {
    public static final AppHolder instance = new AppHolder();

    // 主线程Handler，与网络请求结果共用
    public final Handler mainHandler = NetRequestTask.mainHandler;
}
