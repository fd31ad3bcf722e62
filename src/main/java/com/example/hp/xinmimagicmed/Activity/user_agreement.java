/*
 * Fixed title and numbered agreement text for PlainPage, with items separated by newlines.
 */
package com.example.hp.xinmimagicmed.Activity;

/**
 * 用户协议页面
 */
public class user_agreement extends PlainPage {

    @Override
    protected String pageTitle() {
        return "用户协议";
    }

    @Override
    protected String pageText() {
        return "欢迎使用心蜜。注册或登录即表示您同意以下内容：\n\n"
                + "1. 账户以手机号和密码注册，也可绑定微信或支付宝账号登录。请妥善保管密码。\n"
                + "2. 您在个人资料中填写的姓名、性别、生日、身高、体重、吸烟情况、病史和紧急联系人保存在心蜜服务器。\n"
                + "3. 您上传的心电记录、测量信息和主诉用于生成云报告和医生报告，以及医生服务。\n"
                + "4. 医生报告和医生服务需要有效的心呵护会员服务。\n"
                + "5. 心蜜的测量和分析结果仅供参考，身体不适时请及时就医。";
    }
}
