/*
 * Reuses report_acquire unchanged apart from the title, so the URL extra, cookie and back handling
 * are the same.
 */
package com.example.hp.xinmimagicmed.Activity;

/**
 * 服务购买页面（H5）：同心电报告页面，加载Intent中"urlhtml5"的地址，带上登录会话的cookie
 */
public class purchase_service extends report_acquire {

    @Override
    protected String pageTitle() {
        return "购买服务";
    }
}
