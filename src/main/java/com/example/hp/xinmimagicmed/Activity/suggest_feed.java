/*
 * Feedback screen where the user types a message, a counter tracks its length, and the confirm
 * button sends it to the server. Sending takes two steps: ExtendSession first renews the session
 * with the stored appaccountId and saves the returned cookie. Only when that reply has result 0
 * does mHttpMethod.MsgFeedBack post the text. MsgFeedBack answers through ClientReturnMap, which
 * opens the main menu on success, or ClientReturnMsg for error codes. Since the session reply may
 * arrive on a worker thread, every user message goes through showToast and a Handler.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 意见反馈 上传服务器
 */

public class suggest_feed extends BaseActivity implements ClientFeedback{
    private EditText etSuggestion; // 意见反馈

    /**
     * Shows the typed length as n/120, e.g. 37/120; this code only displays the count and does not
     * cap the input.
     */
    private TextView tv_count;

    private ImageView image_back;
    private Button button_confirm;   // 确认

    /**
     * Created in dataInit and used for the feedback post; ExtendSession uses the instance from
     * getHttpInstance instead.
     */
    private HttpMethod mHttpMethod;

    /**
     * Assigned after viewInit and dataInit, so it stays null until onCreate ends; only the
     * listeners read it, and they run later.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_feed);
        viewInit();  // view
        dataInit();  // data
        mContext = this;
    }

    private void viewInit(){

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_count = (TextView) findViewById(R.id.tv_count);
        etSuggestion = (EditText)findViewById(R.id.et_suggestfeed);
        etSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included.
                tv_count.setText(s.length()+"/120");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button_confirm = (Button)findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks that Utils.isFastClick flags are ignored, so a double tap sends once.
                if(!Utils.isFastClick()) {
                    // Text that is only whitespace counts as empty.
                    if (TextUtils.isEmpty(etSuggestion.getText().toString().trim())) {
                        Toast.makeText(suggest_feed.this, "请输入要反馈的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        sp_manager.getSpString("user_userid_login", suggest_feed.this);
                        Logger.i("意见反馈");
                        // The feedback itself is sent only from the session callback, after
                        // renewal succeeds.
                        ExtendSession();  // 延时
                    }
                }
            }
        });
    }

    private void ExtendSession(){
       HttpMethod.getHttpInstance(this,this).ExtendSession(Utils.getStringSharedPreference(mContext,"appaccountId"), new okhttp3.Callback() {
        /*访问失败的回调方法*/
        @Override
        public void onFailure(Call call, IOException e) {
            showToast("连接服务器超时，请检查网络连接！");
            Logger.i("session 延时失败，请检查网络");
        }

        /*访问成功的回调方法*/
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Stores the first Set-Cookie value up to its first semicolon, e.g. "JSESSIONID=abc;
            // Path=/" becomes "JSESSIONID=abc". This happens even when the status is not
            // successful.
            List<String> list = response.headers().values("Set-Cookie");
            if(list.size() > 0) {
                String mSession = list.get(0);
                sp_manager.storeSession(mContext,mSession.split(";")[0]);
            }

            String json;
            if(response.isSuccessful()) {
                // The body can be read only once, so its text is kept in json for parsing and
                // logging.
                json = response.body().string();
                Logger.json(json);
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(json);
                } catch (Exception e) {
                    showToast("返回数据格式错误，请联系客服！");
                    return;
                }
                /*如果延时成功*/
                if(jsonObject != null && Integer.valueOf(0).equals(jsonObject.getInteger("result"))) {
                    // The reply to this post arrives in ClientReturnMap or ClientReturnMsg.
                    mHttpMethod.MsgFeedBack(etSuggestion.getText().toString());
                    Logger.i("延时成功返回 msg =  " + jsonObject.getString("msg"));
                }
                else{
                    showToast(jsonObject != null ? jsonObject.getString("msg") : "返回数据格式错误，请联系客服！");
                }
            }
            /*如果请求失败*/
            else{
                showToast("网络请求失败，请重新登录！");
                Logger.i("网络请求失败"+response.body().string());
            }
        }
    });
    }

    private void dataInit(){
        mHttpMethod = new HttpMethod(this,this);
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so messages sent from
     * network threads show their toast on the UI thread.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Toast.makeText(suggest_feed.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };

    /*利用handler实现显示toast的功能*/
    private String mToastMessage = "";

    /**
     * Only the latest text is kept in mToastMessage. If two calls happen before the handler runs,
     * both toasts show the second text.
     */
    private void showToast(String msg){
        mToastMessage = msg;
        Message message = new Message();
        message.what = 1;
        ToastShow.sendMessage(message);
    }

    /*接收客户返回的数据*/
    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject msg) {
        if(msg != null){
            // On success, toasts the server message, opens the main menu and closes this screen.
            if(msg.getInteger("result") == 0) {
                showToast(msg.getString("msg"));
                Intent intent =  new Intent(this,main_menu.class);
                startActivity(intent);
                finish();
            }
            else{
                showToast(msg.getString("msg"));
            }
        }
        else{
            // A null reply is treated as a server error.
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {
        // Codes other than these three produce no toast.
        if(msg.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络连接！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }
}
