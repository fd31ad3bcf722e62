/*
 * Runs a phone-number sign-up screen. When the phone field reaches 11 characters, it asks the
 * server whether the number is registered. A button requests a verification code and starts a
 * 60-second countdown, and the confirm button validates the form and submits the phone, the
 * AES-encrypted password and the AES-encrypted code. Replies arrive through OkHttp callbacks,
 * which run off the main thread, or through the ClientFeedback methods. They are turned into UI
 * changes by posting numbered messages to mHandler, and into toasts through showToast. mHandler's
 * codes are shared by all these paths: 0 and 1 toggle the get-code button, 2 and 3 restore the
 * confirm button, and 4 completes registration and opens the login page.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the click listener for the back, get-code, confirm and both agreement views, and as the
 * ClientFeedback receiver for its own HttpMethod.
 */
public class fast_register extends BaseActivity implements View.OnClickListener ,ClientFeedback{
    private static final String TAG = fast_register.class.getSimpleName();
    private ImageView image_back;//返回
    private Button button_getveri, button_confirm;//获得验证码，确定（注册）
    private TextView text_agreement, text_personal;//用户协议，用户隐私协议
    private CheckBox check_box;//是否同意用户协议与隐私条款
    private EditText edit_phone, edit_verifienum, edit_setpsw, edit_confirmpsw;//填写手机号，填写验证码，输入新密码，再次输入新密码
    private Intent intent;//页面跳转
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private HttpMethod mHttpMethod;
    /**
     * Counted down one step per second by runnable and put back to 60 when it passes zero, so each
     * new request starts a full countdown.
     */
    private int TIME_COUNT = 60;//验证码获取倒计时 秒

    /**
     * Holds a single pending toast text that showToast overwrites and ToastShow reads, so when two
     * showToast calls land before ToastShow runs, both toasts show the later text.
     */
    private String mToastMessage="";//提示toast页面信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_register);
        view_Init();
        date_Init();
    }

    private void view_Init() {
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

        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);

        // Only the phone field is watched; the lookup it triggers reports back through
        // ClientReturnMap, which enables or disables the get-code button.
        edit_phone.addTextChangedListener(mWatcher);


    }

    private void date_Init() {
        // Passes the activity both as the Context and as the ClientFeedback whose ClientReturnMap
        // and ClientReturnMsg receive the replies.
        mHttpMethod = new HttpMethod(this,this);

        sp = getSharedPreferences("mgicmed_xinmi_app_system", Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.image_back://返回
                onBackPressed();
                break;
            case R.id.button_getveri://获得验证码

                // Accepts any text of 11 or more characters here, whereas the confirm branch
                // demands exactly 11.
                if (!TextUtils.isEmpty(edit_phone.getText()) && edit_phone.getText().length() >= 11) {//判断手机号
                    if (!Utils.isFastClick()) {//防止连续点击
                        if (TextUtils.isEmpty(edit_phone.getText()) || edit_phone.getText().length() < 11) {
                            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                        } else {
                            // The password field must already hold a password that
                            // Utils.isPassWord accepts before a code is requested; otherwise only
                            // the format toast appears, and no request or countdown starts.
                            if (Utils.isPassWord(edit_setpsw.getText().toString())) {
                                // The callback runs off the main thread, so every message goes
                                // through showToast rather than calling Toast directly.
                                mHttpMethod.GetVericode(String.valueOf(edit_phone.getText()), new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        fast_register.this.showToast("连接服务器超时，请检查网络连接！");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Non-2xx statuses skip parsing; each branch reads the
                                        // body exactly once, since an OkHttp response body can be
                                        // consumed only once.
                                        if (response.isSuccessful()) {
                                            String str = response.body().string();
                                            Log.w(TAG, "ClientReturnMap = " + str);
                                            JSONObject FBStr;
                                            try {
                                                FBStr = JSON.parseObject(str);
                                            } catch (Exception e) {
                                                fast_register.this.showToast("返回数据格式错误，请联系客服！");
                                                return;
                                            }

                                            // A result of 0 means the code was sent; any other
                                            // value shows the server's msg text.
                                            if (FBStr.getInteger("result") == 0) {
                                                fast_register.this.showToast("获取验证码成功！");
                                            } else {
                                                fast_register.this.showToast(FBStr.getString("msg"));
                                            }
                                        } else {
                                            Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                                            fast_register.this.showToast("获取验证码失败！");
                                        }
                                    }
                                });
                                // These run as soon as the request is queued, not when it answers,
                                // so the button stays locked and the countdown runs even if the
                                // request later fails.
                                button_getveri.setEnabled(false);
                                button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                                mHandler.postDelayed(runnable, 1000);

                            } else {
                                Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, "验证码已获取，请稍后", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.text_agreement://用户使用协议
                Intent agreeIntent = new Intent(this, user_agreement.class);
                startActivity(agreeIntent);
                break;
            case R.id.text_personal://隐私条款
                Intent privacyIntent = new Intent(this, privacy_item.class);
                startActivity(privacyIntent);
                break;
            case R.id.button_confirm://确定注册
                if (!Utils.isFastClick()) {//防止连续点击
                    // The checks run in this order and stop at the first failure, so one tap shows
                    // one toast; for example, mismatched passwords with an empty code report the
                    // mismatch, not the missing code.
                    if (TextUtils.isEmpty(edit_phone.getText()) || edit_phone.getText().toString().length() != 11) {

                        Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(edit_setpsw.getText())) {

                        Toast.makeText(this, "密码为空！", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(edit_confirmpsw.getText())) {

                        Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();

                    } else if (!String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))) {

                        Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(edit_verifienum.getText())) {

                        Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();

                    } else if (!check_box.isChecked()) {

                        Toast.makeText(this, "请阅读并同意用户协议与隐私条款！", Toast.LENGTH_SHORT).show();

                    } else if (!Utils.isPassWord(edit_setpsw.getText().toString())) {

                        // The format check comes after the agreement box, so a badly formed
                        // password is reported only once every other field passes.
                        Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();

                    } else {

                        // Only the phone is sent in plain text; the password and code are each
                        // encrypted with the shared AESUtils instance. The button stays disabled
                        // until mHandler gets code 2 or 3, and the success path sends only 4, so
                        // after a successful registration it keeps its in-progress text.
                        button_confirm.setText("注册中。。。");
                        button_confirm.setEnabled(false);
                        //网络访问请求注册账号
                        mHttpMethod.UserRegister(edit_phone.getText().toString(),
                                AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()),
                                AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()), new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A network failure sends code 3, so the confirm button
                                        // can be tapped again.
                                        fast_register.this.showToast("连接服务器超时，请检查网络连接！");
                                        mHandler.sendEmptyMessage(3);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Unlike the get-code callback, this one does not check
                                        // the HTTP status: any body goes to the JSON parser, and a
                                        // parse failure restores the button with code 3.
                                        String str=response.body().string();
                                        Message MSG=new Message();
                                        JSONObject FBStr;
                                        try {
                                            FBStr = JSON.parseObject(str);
                                        } catch (Exception e) {
                                            fast_register.this.showToast("返回数据格式错误，请联系客服！");
                                            mHandler.sendEmptyMessage(3);
                                            return;
                                        }
                                        // Result 0 hands off to code 4. Result 4 means the code
                                        // has expired, and code 0 enables the get-code button so a
                                        // new code can be fetched. Other results (a wrong code) show
                                        // the server's msg. Both restore the confirm button (code 3).
                                        if (FBStr.getInteger("result") == 0) {
                                            // The code 4 handler reads edit_phone on the main
                                            // thread when it runs; the phone is not carried in the
                                            // message.
                                            MSG.what=4;
                                            mHandler.sendMessage(MSG);
                                        }else if (FBStr.getInteger("result") == 4){
                                            fast_register.this.showToast("验证码已过期");
                                            MSG.what=0;
                                            mHandler.sendMessage(MSG);
                                            mHandler.sendEmptyMessage(3);
                                        }else {
                                            fast_register.this.showToast(FBStr.getString("msg"));
                                            mHandler.sendEmptyMessage(3);
                                        }

                                    }
                                });

                    }
                }

                break;
            default:
                break;

        }

    }



    //手机号输满11位时检测是否已注册
    private TextWatcher mWatcher = new TextWatcher() {
        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {//判断手机号状态
            Log.w(TAG, "onTextChanged = " + s + "  " + start + "  " + before + "  " + count);
            // Fires only when the length becomes exactly 11. Typing the 11th digit, or replacing
            // one of 11, sends a new lookup, while adding a 12th sends none.
            if (s.length()==11){
                mHttpMethod.RegisterDetection(s.toString());
            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };

    //处理注册注册状态进度
    Handler mHandler = new Handler() {
        // Created during the activity's construction on the main thread, so handleMessage runs
        // there and may touch views even when messages are sent from network threads.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 0 and 1 come from the registered-number check, and 0 also from an expired
                // code; they change only the button's state and colour, while runnable owns its
                // text.
                case 0:
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray));
                    break;
                // Code 2 comes from ClientReturnMsg or a null ClientReturnMap reply, and 3 from
                // failed register or lookup replies; both only make the confirm button usable
                // again.
                case 2:
                case 3:
                    button_confirm.setText("确认");
                    button_confirm.setEnabled(true);
                    break;
                case 4:
                    fast_register.this.showToast("注册成功");
                    // Saves the phone number through Utils under user_userphone_login before
                    // opening the login page. This activity is not finished, so it stays beneath
                    // that page on the back stack.
                    Utils.setStringSharedPreference(fast_register.this,"user_userphone_login",edit_phone.getText().toString());
                    intent=new Intent(fast_register.this,login_page.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


    //获取验证码倒计时
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first tick, one second after the request, shows 60s, and the 61st shows 0s. At
            // about 62 seconds the count is -1, so it resets to 60 and re-enables the button.
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT) + "s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            } else {
                TIME_COUNT = 60;
                // Re-enables the button even if a code 1 from the registered-number check disabled
                // it during the countdown.
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }
        }
    };

    /**
     * Callable from any thread: the text is stored in mToastMessage, and ToastShow, a main-thread
     * handler, displays it.
     */
    private void showToast(String str) {
        mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }


    /**
     * Ignores msg.what and always shows whatever mToastMessage holds when the message is handled.
     */
    Handler ToastShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(fast_register.this, mToastMessage, Toast.LENGTH_SHORT).show();

        }
        ;
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();//关闭当前页面
    }

    @Override
    public void ClientReturnMap(JSONObject msg) {
        // The else further down pairs with this if, and the try/catch is its single body. A null
        // reply goes to that else, and any exception inside, such as one from missing data, is
        // only printed.
        if (msg != null)
        try {

            JSONObject data = msg.getJSONObject("data");

           if (msg.getInteger("result") == 0) {
                Logger.json(msg.toString());

                Message MSG = new Message();


                // If isRegistered is false, code 0 enables the get-code button. If it is true, a
                // toast shows and code 1 disables the button, so no code can be requested for a
                // number that is already taken.
                if (!data.getBoolean("isRegistered")){
                    MSG.what = 0;


                } else {
                    fast_register.this.showToast("手机号已注册");
                    MSG.what = 1;//手机号已注册
                }
                mHandler.sendMessage(MSG);

            } else {
                // A non-zero result sends code 3 and shows the server's msg instead of touching
                // the get-code button.
                Message msg_error = new Message();
                msg_error.what = 3;
                mHandler.sendMessage(msg_error);
                showToast(msg.getString("msg"));

            }
            Log.w(TAG, "ClientReturnMap = " + msg.get("result") + "  " + msg.get("msg"));

        } catch (Exception e) {

            e.printStackTrace();
        }else {
            Message mmsg = new Message();
            // A null reply restores the confirm button with code 2 and shows a server-error toast.
            mmsg.what = 2;
            mHandler.sendMessage(mmsg);
            fast_register.this.showToast("服务器相应错误，请联系技术人员！");
        }

    }

    @Override
    public void ClientReturnMsg(String msg) {
        // Code 2 is sent for every message, including strings not matched below, which then get no
        // toast.
        Message mmsg=new Message();
        mmsg.what=2;
        mHandler.sendMessage(mmsg);
        if (msg.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            fast_register.this.showToast("连接服务器超时，请检查网络");
        } else if (msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")) {
            fast_register.this.showToast("信息发送失败，请重新发送！");
        } else if (msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")) {
            fast_register.this.showToast("数据返回出现问题，请联系技术人员！");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown runnable and any queued status messages, so none of them
        // touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
