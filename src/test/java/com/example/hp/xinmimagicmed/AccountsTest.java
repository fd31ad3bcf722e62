package com.example.hp.xinmimagicmed;

import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.fast_register;
import com.example.hp.xinmimagicmed.Activity.getback_psw;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.modify_psw;
import com.example.hp.xinmimagicmed.Activity.suggest_feed;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through their screens against the server stand-in: password login, register, reset a
 * forgotten password, change password (with an expired session), feedback and logout. */
public class AccountsTest extends AppTestBase {
    private static final String PHONE = "13800000001", PSW = "abc123";

    @Test
    public void passwordLogin() {
        JSONObject account = server.addAccount(PHONE, PSW);
        login_page login = open(login_page.class);
        click(login, R.id.button_login);
        // The empty-field check runs locally, so its toast is already there right after the click.
        assertToast("输入手机号码!");
        type(login, R.id.edit_phone, PHONE);
        tap(login, R.id.button_login);
        assertToast("输入手机密码!");
        type(login, R.id.edit_psw, "abc999");
        tap(login, R.id.button_login);
        // The server rejects the wrong password, so the toast only comes after its reply on
        // another thread.
        waitForToast("密码错误");
        type(login, R.id.edit_psw, PSW);
        tap(login, R.id.button_login);
        started(main_menu.class);
        assertEquals(account.getString("appuserId"), sp_manager.getLoginUserID(app));
        assertEquals(account.getString("appaccountId"), Utils.getStringSharedPreference(app, "appaccountId"));
        for (String key : new String[]{"psw", "user_userpsw_login"})      // kept for a later login, not in plain text
            assertEquals(PSW, AESUtils.getInstance().decrypt(Utils.getStringSharedPreference(app, key)));
        // Login also stores a session for later requests and saves the user row locally with the
        // serial number the server holds for the account.
        assertTrue(sp_manager.getSession(app).startsWith("JSESSIONID="));
        UserInfoBean user = UserSQLiteOperate.getInstance(app).selectById(account.getString("appuserId"));
        assertEquals(account.getString("serialNumber"), user.getSerialNumber());
    }

    /** A user with an account signs in on login_page; main_menu opens. */
    private main_menu menu() {
        signIn(PHONE, PSW);
        return open(main_menu.class);
    }

    /** Opens the slide menu and taps an entry. */
    private static void drawerItem(main_menu menu, int position) {
        click(menu, R.id.image_slidingmenu);
        shadowOf((ListView) menu.findViewById(R.id.list_menu)).performItemClick(position);
        idle();
    }

    @Test
    public void register() {
        server.addAccount(PHONE, PSW);
        click(open(login_page.class), R.id.text_newregister);
        fast_register reg = next(fast_register.class);
        String phone = "13900000002";
        type(reg, R.id.edit_phone, phone);
        // The app asks the server whether the number is free, so the get-code button is awaited
        // rather than checked at once.
        waitFor("get-code enabled", () -> reg.findViewById(R.id.button_getveri).isEnabled());
        type(reg, R.id.edit_phone, PHONE);
        waitForToast("手机号已注册");
        waitFor("get-code disabled", () -> !reg.findViewById(R.id.button_getveri).isEnabled());
        type(reg, R.id.edit_phone, phone);
        type(reg, R.id.edit_setpsw, PSW);
        type(reg, R.id.edit_confirmpsw, PSW);
        ((CheckBox) reg.findViewById(R.id.check_box)).setChecked(true);
        tap(reg, R.id.button_getveri);
        waitForToast("获取验证码成功！");
        String code = server.codeFor(phone);
        // Types a code that cannot match: "111111" if the real code is "000000", otherwise
        // "000000".
        type(reg, R.id.edit_verifienum, code.equals("000000") ? "111111" : "000000");
        tap(reg, R.id.button_confirm);
        waitForToast("验证码错误");
        // After expiry even the right code is refused, with a different message from the one for a
        // wrong code.
        server.expireCode(phone);
        type(reg, R.id.edit_verifienum, code);
        tap(reg, R.id.button_confirm);
        waitForToast("验证码已过期");

        tap(reg, R.id.button_getveri);
        waitForToast("获取验证码成功！");
        type(reg, R.id.edit_verifienum, server.codeFor(phone));
        String url = appConfigure.SERVER_URL;
        appConfigure.SERVER_URL = "http://127.0.0.1:1";                    // the server cannot be reached
        tap(reg, R.id.button_confirm);
        waitForToast("连接服务器超时，请检查网络连接！");
        // SERVER_URL is a static field, so it is put back before the next tap; otherwise the rest
        // of the test could not reach the server.
        appConfigure.SERVER_URL = url;
        tap(reg, R.id.button_confirm);
        started(login_page.class);
        assertToast("注册成功");
        // The server keeps the password from the form, and the app saves the phone as the login
        // phone.
        assertEquals(PSW, server.account(phone).getString("password"));
        assertEquals(phone, sp_manager.getLoginPhone(app));
    }

    @Test
    public void resetForgottenPasswordThenLogin() {
        server.addAccount(PHONE, PSW);
        click(open(login_page.class), R.id.text_forgetpsw);
        getback_psw reset = next(getback_psw.class);
        type(reset, R.id.edit_phone, PHONE);
        tap(reset, R.id.button_getveri);
        waitForToast("获取验证码成功！");
        type(reset, R.id.edit_verifienum, server.codeFor(PHONE));
        type(reset, R.id.edit_setpsw, "new456");
        type(reset, R.id.edit_confirmpsw, "new456");
        tap(reset, R.id.button_confirm);
        login_page login = next(login_page.class);
        // The reset page finishes and starts login_page, which arrives with the new password
        // already in its field.
        waitFor("the reset page to close", reset::isFinishing);
        // Waits for the OkHttp callback threads to return before the field is read and the button
        // tapped.
        callbacksReturn();
        assertEquals("new456", text(login, R.id.edit_psw));
        tap(login, R.id.button_login);
        started(main_menu.class);
    }

    @Test
    public void changePasswordRenewsAnExpiredSession() {
        // Entry 3 of the slide menu opens modify_psw, which next() then confirms.
        drawerItem(menu(), 3);
        modify_psw modify = next(modify_psw.class);
        type(modify, R.id.et_origin_psw, "abc999");
        type(modify, R.id.et_new_psw, "new456");
        type(modify, R.id.et_confirm_newpsw, "new456");
        click(modify, R.id.button_confirm);
        waitForToast("原密码错误");

        String session = sp_manager.getSession(app);
        // Ends the session on the server, so the app has to log in again before the change can go
        // through.
        assertTrue(server.expireSession(session));
        type(modify, R.id.et_origin_psw, PSW);
        click(modify, R.id.button_confirm);
        waitForToast("密码修改成功！");
        started(main_menu.class);
        assertEquals("new456", server.account(PHONE).getString("password"));
        for (String key : new String[]{"psw", "user_userpsw_login"})      // the silent logins use the new one
            assertEquals("new456", AESUtils.getInstance().decrypt(Utils.getStringSharedPreference(app, key)));
        // A new session shows that the app logged in again after the expired one was refused.
        assertNotEquals(session, sp_manager.getSession(app));
    }

    @Test
    public void feedback() {
        // Entry 4 of the slide menu opens the feedback screen.
        drawerItem(menu(), 4);
        suggest_feed feed = next(suggest_feed.class);
        tap(feed, R.id.button_confirm);
        assertToast("请输入要反馈的内容");
        type(feed, R.id.et_suggestfeed, "测量很方便");
        // The counter shows the characters typed against the limit: the five characters of the
        // text, out of 120.
        assertEquals("5/120", text(feed, R.id.tv_count));
        tap(feed, R.id.button_confirm);
        started(main_menu.class);
        assertEquals(Arrays.asList("测量很方便"), server.feedbacks());
    }

    @Test
    public void logoutFromTheDrawer() {
        main_menu menu = menu();
        String session = sp_manager.getSession(app);
        click(menu, R.id.image_slidingmenu);
        click(menu, R.id.linear_exit);
        started(login_page.class);
        assertTrue(menu.isFinishing());
        assertEquals("", sp_manager.getLoginUserID(app));
        assertEquals("", sp_manager.getLoginPhone(app));
        assertEquals("", sp_manager.getLoginUserPsw(app));
        // The logout toast follows the server's reply, so it is awaited after the screen change.
        waitForToast("退出登录成功");
        callbacksReturn();
        // The result is false because the server no longer holds the session, so the logout
        // reached it.
        assertFalse(server.expireSession(session));
    }
}
