/*
 * Lazily created singleton that keeps only the application Context. startActivity launches
 * SinglePixelActivity, which calls setSingleActivity from its onCreate. finishActivity later
 * finishes that activity through a weak reference and then forgets it.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.hp.xinmimagicmed.Activity.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * 锁屏时启动一个像素的Activity，使进程保持在前台；亮屏时把它关闭
 */
public class ScreenManager {
    private static ScreenManager mScreenManager;
    private Context mContext;
    private WeakReference<Activity> mActivityRef;

    private ScreenManager(Context context) {
        // The application context keeps the singleton from holding the caller's Activity; the
        // context passed on later calls is ignored.
        mContext = context.getApplicationContext();
    }

    public static ScreenManager getScreenManagerInstance(Context context) {
        if (mScreenManager == null) {
            mScreenManager = new ScreenManager(context);
        }
        return mScreenManager;
    }

    /**
     * 一像素Activity创建时登记自己，以便finishActivity关闭它
     */
    public void setSingleActivity(Activity activity) {
        // Held weakly, so a page the system destroys can be collected even if finishActivity is
        // never called.
        mActivityRef = new WeakReference<>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(mContext, SinglePixelActivity.class);
        // Required because the context used to start the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void finishActivity() {
        if (mActivityRef != null) {
            Activity activity = mActivityRef.get();
            if (activity != null) {
                activity.finish();
            }
            // Cleared even when the activity was already collected, so a second call does nothing.
            mActivityRef = null;
        }
    }
}
