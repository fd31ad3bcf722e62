/*
 * Lets a signed-in user change their password. The confirm button validates three text fields,
 * then sends the phone number and the AES-encrypted old and new passwords through HttpMethod.
 * Replies arrive in ClientReturnMap as parsed JSON or in ClientReturnMsg as feedback codes. Result
 * 0 saves the new password and opens the main menu, and result 2 extends the session once and
 * repeats the request. Toasts go through showToast, which hands the text to a main-thread Handler
 * through the shared mToastMessage field.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class modify_psw extends BaseActivity implements ClientFeedback {

    private static final String TAG = modify_psw.class.getSimpleName();
    private EditText etNewpsw;
    private EditText etConfirmPsw;
    private EditText etOriginPsw;
    private ImageView image_back;
    private Button confirmButton;
    private HttpMethod mHttpMethod;
    /**
     * Allows one ExtendSession per submit. It is cleared on each click that passes validation and
     * set before the extension starts, so a result of 2 for the repeated request is not extended
     * again.
     */
    private boolean session_extend_state = false;
    /**
     * ToastShow reads this field when the message is handled, not when it is posted, so if two
     * messages are queued both show the latest text.
     */
    private String mToastMessage = "";
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper and can show toasts for OkHttp callbacks that run on background
     * threads.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(modify_psw.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_psw);
        dataInit();
        viewinit();
    }

    private  void dataInit(){
        // Passes this activity, which implements ClientFeedback, so request outcomes come back to
        // ClientReturnMap and ClientReturnMsg.
        mHttpMethod = new HttpMethod(this,this);
    }
    private void viewinit(){
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etOriginPsw = (EditText)findViewById(R.id.et_origin_psw);
        etNewpsw = (EditText)findViewById(R.id.et_new_psw);
        etConfirmPsw = (EditText)findViewById(R.id.et_confirm_newpsw);
        confirmButton = (Button)findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each with its own toast: an
                // empty old, new or confirmation field, then new and confirmation differing, then
                // Utils.isPassWord on the old password and then on the new one.
                if(TextUtils.isEmpty(etOriginPsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "请输入原始密码", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(etNewpsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "请输入新密码", Toast.LENGTH_SHORT).show();

                }else if(TextUtils.isEmpty(etConfirmPsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "请确认密码", Toast.LENGTH_SHORT).show();
                }else if (!etNewpsw.getText().toString().equals(etConfirmPsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "确认密码与新密码不一样，请重新确认！", Toast.LENGTH_SHORT).show();
                }else if (!Utils.isPassWord(etOriginPsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "原始密码格式不正确！", Toast.LENGTH_SHORT).show();
                }else if (!Utils.isPassWord(etNewpsw.getText().toString())){
                    Toast.makeText(modify_psw.this, "新密码格式不正确！", Toast.LENGTH_SHORT).show();
                }else{
                    // The phone number comes from the user_userphone_login preference, and both
                    // passwords are sent encrypted by the AESUtils singleton.
                    String phoneNum = sp_manager.getSpString("user_userphone_login",modify_psw.this);
                    Logger.i("修改密码");
                    session_extend_state = false;
                    mHttpMethod.ModifyPassword(phoneNum,AESUtils.getInstance().encrypt(etOriginPsw.getText().toString()),
                            AESUtils.getInstance().encrypt(etNewpsw.getText().toString()));
                }

            }
        });
    }

    private void showToast(String str){
        this.mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    @Override
    public void ClientReturnMap(JSONObject msg) {
        if (msg != null){
            // On result 0 the new password is encrypted again from the field and written both
            // through sp_manager and to the psw preference, which purchase_record uses to log in
            // again. The main menu then replaces this screen.
            if (msg.getInteger("result") == 0){
                String newPsw = AESUtils.getInstance().encrypt(etNewpsw.getText().toString());
                sp_manager.saveLoginUserPsw(this,newPsw);
                Utils.setStringSharedPreference(this,"psw",newPsw);
                showToast("密码修改成功！");
                Intent intent = new Intent(this,main_menu.class);
                startActivity(intent);
                finish();
            }else if (msg.getInteger("result") == 2){
                if (!session_extend_state) {
                    session_extend_state = true;
                    mHttpMethod.ExtendSession(Utils.getStringSharedPreference(this,"appaccountId"), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("连接服务器超时，请检查网络连接！");
                            return;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Keeps only the name=value part of the first Set-Cookie header and
                            // stores it as the session; for example, SID=ab12; Path=/ becomes
                            // SID=ab12. This runs before the success check, so an unsuccessful
                            // response can still replace the session.
                            List<String> cookies = response.headers().values("Set-Cookie");
                            if (cookies.size() > 0) {
                                String session = cookies.get(0);
                                String sessionID = session.split(";")[0];
                                sp_manager.storeSession(modify_psw.this, sessionID);
                            }
                            if (response.isSuccessful()) {
                                String message = response.body().string();
                                Log.w(TAG, "ClientReturnMap = " + message);
                                JSONObject jsonObj = null;
                                // A body that fastjson cannot parse ends the attempt with a toast
                                // instead of letting the exception leave the callback.
                                try {
                                    jsonObj = JSON.parseObject(message);
                                } catch (Exception e) {
                                    showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }

                                // Only result 0 repeats ModifyPassword, this time taking the phone
                                // from sp_manager.getLoginPhone; its reply comes back to
                                // ClientReturnMap.
                                if (jsonObj.getInteger("result") == 0) {
                                    mHttpMethod.ModifyPassword(sp_manager.getLoginPhone(modify_psw.this),
                                            AESUtils.getInstance().encrypt(etOriginPsw.getText().toString()),
                                            AESUtils.getInstance().encrypt(etNewpsw.getText().toString()));
                                } else {
                                    showToast("修改密码失败，请重新登录后再次修改！");
                                }
                            } else {
                                Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                                showToast("获取验证码失败！");
                                return;
                            }
                        }
                    });
                }
            } else{
                showToast(msg.getString("msg"));
            }
        }else{
            showToast("服务器相应错误，请联系技术人员！");
        }
    }


    @Override
    public void ClientReturnMsg(String msg) {
        // Maps the three known feedback codes to toasts; any other string shows nothing.
        if (msg.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            showToast("连接服务器超时，请检查网络连接！");
        } else if (msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")) {
            showToast("信息发送失败，请重新发送！");
        } else if (msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")) {
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }
}
