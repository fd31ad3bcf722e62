/*
 * Supplies a fixed title and a fixed body for PlainPage. The body is one string joined with
 * newlines, with a middle dot before each item, and nothing in it is computed.
 */
package com.example.hp.xinmimagicmed.Activity;

/**
 * 心脏知识介绍页面
 */
public class about_heart extends PlainPage {

    @Override
    protected String pageTitle() {
        return "关于心脏";
    }

    @Override
    protected String pageText() {
        return "测量结果页面给出本次测量的分析：\n\n"
                + "· 心率：最高、最低和平均心率。成人安静时的正常心率为每分钟60～100次。\n"
                + "· 心动过缓：心率低于每分钟60次。\n"
                + "· 心动过速：心率高于每分钟100次。\n"
                + "· 停搏：两次心跳间隔超过2秒，结果中列出停搏次数和时长范围。\n"
                + "· 早搏：早搏占心跳的比例低于1%为极少，1%～5%为偶发，高于5%为频发。\n"
                + "· 房颤负荷、室性和室上性心动过速的次数。\n\n"
                + "测量不少于60秒且至少有10次心跳时，记录才会保存。"
                + "结果出现异常时，请精心呵护，及时就医。";
    }
}
