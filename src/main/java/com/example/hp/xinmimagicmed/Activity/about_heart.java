package com.example.hp.xinmimagicmed.Activity;

/**
 * 心脏知识介绍页面
 */
public class about_heart extends PlainPage {

    @Override
    protected String pageTitle() {
        return "关于心脏";
    }
}
