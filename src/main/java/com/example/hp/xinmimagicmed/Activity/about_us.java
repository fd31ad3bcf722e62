package com.example.hp.xinmimagicmed.Activity;

/**
 * 关于我们页面
 */
public class about_us extends PlainPage {

    @Override
    protected String pageTitle() {
        return "关于我们";
    }
}
