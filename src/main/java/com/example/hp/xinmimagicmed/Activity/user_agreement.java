package com.example.hp.xinmimagicmed.Activity;

/**
 * 用户协议页面
 */
public class user_agreement extends PlainPage {

    @Override
    protected String pageTitle() {
        return "用户协议";
    }
}
