package com.example.hp.xinmimagicmed.mgcmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.hp.xinmimagicmed.CommonUtils.Utils;

public class MagitorMonitorOfB0 {
    private static Context mContext;

    public MagitorMonitorOfB0(Context context) {

        mContext=context.getApplicationContext();
        // Each instance registers the shared static receiver with the application context, so no
        // activity is held; onReceive ignores every intent.
        mContext.registerReceiver(mGattUpdataReceiver, Utils.makeGattUpdateIntentFilter());



    }

    public static final BroadcastReceiver mGattUpdataReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
