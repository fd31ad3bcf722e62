/*
 * Fixed title and body text for PlainPage, listing the collected data categories as dot-prefixed
 * lines.
 */
package com.example.hp.xinmimagicmed.Activity;

/**
 * 隐私条款页面
 */
public class privacy_item extends PlainPage {

    @Override
    protected String pageTitle() {
        return "隐私条款";
    }

    @Override
    protected String pageText() {
        return "心蜜会收集和使用以下信息：\n\n"
                + "· 账户信息：手机号和密码。密码加密后发送到心蜜服务器。\n"
                + "· 第三方登录：使用微信或支付宝登录时，您的心蜜账户与该微信或支付宝账号关联。\n"
                + "· 个人资料：姓名、性别、生日、身高、体重、吸烟情况、病史、紧急联系人姓名和电话。\n"
                + "· 心电数据：心电记录、测量信息（测量时间、时长、设备地址和分析结果）以及您填写的主诉。\n\n"
                + "这些信息只用于您的账户、云报告、医生报告和医生服务。";
    }
}
