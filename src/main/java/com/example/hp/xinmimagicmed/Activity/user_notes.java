package com.example.hp.xinmimagicmed.Activity;

/**
 * 会员服务用户须知页面
 */
public class user_notes extends PlainPage {

    @Override
    protected String pageTitle() {
        return "用户须知";
    }
}
