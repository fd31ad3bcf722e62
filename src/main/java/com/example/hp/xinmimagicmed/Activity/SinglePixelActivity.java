/*
 * Bare one-pixel window. It extends Activity directly, so BaseActivity does not count it,
 * ActivityManager does not keep it and it sends no resume or stop broadcasts. It registers itself
 * with ScreenManager so that finishActivity can close it.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.example.hp.xinmimagicmed.CommonUtils.ScreenManager;
import com.orhanobut.logger.Logger;

/**
 * 锁屏时显示的一像素Activity（左上角1x1），由ScreenManager启动和关闭
 */
public class SinglePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("SinglePixelActivity onCreate");
        Window window = getWindow();
        // Top-left gravity with x and y at 0 pins the window to the corner, and a width and height
        // of 1 shrink it to a single pixel.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
    }
}
