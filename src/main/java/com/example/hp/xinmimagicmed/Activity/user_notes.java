/*
 * Fixed title and five numbered notes for PlainPage, one per line.
 */
package com.example.hp.xinmimagicmed.Activity;

/**
 * 会员服务用户须知页面
 */
public class user_notes extends PlainPage {

    @Override
    protected String pageTitle() {
        return "用户须知";
    }

    @Override
    protected String pageText() {
        return "1. 扫描会员服务二维码卡片后，可查看服务内容并绑定医生。\n"
                + "2. 会员服务在卡片所示的有效期内可用，服务开始日期自绑定成功开始计算。\n"
                + "3. 服务卡包含心电报告解读、健康管理、电话咨询、门诊预约、手术预约和心脏评估，各项按次数计算。\n"
                + "4. 每请求一次医生报告，使用一次服务次数。\n"
                + "5. 有效期外不能获取医生报告。";
    }
}
