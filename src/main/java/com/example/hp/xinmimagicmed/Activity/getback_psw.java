/*
 * Runs the forgotten-password screen, where the user requests an SMS verification code for an
 * 11-digit phone number and then submits a new password with that code. Requesting a code sends it
 * through HttpMethod.GetVericode with an inline OkHttp callback, disables the request button and
 * starts a per-second countdown that re-enables it. Submitting checks the form locally, then calls
 * HttpMethod.ResetPassword with the password and code AES-encrypted. The reset result arrives
 * through the ClientFeedback methods, and a result code of 0 saves the phone number and encrypted
 * password to shared preferences before opening login_page.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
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

public class getback_psw extends BaseActivity implements View.OnClickListener,ClientFeedback{

    private static final String TAG = getback_psw.class.getSimpleName();

    private ImageView image_back;
    private Button button_getveri ;
    private Button button_confirm ;
    private EditText edit_phone ;
    private EditText edit_verifienum ;
    private EditText edit_setpsw ;
    private EditText edit_confirmpsw ;

    /**
     * Built in data_Init with this activity as both constructor arguments, so the ClientFeedback
     * callbacks below belong to the same object that starts the requests.
     */
    private HttpMethod mHttpMethod ;

    private Intent intent ;
    /**
     * Seconds left on the request-button countdown; runnable lowers it past zero and then puts it
     * back to 60 for the next request.
     */
    private int TIME_COUNT = 60 ;

    private String mToastMessage = "";

    /**
     * sp and editor are opened together in data_Init; only ClientReturnMap writes through editor.
     */
    SharedPreferences sp ;
    SharedPreferences.Editor editor ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getback_psw);
        data_Init();
        view_Init();
    }
    private void view_Init() {

        image_back= (ImageView) findViewById(R.id.image_back);

        button_getveri = (Button) findViewById(R.id.button_getveri);
        button_confirm = (Button) findViewById(R.id.button_confirm);

        edit_phone = (EditText) findViewById(R.id.edit_phone);

        edit_verifienum = (EditText) findViewById(R.id.edit_verifienum);
        edit_setpsw = (EditText) findViewById(R.id.edit_setpsw);
        edit_confirmpsw = (EditText) findViewById(R.id.edit_confirmpsw);

        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);

        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w(TAG, "onTextChanged = " +s+"  "+start+"  "+before+"  "+count);
                // Enables the code button only when the phone field reaches exactly 11 characters;
                // the click handler still checks the length on its own.
                if (s.length()== 11){
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void data_Init() {

        mHttpMethod = new HttpMethod(this,this);
        // The same preferences file holds the login credentials that login_page can read after a
        // successful reset.
        sp = getSharedPreferences("mgicmed_xinmi_app_system", Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.image_back:
                this.onBackPressed();
                break;

            case R.id.button_getveri:
                // Rejects an empty phone number or one shorter than 11 characters before any
                // network call.
                if (TextUtils.isEmpty(edit_phone.getText())|| edit_phone.getText().toString().length() < 11){
                    Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!TextUtils.isEmpty(edit_phone.getText()) & !Utils.isFastClick()){
                    Logger.i("开始重置密码，获取验证码···");
                   mHttpMethod.GetVericode(String.valueOf(edit_phone.getText()), new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String str = response.body().string();
                                Log.w(TAG, "ClientReturnMap = " + str);
                                Logger.json(str);

                                JSONObject  FBStr ;

                                try{
                                    FBStr = JSON.parseObject(str);
                                }catch (Exception e){
                                    showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }

                                // A result of 0 means the server sent the code; for any other
                                // value the server's own msg text is shown.
                                if (FBStr.getInteger("result") == 0) {
                                    showToast("获取验证码成功！");
                                }else {
                                    showToast(FBStr.getString("msg"));
                                }

                            } else {
                                // Handles an HTTP status outside the success range, as opposed to
                                // onFailure, which covers connection errors.
                                Log.d(TAG, "ResponseCallback = 不成功"+response.body().string());
                                showToast("获取验证码失败！");
                            }
                        }
                    });
                    // Disables the button right after the request is queued, without waiting for
                    // the reply, and starts the countdown one second later.
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                    mHandler.postDelayed(runnable,1000);
                }else {
                    Toast.makeText(this, "验证码以获取，请稍后！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_confirm:
                // The checks run in order and show only the first failure: phone present, exactly
                // 11 characters, code present, both passwords present, passwords equal, and
                // finally the format rule in Utils.isPassWord.
                if (!Utils.isFastClick()){

                    if (TextUtils.isEmpty(edit_phone.getText())){
                        Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    }else  if (edit_phone.getText().toString().length() != 11){
                        Toast.makeText(this, "手机号码格式错误！", Toast.LENGTH_SHORT).show();
                    }else  if (TextUtils.isEmpty(edit_verifienum.getText())){
                        Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    }else  if (TextUtils.isEmpty(edit_setpsw.getText())){
                        Toast.makeText(this, "密码为空！", Toast.LENGTH_SHORT).show();
                    }else  if (TextUtils.isEmpty(edit_confirmpsw.getText())){
                        Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
                    }else  if (!edit_setpsw.getText().toString().equals(edit_confirmpsw.getText().toString())){
                        Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                    } else  if (!Utils.isPassWord(edit_setpsw.getText().toString())){
                        Toast.makeText(this, "请确认密码格式！", Toast.LENGTH_SHORT).show();
                    } else {

                        Logger.i("请求服务器，修改密码");

                        // The phone number is sent as entered, while the new password and the
                        // verification code both go through AESUtils. Unlike GetVericode, no
                        // callback is passed here; the outcome comes back through ClientReturnMap
                        // or ClientReturnMsg.
                        mHttpMethod.ResetPassword(edit_phone.getText().toString(),
                                AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()),
                                AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));

                        Toast.makeText(this, "正在修改密码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
        }
    }

    private void showToast(String message) {
        ToastUtils.getInstanc(this).showToast(message);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Serves mainly as the timer for runnable. The what == 0 case re-enables the code button, the
     * same way the countdown does when it ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };
    // Counts down once per second, then re-enables the verification code button
    Runnable runnable = new Runnable() {
        public void run() {
            // Trace: the click posts the first run after 1 s, which shows "60s". Each later run
            // lowers the count by one, so "0s" appears at about 61 s and leaves TIME_COUNT at -1.
            // The run at about 62 s restores the button.
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT) + "s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            } else {
                // Resetting to 60 here lets the next code request start a full countdown.
                TIME_COUNT = 60;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }
        }
    };

    @Override
    public void ClientReturnMap(JSONObject msg) {
        if(msg != null){
            if (msg.getInteger("result") == 0){
                // Stores the password encrypted with the same AESUtils instance used for the
                // request, then opens login_page and closes this screen.
                editor.putString("user_userphone_login",edit_phone.getText().toString());
                editor.putString("user_userpsw_login",AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()));
                editor.commit();
                intent = new Intent(this,login_page.class);
                startActivity(intent);
                finish();
                showToast("密码修改成功");
            }else {
                showToast(msg.getString("msg"));
            }
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {
        // Turns HttpMethod's status strings into toasts; any other string shows nothing.
        if(msg.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络连接！");
        }else if (msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }else if (msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending countdown runnable so it cannot update the button after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
