/*
 * Signs a user in with WeChat and, when the account has no phone number yet, binds a phone number
 * to it. The WeChat SDK hands its result to onResp. For a login, the one-time code is swapped for
 * a token, and the openid and unionid from it are sent to WeichatLogin. If the server reports a
 * bound phone, the user's data is saved and the next screen opens. Otherwise the screen stays up
 * for binding. Phone entry triggers a registration check, the verification-code button starts a
 * countdown, and confirm runs inputCheck and then WeichatBindPhone. The okhttp callbacks send view
 * changes (dialog, password block, button resets) through mHandler, while some toasts are shown
 * straight from the callbacks.
 */
package com.example.hp.xinmimagicmed.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.BaseActivity;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.privacy_item;
import com.example.hp.xinmimagicmed.Activity.user_agreement;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Manager.ActivityManager;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the WeChat SDK event handler, the HTTP helper's feedback target and the click listener
 * for every clickable view, so one instance receives results from all three sources.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler,ClientFeedback,View.OnClickListener{
    private final static String TAG = WXEntryActivity.class.getSimpleName() + "TAG";
    /**
     * App id used both to create the SDK api in onCreate and, together with WX_APP_SECRET, to
     * exchange the login code for a token.
     */
    private final static String WX_APP_ID = "YOUR_WX_APP_ID";
    private final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * Compared against BaseResp.getType() in onResp to tell a login result from a share result.
     */
    private final static int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private final static int RETURN_MSG_TYPE_SHARE = 2; //分享
    /**
     * Countdown length in seconds for the verification-code button; TIME_COUNT starts from it and
     * is reset to it after each countdown or input error.
     */
    private final int REQUEST_TIME_OUT_S  = 60;
    /**
     * A phone number counts as complete at exactly this many characters; the TextWatcher only
     * queries the server at this length.
     */
    private final int PHONE_NUMBER_LENGTH = 11;
    /**
     * What codes for mHandler; each value selects one branch in handleMessage.
     */
    private static final int msg_showprogressdialog = 0x0001; //显示Progressdialog
    private static final int msg_dismissprogressdialog = 0x0002; //隐藏Progressdialog
    private static final int msg_dismissspdandexit = 0x0003;
    private static final int msg_setpsweditgone = 0x0004;
    private static final int msg_setpswviseble = 0x0005;
    private static final int msg_inputerror = 0x0006;
    private IWXAPI weiApi;
    private ToastUtils mToastUtils;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the decrypted verification code from the last successful GetVericode response.
     */
    private String veriCode;
    private String weichat_code;
    /**
     * Set from the server's appaccountId when the WeChat login succeeds but no phone is bound; it
     * becomes the id argument of WeichatBindPhone.
     */
    private String weichat_userId;
    private ImageView image_back;
    private Button button_getveri;
    private Button button_confirm;
    private CheckBox check_box;
    private TextView text_agreement;
    private TextView text_personal;
    private LinearLayout ll_bindpsw;
    private EditText edit_phone;
    private EditText edit_verifienum;
    private EditText edit_setpsw;
    private EditText edit_confirmpsw;
    private int TIME_COUNT = REQUEST_TIME_OUT_S;
    /**
     * Set by the registration check: true when the typed phone is registered and already linked to
     * WeChat, which makes the get-code button refuse to send.
     */
    private boolean isWebChat = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry_page);

        // handleIntent must run after the api exists; it makes the SDK call back onReq or onResp
        // with the result carried by the launching intent.
        weiApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        weiApi.handleIntent(this.getIntent(), this);

        // Views are bound after handleIntent. The SDK's response handling only starts network
        // calls and posts messages, and those use the views later.
        view_Init();
        mToastUtils = ToastUtils.getInstanc(this);
        Logger.i("微信登陆");
    }

    /**
     * Looks up every input and button, attaches this activity as the click listener, and attaches
     * mWatcher to the phone field so typing a full number starts the registration check.
     */
    private void view_Init(){
        image_back = (ImageView) findViewById(R.id.image_back);
        button_getveri = (Button) findViewById(R.id.button_getveri);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        text_agreement = (TextView) findViewById(R.id.text_agreement);
        text_personal = (TextView) findViewById(R.id.text_personal);
        check_box = (CheckBox) findViewById(R.id.check_box);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_verifienum = (EditText) findViewById(R.id.edit_verifienum);
        edit_setpsw = (EditText) findViewById(R.id.edit_setpsw);
        edit_confirmpsw = (EditText) findViewById(R.id.edit_confirmpsw);
        ll_bindpsw = (LinearLayout) findViewById(R.id.ll_bindpsw);
        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);
        edit_phone.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                finish();
                break;
            case R.id.button_getveri:
                // Rejects an empty phone number or one shorter than 11 characters; a longer entry
                // passes this check.
                if (TextUtils.isEmpty(edit_phone.getText()) || edit_phone.getText().length() < PHONE_NUMBER_LENGTH) {
                    mToastUtils.showToast("请输入手机号码");
                } else {
                    // isWebChat was set by the registration check, so a number already linked to
                    // another WeChat account gets a warning instead of a code request.
                    if (isWebChat) {
                        mToastUtils.showToast("该手机号已绑定其他微信");
                    }
                    else {
                        HttpMethod.getHttpInstance(this, this).GetVericode(String.valueOf(edit_phone.getText()),
                                new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        mToastUtils.showToast("连接服务器超时，请检查网络连接！");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Only a successful HTTP reply with result 0 stores the
                                        // code. A non-zero result is logged and ignored, while a
                                        // malformed body or HTTP failure shows a toast.
                                        if (response.isSuccessful()) {
                                            String str = response.body().string();
                                            Log.w(TAG,"ClientReturnMap = " + str);
                                            Logger.json(str);
                                            JSONObject FBStr;
                                            try
                                            {
                                                FBStr = JSON.parseObject(str);
                                            }catch (Exception e){
                                                mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                                return;
                                            }
                                            if (FBStr.getInteger("result") == 0)//数据返回成功
                                            {
                                                // The code arrives encrypted in "data" and is kept
                                                // in plain form after AES decryption.
                                                veriCode = AESUtils.getInstance().decrypt(FBStr.getString("data"));
                                                Logger.i("验证码获取成功");
                                            }
                                        }
                                        else {
                                            Log.d(TAG,"ResponseCallback = 不成功" + response.body().string());
                                            mToastUtils.showToast("获取验证码失败！");
                                        }
                                    }
                                });
                        // The button is disabled at once, without waiting for the reply. The
                        // runnable then counts down once per second. Traced with 60: the first
                        // tick after 1 s shows "60s", the tick at about 61 s shows "0s", and at
                        // about 62 s TIME_COUNT is -1, so it resets and enables the button.
                        button_getveri.setEnabled(false);
                        button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                        mHandler.postDelayed(runnable, 1000);
                    }
                }
                break;
            case R.id.text_agreement:
                Intent agreeIntent = new Intent(this, user_agreement.class);
                startActivity(agreeIntent);
                break;
            case R.id.text_personal:
                Intent privacyIntent = new Intent(this, privacy_item.class);
                startActivity(privacyIntent);
                break;
            case R.id.button_confirm:
                // inputCheck shows its own toast on failure, so nothing more is done here when it
                // returns false.
                if (inputCheck()) {
                    // The confirm button stays disabled until a bind reply comes back;
                    // msg_inputerror is what turns it back on after a failure.
                    button_confirm.setText("账号关联中。。。");
                    button_confirm.setEnabled(false);
                    // The password is only sent when one was typed, encrypted with AES; otherwise
                    // null goes to the server, as for an already registered number whose password
                    // block is hidden.
                    String psw = null;
                    if (!TextUtils.isEmpty(edit_setpsw.getText()))
                    {
                        psw = AESUtils.getInstance().encrypt(String.valueOf(edit_setpsw.getText()));
                    }
                    Logger.i("请求服务器，将手机号和微信进行绑定");
                    // The verification code is sent encrypted, and the account id comes from the
                    // earlier WeChat login.
                    WeichatBindPhone(weichat_userId, edit_phone.getText().toString(), psw, AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));
                }
                break;
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: agreement
     * checkbox, then phone and code present, then, only while the password block is visible,
     * password present, confirmation present and both equal.
     */
    private boolean inputCheck(){
        boolean result;

        if (!check_box.isChecked()) {
            Toast.makeText(this, "请阅读并同意用户协议与隐私条款！",Toast.LENGTH_SHORT).show();
            result = false;
            return  result;
        }

        if (TextUtils.isEmpty(edit_phone.getText()) || TextUtils.isEmpty(edit_verifienum.getText()))
        {
            Toast.makeText(WXEntryActivity.this,"请输入手机号和验证码！",Toast.LENGTH_SHORT).show();
            result = false;
            return  result;
        }
        else {
            result = true;
        }

        // The password block is shown only for unregistered numbers, so for a registered number
        // passing the first two checks is enough.
        if (ll_bindpsw.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(edit_setpsw.getText())) {
                Toast.makeText(this,"密码为空！",Toast.LENGTH_SHORT).show();
                result = false;
                return  result;
            } else if (TextUtils.isEmpty(edit_confirmpsw.getText())) {
                Toast.makeText(this,"请确认密码！",Toast.LENGTH_SHORT).show();
                result = false;
                return  result;
            } else if (!String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))) {
                Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                result = false;
                return  result;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Requests started by WeChat are not handled here; only responses are.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Called by the SDK from handleIntent. A user cancel returns to the login page, an OK result
     * is split by type, and any other error code shows a failure toast and leaves.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.i("取消分享");
                onBackPressed();
                break;
            // A login response starts the network chain. A share response just closes the
            // activity, and other types do nothing.
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType())
                {
                    case RETURN_MSG_TYPE_LOGIN:
                        // The progress dialog is created here, before the token request starts,
                        // and the later dismiss messages expect it.
                        mHandler.sendEmptyMessage(msg_showprogressdialog);
                        // The cast is valid because a login-type response is a SendAuth.Resp; its
                        // code can only be exchanged once for a token.
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        weichat_code = resp.code;
                        // Exchanges the code for the token reply. Every failure path posts
                        // msg_dismissspdandexit, which closes the dialog and returns to the login
                        // page.
                        HttpMethod.getHttpInstance(this, this).GetWeiChatToken(WX_APP_ID, WX_APP_SECRET, weichat_code, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mToastUtils.showToast("服务器连接超时，请检查网络！");
                                mHandler.sendEmptyMessage(msg_dismissspdandexit);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String s = response.body().string();
                                    JSONObject FSTobj;
                                    try
                                    {
                                        FSTobj = JSON.parseObject(s);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(msg_dismissspdandexit);
                                        return;
                                    }
                                    // A token reply with fewer than six top-level keys is treated
                                    // as a failed authorisation; only a fuller reply is trusted to
                                    // carry openid and unionid.
                                    if (FSTobj.size() < 6) {
                                        mHandler.sendEmptyMessage(msg_dismissspdandexit);
                                        mToastUtils.showToast("微信授权失败，请重新登录！");
                                    }
                                    else {
                                        Logger.i("请求到授权码，立刻去请求access token");
                                        // Both identifiers are AES-encrypted before being passed
                                        // to the app server login.
                                        WeichatLogin(AESUtils.getInstance().encrypt(FSTobj.getString("openid")), AESUtils.getInstance().encrypt(FSTobj.getString("unionid")));
                                    }
                                }
                                else {
                                    mHandler.sendEmptyMessage(msg_dismissspdandexit);
                                }

                            }
                        });
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Logger.i("分享完成，返回App");
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                Logger.i("onRespMessage = errcode_unknown");
                Toast.makeText(this, "微信授权失败！", Toast.LENGTH_SHORT).show();
                onBackPressed();
                finish();
                break;
        }
    }

    /**
     * Created during construction with no Looper argument, so it runs messages on the thread that
     * built the activity, the main thread. The network callbacks post here to change views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Stores the new dialog in mProgressDialog, which the two dismiss branches later
                // close.
                case msg_showprogressdialog://显示加载框
                    mProgressDialog = new ProgressDialog(WXEntryActivity.this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("正在获取微信权限。。。");
                    mProgressDialog.show();
                    break;

                case msg_dismissprogressdialog://隐藏加载框
                    mProgressDialog.dismiss();
                    break;
                // Used for any failure in the login chain: shows a toast, closes the dialog, and
                // onBackPressed sends the user to the login page.
                case msg_dismissspdandexit:
                    mToastUtils.showToast("微信授权请求失败，请重新请求！");
                    mProgressDialog.dismiss();
                    onBackPressed();
                    break;
                // Hides the password fields for an already registered number, which also makes
                // inputCheck skip the password checks.
                case msg_setpsweditgone:
                    ll_bindpsw.setVisibility(View.GONE);
                    break;
                case msg_setpswviseble:
                    ll_bindpsw.setVisibility(View.VISIBLE);
                    break;
                // Undoes a failed bind attempt. It stops the countdown, restores TIME_COUNT to 60,
                // and re-enables both buttons with their original labels so the user can request a
                // new code and retry.
                case msg_inputerror:
                    mHandler.removeCallbacks(runnable);
                    TIME_COUNT = REQUEST_TIME_OUT_S;
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                    button_getveri.setText("获取验证码");

                    button_confirm.setText("确认");
                    button_confirm.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Logs in to the app server with the encrypted WeChat ids plus an app-version string and a
     * device string like "model-Android-version". The reply decides between binding a phone here
     * and finishing the login.
     */
    private void WeichatLogin(String openid, String unioid)
    {
        String browser = "MagitorCare-Version:" + APKVersionUtil.getVerName(this);
        String os = SystemUtil.getSystemModel() + "-" + "Android-" + SystemUtil.getSystemVersion();
        HttpMethod.getHttpInstance(this, this).WeichatLogin(openid, unioid, browser, os, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mToastUtils.showToast("服务器连接超时，请检查网络！");
                mHandler.sendEmptyMessage(msg_dismissspdandexit);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The session cookie is taken from the first Set-Cookie header, even before the
                // status is checked. Only the part before the first ';' is kept, so "SID=abc;
                // Path=/" stores "SID=abc".
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() > 0)
                {
                    String session = cookies.get(0);
                    sp_manager.storeSession(WXEntryActivity.this, session.split(";")[0]);
                }


                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Logger.json(res);
                    JSONObject FSTobj;
                    try
                    {
                        FSTobj = JSON.parseObject(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(msg_dismissspdandexit);
                        return;
                    }
                    if (FSTobj.getInteger("result") == 0)
                    {
                        Logger.i("微信登录成功");
                        JSONObject data = FSTobj.getJSONObject("data");
                        // An empty phoneNo means the WeChat account exists but has no phone yet.
                        // The id is kept for binding, the dialog closes, and the user stays on
                        // this screen.
                        if (TextUtils.isEmpty(data.getString("phoneNo")))//微信登录成功，但手机号没有绑定
                        {
                            weichat_userId = data.getString("appaccountId");
                            mHandler.sendEmptyMessage(msg_dismissprogressdialog);
                            mToastUtils.showToast("微信授权成功，请绑定手机");
                        }
                        else {
                            Logger.i("已绑定手机号");
                            // With a bound phone, the phone and user id go to the MQTT service and
                            // the crash reporter, and the account fields are saved to shared
                            // preferences for other screens to read.
                            MQTTService.setClientIdAndTopic(data.getString("phoneNo"), data.getString("appuserId"));
                            CrashReport.setUserId(data.getString("phoneNo"));
                            Logger.i(data.getString("appuserId"));
                            Utils.setBooleanSharedPreference(WXEntryActivity.this,
                                    "mqtt_transmit_flag", data.getBoolean("isRtm"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "user_userid_login", data.getString("appuserId"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "user_userphone_login", data.getString("phoneNo"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "appaccountId", data.getString("appaccountId"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "communityId", data.getString("communityId"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "app_create_data", data.getString("createTime"));
                            Utils.setStringSharedPreference(WXEntryActivity.this,
                                    "serial_num", data.getString("serialNumber"));

                            // Registers appuserId as this device's push alias so pushes can be
                            // addressed to the user.
                            JPushInterface.setAlias(
                                    WXEntryActivity.this,
                                    100,
                                    data.getString("appuserId"));

                            // A missing name means the profile is incomplete, so the profile
                            // screen opens; otherwise the profile is cached in SQLite, the main
                            // menu opens, and all open activities are closed.
                            if (TextUtils.isEmpty(data.getString("name")))
                            {
                                Intent intent = new Intent(WXEntryActivity.this, customer_paper.class);
                                startActivity(intent);
                            }
                            else {
                                Logger.i("更新用户信息");
                                storeUserInfoToSqlite(data);
                                Intent intent_menu = new Intent(WXEntryActivity.this, main_menu.class);
                                startActivity(intent_menu);
                                ActivityManager.finish();//关闭当前所有的Activity
                            }
                        }
                    }
                    else {
                        // A non-zero result keeps the user here with the server's message; the
                        // dialog is dismissed both directly and through the handler.
                        mHandler.sendEmptyMessage(msg_dismissprogressdialog);
                        mProgressDialog.dismiss();
                        mToastUtils.showToast(FSTobj.getString("msg"));
                    }
                }
                else {
                    mHandler.sendEmptyMessage(msg_dismissspdandexit);
                }
            }
        });
    }

    /**
     * Sends the bind request with the WeChat account id, phone, optional encrypted password and
     * encrypted code. On success it finishes the login the same way WeichatLogin does for an
     * already bound account.
     */
    private void WeichatBindPhone(String id, String phone, String psw, String vericode)
    {

        HttpMethod.getHttpInstance(this, this).BindPhone(id, phone, psw, vericode, 0, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mToastUtils.showToast("服务器连接超时，请检查网络！");
                mHandler.sendEmptyMessage(msg_inputerror);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String res = response.body().string();
                    Logger.json(res);
                    JSONObject FSTobj;
                    try
                    {
                        FSTobj = JSON.parseObject(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        mToastUtils.showToast("手机绑定失败！");
                        mHandler.sendEmptyMessage(msg_inputerror);
                        return;
                    }
                    // Result 0 means bound. It records the phone for the crash reporter and the
                    // login phone, stores user and account ids, and sets the push alias before
                    // choosing the next screen.
                    if (FSTobj.getInteger("result") == 0)
                    {
                        CrashReport.setUserId(phone);
                        sp_manager.saveLoginPhone(WXEntryActivity.this, phone);
                        JSONObject userData = FSTobj.getJSONObject("data");
                        Logger.i(userData.getString("appuserId"));
                        Utils.setStringSharedPreference(WXEntryActivity.this,
                                "user_userid_login", userData.getString("appuserId"));
                        Utils.setStringSharedPreference(WXEntryActivity.this,
                                "appaccountId", userData.getString("appaccountId"));

                        JPushInterface.setAlias(
                                WXEntryActivity.this,
                                100,
                                userData.getString("appuserId"));

                        // Same split as in WeichatLogin: no name opens the profile screen, a name
                        // caches the profile and opens the main menu.
                        if (TextUtils.isEmpty(userData.getString("name")))
                        {
                            Intent intent = new Intent(WXEntryActivity.this, customer_paper.class);
                            startActivity(intent);
                        }
                        else {
                            storeUserInfoToSqlite(userData);

                            Intent intent_menu = new Intent(WXEntryActivity.this, main_menu.class);
                            startActivity(intent_menu);
                            ActivityManager.finish();
                        }
                    }
                    else if (FSTobj.getInteger("result") == 1)
                    {
                        mToastUtils.showToast(FSTobj.getString("msg"));
                        mHandler.sendEmptyMessage(msg_inputerror);
                    }
                    else if (FSTobj.getInteger("result") == 2)
                    {
                        mToastUtils.showToast("登录时间过长，请重新微信授权！");
                        mHandler.sendEmptyMessage(msg_inputerror);
                    }
                    else if (FSTobj.getInteger("result") == 11)
                    {
                        mHandler.sendEmptyMessage(msg_inputerror);
                        mToastUtils.showToast(FSTobj.getString("msg"));
                    }
                }
                else {
                    mToastUtils.showToast("手机绑定失败！");
                    mHandler.sendEmptyMessage(msg_inputerror);
                }

            }
        });

    }
    /**
     * Copies the profile fields from the server JSON into a UserInfoBean. It updates the row keyed
     * by appuserId if one exists, otherwise inserts it, so repeated logins do not add duplicate
     * rows.
     */
    private void storeUserInfoToSqlite(JSONObject userInfo)
    {
        UserSQLiteOperate mUserOperate = UserSQLiteOperate.getInstance(this);
        UserInfoBean bean = new UserInfoBean();
        bean.setId(userInfo.getString("appuserId"));
        bean.setName(userInfo.getString("name"));
        bean.setBirthday(userInfo.getString("birthday"));
        bean.setHeight(userInfo.getString("height"));
        bean.setWeight(userInfo.getString("weight"));
        bean.setGender(userInfo.getString("gender"));
        bean.setSmoke(userInfo.getString("smoke"));
        bean.setEmergencyName(userInfo.getString("emergencyName"));
        bean.setEmergencyPhone(userInfo.getString("emergencyPhone"));
        bean.setIllness(userInfo.getString("illness"));
        bean.setSerialNumber(userInfo.getString("serialNumber"));
        bean.setType(userInfo.getString("type"));
        bean.setCreateTime(userInfo.getString("createTime"));

        if (mUserOperate.isExisteById(userInfo.getString("appuserId")))
        {
            Logger.i("更新账户");
            mUserOperate.updateAccount(bean);
        }
        else {
            Logger.i("添加账户");
            mUserOperate.insertAccount(bean);
        }
    }
    /**
     * Leaving this screen in any way goes to the login page, and the cancel, error and back-arrow
     * paths all come through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, login_page.class);
        startActivity(intent);
        finish();
    }
    /**
     * The ClientFeedback callbacks are empty; results are read in the okhttp callbacks passed to
     * each request.
     */
    @Override
    public void ClientReturnMsg(String msg) {

    }

    @Override
    public void ClientReturnMap(JSONObject msg) {

    }

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on every edit, but only when the text is exactly 11 characters long does it ask the
        // server whether the number is registered. Editing away from that length sends nothing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == PHONE_NUMBER_LENGTH) {
                HttpMethod.getHttpInstance(WXEntryActivity.this, WXEntryActivity.this).RegisterDetection(s.toString(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            JSONObject FSTobj = null;
                            Logger.json(res);
                            try
                            {
                                FSTobj = JSON.parseObject(res);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                                return;
                            }
                            JSONObject data = FSTobj.getJSONObject("data");
                            // A non-zero result or a missing data object only shows the server
                            // message and leaves the password block and isWebChat as they were.
                            if (FSTobj.getInteger("result") != 0 || data == null) {
                                mToastUtils.showToast(FSTobj.getString("msg"));
                            } else if (!data.getBoolean("isRegistered")) {//返回false，表示手机号未被绑定
                                isWebChat = false;
                                Logger.i("WX 手机号未注册");
                                mHandler.sendEmptyMessage(msg_setpswviseble);
                            } else if (data.getBoolean("isRegistered")){//返回true，表示手机号已注册
                                Logger.i("WX 手机号已注册");
                                mHandler.sendEmptyMessage(msg_setpsweditgone);
                                mToastUtils.showToast(FSTobj.getString("msg"));
                                // Assigns the isWeChat flag to isWebChat and warns when it is
                                // true, so a later get-code tap is refused for this number.
                                if (isWebChat = data.getBoolean("isWeChat"))
                                {
                                    mToastUtils.showToast("该手机号已绑定其他微信");
                                }

                            }
                            else {
                                mToastUtils.showToast(FSTobj.getString("msg"));
                            }
                        }
                        else {
                            mToastUtils.showToast("请求失败，请重新请求！");
                        }
                    }
                });
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Performs one countdown tick per second on the handler. It shows the remaining seconds and
     * posts itself again until TIME_COUNT drops below zero, then resets the counter and re-enables
     * the button. msg_inputerror can stop it early with removeCallbacks.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT) + "s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            } else {
                TIME_COUNT = REQUEST_TIME_OUT_S;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }
        }
    };

    /**
     * onPause and onStop only log the lifecycle step after the superclass call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("WX onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("WX onStop");
    }
    /**
     * Calls finish after the superclass onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
