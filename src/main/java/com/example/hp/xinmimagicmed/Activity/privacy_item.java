package com.example.hp.xinmimagicmed.Activity;

/**
 * 隐私条款页面
 */
public class privacy_item extends PlainPage {

    @Override
    protected String pageTitle() {
        return "隐私条款";
    }
}
