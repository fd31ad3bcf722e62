/*
 * Static helpers that share one preferences file through getPreferences, plus a process-wide
 * double-click guard, input format checks, hex formatting of byte arrays and the broadcast filter
 * for Bluetooth and OTA events. The preference getters return fixed defaults, so a missing key
 * reads the same as a stored empty string, false or zero.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.example.hp.xinmimagicmed.Common.share_title;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;

/**
 * 公共工具：SharedPreferences读写（与sp_manager同一个文件share_title.SYSTEM_SETTING）、
 * 防连续点击、输入格式检查、蓝牙广播过滤器
 */
public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;  //两次点击的最小间隔（毫秒）
    private static long mLastClickTime = 0;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
    }

    public static String getStringSharedPreference(Context context, String key) {
        // Returns an empty string for a missing key; null is never stored, because the setter
        // removes the key instead.
        return getPreferences(context).getString(key, "");
    }

    /**
     * value为null时删除该项
     */
    public static void setStringSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously on the calling thread; its boolean result is not used here.
        editor.commit();
    }

    public static boolean getBooleanSharedPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanSharedPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntSharedPreference(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setIntSharedPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 距上次（被接受的）点击不足MIN_CLICK_DELAY_TIME时返回true
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: a click accepted at 1000 ms makes one at 1500 ms return true without moving the
        // reference time, so the next accepted click is any at or after 2000 ms. The starting
        // value 0 lets the first click through.
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }

    /**
     * 密码格式：6-16位字母或数字
     */
    public static boolean isPassWord(String password) {
        // matches tests the whole string: six letters or digits pass, five fail, and any
        // underscore, space or symbol fails.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * 姓名格式：2-12个汉字或字母
     */
    public static boolean isLegalName(String name) {
        // The range covers the common CJK ideographs; digits, spaces and separators between name
        // parts are rejected.
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z]{2,12}");
    }

    /**
     * 去掉空格、制表符和换行
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /**
     * 字节数组转十六进制文本，如 "01 A2 FF"
     */
    public static String ByteArraytoHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // %02X formats a negative byte as its unsigned value, so -1 becomes FF. Each pair
                // gets a trailing space, and trim removes the last one; null or empty input gives
                // an empty string.
                sb.append(String.format("%02X ", b));
            }
        }
        return sb.toString().trim();
    }

    /**
     * MagitorMonitorControl接收的蓝牙及OTA广播
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED_UNEXPECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_WRITE_SUCCESS);
        filter.addAction(MagitorMonitorControl.ACTION_DEVICE_NOFOUND);
        filter.addAction("com.example.bluetooth.le.ACTION_OTA_STATUS");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }
}
