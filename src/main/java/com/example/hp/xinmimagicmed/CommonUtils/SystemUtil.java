/*
 * Static accessors that return the handset model and the Android release string straight from
 * android.os.Build.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.os.Build;

/**
 * 手机系统信息
 */
public class SystemUtil {

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** Android系统版本号 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
