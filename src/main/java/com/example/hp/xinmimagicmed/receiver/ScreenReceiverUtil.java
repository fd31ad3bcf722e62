/*
 * Relays screen-on, screen-off and user-present broadcasts to a single SreenStateListener through
 * a receiver registered on the given context. setScreenReceiverListener registers that receiver,
 * and stopScreenReceiverListener is the matching unregister before the context goes away.
 */
package com.example.hp.xinmimagicmed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;

/**
 * 监听屏幕的亮屏、锁屏和解锁广播（只能在运行时注册）
 */
public class ScreenReceiverUtil {
    private Context mContext;
    private SreenBroadcastReceiver mScreenReceiver;
    private SreenStateListener mStateReceiverListener;

    public ScreenReceiverUtil(Context context) {
        mContext = context;
    }

    public void setScreenReceiverListener(SreenStateListener listener) {
        mStateReceiverListener = listener;
        // Registers only once; later calls just replace the listener, which the receiver reads on
        // each broadcast.
        if (mScreenReceiver == null) {
            mScreenReceiver = new SreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    public void stopScreenReceiverListener() {
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            // Nulling the receiver lets a repeated stop skip unregisterReceiver, which throws for
            // a receiver that is not registered, and lets a later set register again.
            mScreenReceiver = null;
        }
        mStateReceiverListener = null;
    }

    private class SreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i("屏幕状态：" + action);
            // Every action is logged, but with no listener set nothing further happens.
            if (mStateReceiverListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mStateReceiverListener.onSreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mStateReceiverListener.onSreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mStateReceiverListener.onUserPresent();
            }
        }
    }

    public interface SreenStateListener {
        void onSreenOn();
        void onSreenOff();
        void onUserPresent();
    }
}
