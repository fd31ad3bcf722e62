/*
 * Shows short toasts from any thread through one shared instance. getInstanc keeps the latest
 * application context, and showToast either shows the message at once on the main thread or posts
 * it to a main-looper Handler first.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Application.myApplication;

/**
 * Toast提示，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtils {
    private static ToastUtils mInstance;
    private Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstanc(Context context) {
        if (mInstance == null) {
            mInstance = new ToastUtils();
        }
        if (context != null) {
            // Only the application context is stored, so the singleton never holds on to an
            // Activity; a null argument leaves the earlier context in place.
            mInstance.mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    public void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
        }
    }

    private void show(String msg) {
        // Falls back to the global context when getInstanc was only ever called with null; with
        // neither context, the message is dropped.
        Context context = mContext != null ? mContext : myApplication.getGlobalContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
