/*
 * Base for the app's screens. Each instance joins ActivityManager in onCreate and leaves it in
 * onDestroy. A static counter, shared by all subclasses, tracks how many screens are started.
 * onResume broadcasts ACTIVITY_RESUME with the class name every time, while onStop broadcasts
 * ACTIVITY_STOP only when the counter falls to zero.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.hp.xinmimagicmed.Manager.ActivityManager;

/**
 * 所有界面的基类：在ActivityManager中登记（用于一次关闭所有界面），
 * 并告知BluetoothLeService界面回到前台（ACTIVITY_RESUME）或应用退到后台（ACTIVITY_STOP，附带该界面类名）
 */
public class BaseActivity extends Activity {
    private static final String ACTION_ACTIVITY_RESUME = "com.example.hp.xinmimagicmed.Common.ACTIVITY_RESUME";
    private static final String ACTION_ACTIVITY_STOP = "com.example.hp.xinmimagicmed.Common.ACTIVITY_STOP";
    //已启动（可见）的界面数
    private static int mStartedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStartedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent(ACTION_ACTIVITY_RESUME).putExtra("activity", getClass().getName()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With screen A shown and B opened, B's onStart raises the count to 2 before A's onStop
        // brings it to 1, so no STOP goes out; pressing home then drops it to 0 and sends one.
        mStartedCount--;
        // 切换界面时新界面已启动，只有最后一个可见界面停止（应用退到后台）时才通知
        if (mStartedCount <= 0) {
            // Clamps the counter so extra stops cannot leave it negative and delay the next STOP
            // broadcast.
            mStartedCount = 0;
            sendBroadcast(new Intent(ACTION_ACTIVITY_STOP).putExtra("activity", getClass().getName()));
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the manager never holds a screen past its teardown.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
