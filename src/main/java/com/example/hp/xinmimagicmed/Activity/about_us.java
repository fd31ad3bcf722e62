/*
 * Text page whose body is built each time the page is created; only the version line varies, read
 * through APKVersionUtil.getVerName.
 */
package com.example.hp.xinmimagicmed.Activity;

import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;

/**
 * 关于我们页面
 */
public class about_us extends PlainPage {

    @Override
    protected String pageTitle() {
        return "关于我们";
    }

    @Override
    protected String pageText() {
        // getVerName returns an empty string when the package lookup fails, leaving this line as
        // just its label.
        return "心蜜 —— 随身心电监测\n\n"
                + "心蜜与心蜜设备一起使用：\n"
                + "· 连接设备后实时显示心电图和心率；\n"
                + "· 保存每次测量的心电记录，并分析心率、早搏、停搏等；\n"
                + "· 上传记录，获取云报告和医生报告；\n"
                + "· 记录健康日记。\n\n"
                + "版本：" + APKVersionUtil.getVerName(this) + "\n\n"
                + "Powered by Examplecorp";
    }
}
