package com.example.hp.xinmimagicmed.Configure;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置：文件路径和服务器地址（测试和启动时可改为本机的替代服务）
 */
public class appConfigure {
    /** 心电记录根目录：<外部存储>/XinMi，记录在 CR_PATH/<手机号>/<开始时间>.* ，固件下载也在此目录 */
    public static String CR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "XinMi";
    /** OTA升级读取的固件文件（.cyacd） */
    public static String FW_FILE_PATH = CR_PATH + File.separator + "firmware.cyacd";

    /** 云服务器 */
    public static String SERVER_URL = "http://api.ecgcloud.example";
    /** 版本服务器（APP版本检查） */
    public static String VERSION_SERVER_URL = "http://api.ecg-vendor.example";
    /** 微信OAuth服务器 */
    public static String WEIXIN_URL = "https://api.weixin.qq.com";
    /** MQTT服务器（实时转发心电数据） */
    public static String MQTT_BROKER_URL = "tcp://mqtt.ecgcloud.example:1883";
}
