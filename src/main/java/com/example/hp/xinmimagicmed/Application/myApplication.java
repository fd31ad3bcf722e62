/*
 * Process-wide setup that runs before any Activity. It stores the application Context for
 * getGlobalContext, installs one Logger adapter and starts Bugly. It also registers a connectivity
 * receiver that stays registered for the life of the process.
 */
package com.example.hp.xinmimagicmed.Application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;

/**
 * 应用入口：保存全局Context，初始化日志与Bugly（崩溃上报、升级），监听网络状态
 */
public class myApplication extends Application {
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static Context mContext;

    public static Context getGlobalContext() {
        // Null until onCreate has run.
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // Clearing first keeps a single adapter, so each log line is printed once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());

        Bugly.init(mContext, BUGLY_APP_ID, false);

        /*网络状态监听（NetWorkStateReceiver记录wifi/移动数据是否已连接）*/
        registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
