/*
 * Drives the login page's WeChat and Alipay buttons end to end against the server object inherited
 * from AppTestBase, checking what the screens do and what the server account, the preferences and
 * the local user table end up holding. A first sign-in lands on a phone-binding form, inside
 * WXEntryActivity for WeChat and in BindPhone for Alipay. Once the account is bound and its
 * profile has a name, a later sign-in goes straight to main_menu without a second account. The
 * checks helper walks one binding form through its input rules in order, so it expects a form
 * nobody has touched yet.
 */
package com.example.hp.xinmimagicmed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.BindPhone;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.example.hp.xinmimagicmed.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat and Alipay sign-in through their stand-ins and the server stand-in, and binding a phone to them. */
public class ThirdPartySignInTest extends AppTestBase {
    /**
     * PSW has six letters and digits, the shortest password Utils.isPassWord accepts.
     */
    private static final String PHONE = "13800000001", PSW = "abc123";

    /**
     * Each call opens a new login page, so repeated sign-ins in one test start from a fresh
     * screen.
     */
    private WXEntryActivity weChat() {
        tap(open(login_page.class), R.id.weichat_Login);
        return next(WXEntryActivity.class);
    }

    /**
     * For Alipay the tap leads directly to the BindPhone form.
     */
    private BindPhone alipay() {
        tap(open(login_page.class), R.id.alipay_Login);
        return next(BindPhone.class);
    }

    @Test
    public void weChatSignInBindsAPhoneThenGoesStraightIn() {
        // the user refuses in WeChat: back to the login
        login_page login = open(login_page.class);
        tap(login, R.id.weichat_Login);
        assertTrue(login.isFinishing());
        // The tap finishes the login page; a cancel code handed to the entry activity in the
        // wxapi_resp_errcode extra must start login_page again.
        Intent refused = started(WXEntryActivity.class).putExtra("wxapi_resp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        open(WXEntryActivity.class, refused);
        started(login_page.class);

        WXEntryActivity wx = weChat();
        waitForToast("微信授权成功，请绑定手机");
        // After authorisation the binding form lives in WXEntryActivity itself, which must stay
        // open.
        assertFalse(wx.isFinishing());
        type(wx, R.id.edit_phone, PHONE);
        click(wx, R.id.button_getveri);
        // The code request runs in the background, so the test polls until the server has recorded
        // a code for the number.
        waitFor("code sent", () -> server.codeFor(PHONE) != null);
        type(wx, R.id.edit_verifienum, server.codeFor(PHONE));
        type(wx, R.id.edit_setpsw, PSW);
        type(wx, R.id.edit_confirmpsw, PSW);
        ((CheckBox) wx.findViewById(R.id.check_box)).setChecked(true);
        String url = appConfigure.SERVER_URL;
        // SERVER_URL is a mutable static, so this confirm fails alone; it must be restored before
        // the retry and before any later test runs.
        appConfigure.SERVER_URL = "http://127.0.0.1:1";                    // the server cannot be reached
        click(wx, R.id.button_confirm);
        waitForToast("服务器连接超时，请检查网络！");
        appConfigure.SERVER_URL = url;
        tap(wx, R.id.button_confirm);
        // A new account has no profile yet, so binding ends on customer_paper rather than
        // main_menu.
        started(customer_paper.class);
        JSONObject account = server.account(PHONE);
        assertEquals(PSW, account.getString("password"));
        // The server account now holds the password typed in the form and a WeChat union id, and
        // the sign-in stored its user id, account id and phone in the preferences.
        assertTrue(account.getString("wxUnionId").startsWith("u"));
        assertEquals(account.getString("appuserId"), sp_manager.getLoginUserID(app));
        assertEquals(account.getString("appaccountId"), Utils.getStringSharedPreference(app, "appaccountId"));
        assertEquals(PHONE, sp_manager.getLoginPhone(app));

        // Giving the server account a name lets the next WeChat sign-in skip the form and open
        // main_menu, with the name copied into the local user table and still one account.
        account.put("name", "张三");   // the profile was filled in
        wx = weChat();
        started(main_menu.class);
        assertEquals(1, server.accounts().size());
        assertEquals("张三", UserSQLiteOperate.getInstance(app).selectById(account.getString("appuserId")).getName());
        // The entry activity is finished only once idle() has let pending work run.
        idle();
        assertTrue(wx.isFinishing());

        // without WeChat the login page stays and says so
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        login = open(login_page.class);
        tap(login, R.id.weichat_Login);
        assertToast("未检测到微信");
        assertFalse(login.isFinishing());
    }

    @Test
    public void alipaySignInBindsARegisteredPhoneThenGoesStraightIn() {
        // The phone is registered before the sign-in, so the form hides the password pair and the
        // existing password must survive binding.
        JSONObject account = server.addAccount(PHONE, PSW);
        account.put("name", "张三");
        BindPhone form = alipay();
        type(form, R.id.edit_phone, PHONE);
        waitFor("password pair hidden", () -> form.findViewById(R.id.ll_bindpsw).getVisibility() == View.GONE);
        click(form, R.id.button_getveri);
        waitFor("code sent", () -> server.codeFor(PHONE) != null);
        type(form, R.id.edit_verifienum, server.codeFor(PHONE));
        ((CheckBox) form.findViewById(R.id.check_box)).setChecked(true);
        click(form, R.id.button_confirm);
        started(main_menu.class);
        assertEquals(1, server.accounts().size());
        // Binding stores an Alipay user id on the existing account instead of creating another
        // one.
        assertTrue(account.getString("alipayUserId").startsWith("2088"));
        assertEquals(PSW, account.getString("password"));
        assertEquals(account.getString("appuserId"), sp_manager.getLoginUserID(app));
        assertEquals(PHONE, sp_manager.getLoginPhone(app));
        assertEquals("张三", UserSQLiteOperate.getInstance(app).selectById(account.getString("appuserId")).getName());

        // A second Alipay sign-in skips the form entirely and still leaves a single account.
        tap(open(login_page.class), R.id.alipay_Login);
        started(main_menu.class);
        assertEquals(1, server.accounts().size());
    }

    /** The form's checks, in the order a user meets them; a new phone gets its code at the end. */
    private void checks(Activity form, String boundElsewhere, String newPhone) {
        // The agreement box is checked before any field: with it clear, confirm complains about
        // the agreement even though phone and code are empty.
        click(form, R.id.button_confirm);
        assertToast("请阅读并同意用户协议与隐私条款！");
        ((CheckBox) form.findViewById(R.id.check_box)).setChecked(true);
        click(form, R.id.button_confirm);
        assertToast("请输入手机号和验证码！");
        click(form, R.id.button_getveri);
        assertToast("请输入手机号码");

        // The password pair shows or hides by whether the server knows the typed number, which is
        // looked up as the phone changes, hence the waits.
        type(form, R.id.edit_phone, "13900000002");   // registered: no password needed
        waitFor("password pair hidden", () -> form.findViewById(R.id.ll_bindpsw).getVisibility() == View.GONE);
        type(form, R.id.edit_phone, "13900000003");   // new: a password is set
        waitFor("password pair shown", () -> form.findViewById(R.id.ll_bindpsw).getVisibility() == View.VISIBLE);
        // The number is new and the pair visible, so confirm checks an empty password, then an
        // empty confirmation, then a mismatch of abc123 against abc124.
        type(form, R.id.edit_verifienum, "123456");
        click(form, R.id.button_confirm);
        assertToast("密码为空！");
        type(form, R.id.edit_setpsw, PSW);
        click(form, R.id.button_confirm);
        assertToast("请确认密码！");
        type(form, R.id.edit_confirmpsw, "abc124");
        click(form, R.id.button_confirm);
        assertToast("两次密码输入不一致！");

        type(form, R.id.edit_phone, PHONE);
        // A number already bound to another account of the same provider is reported as soon as it
        // is typed.
        waitForToast(boundElsewhere);
        int shown = ShadowToast.shownToastCount();
        click(form, R.id.button_getveri);
        // Asking for a code on that number adds exactly one toast, the same warning, and the
        // server records no code.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertToast(boundElsewhere);
        assertNull(server.codeFor(PHONE));
        type(form, R.id.edit_phone, "1390000000x");   // the server refuses the number
        // The format error arrives after the server answers, so the test waits for the toast.
        waitForToast("手机号格式错误");
        type(form, R.id.edit_phone, newPhone);
        waitFor("password pair shown", () -> form.findViewById(R.id.ll_bindpsw).getVisibility() == View.VISIBLE);
        // Each form is given its own new number so that a code recorded on the first pass cannot
        // satisfy the second.
        tap(form, R.id.button_getveri);
        waitFor("code sent", () -> server.codeFor(newPhone) != null);
    }

    @Test
    public void bindFormsCheckTheirInput() {
        // PHONE is bound to other WeChat and Alipay ids so both forms refuse it, and 13900000002
        // is registered so typing it hides the password pair.
        JSONObject bound = server.addAccount(PHONE, PSW);
        bound.put("wxUnionId", "u-someone-else");
        bound.put("alipayUserId", "2088000000000000");
        server.addAccount("13900000002", PSW);
        WXEntryActivity wx = weChat();
        waitForToast("微信授权成功，请绑定手机");
        checks(wx, "该手机号已绑定其他微信", "13900000004");
        checks(alipay(), "该手机号已绑定其他支付宝", "13900000005");
    }
}
