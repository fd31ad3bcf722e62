/*
 * Keeps a lock-guarded list of live activities; finish() takes a snapshot of it and closes each
 * one on the main thread.
 */
package com.example.hp.xinmimagicmed.Manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面（BaseActivity创建时加入、销毁时移除），finish()关闭当前所有界面
 */
public class ActivityManager {
    private static final List<Activity> mActivityList = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * 关闭调用时已打开的所有界面；可在子线程调用，在主线程执行
     */
    public static void finish() {
        final List<Activity> activities;
        synchronized (ActivityManager.class) {
            // Copying under the lock lets activities remove themselves while finishing without
            // changing the list being walked; activities opened after this point are not closed.
            activities = new ArrayList<>(mActivityList);
        }
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : activities) {
                    // Skips activities that are already finishing, so none is finished twice.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            // Activity.finish runs on the main thread; calls from other threads post the whole
            // batch there.
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }
}
