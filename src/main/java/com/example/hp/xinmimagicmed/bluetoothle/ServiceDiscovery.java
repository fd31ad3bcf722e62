/*
 * Stores the given context in a static field and defines a receiver that only logs; nothing in
 * this class registers that receiver.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;

public class ServiceDiscovery {
    /**
     * Static, so each new instance replaces the context for all instances.
     */
    private static Context mContext;

    public ServiceDiscovery(Context context) {
        mContext=context;
    }

    private final BroadcastReceiver mServiceDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.i("搜索到服务");
        }
    };

}
