/*
 * Binds a phone number to the account id held by login_page.appAccountId. When the phone field
 * reaches 11 characters, a registration check shows or hides the password rows and records the
 * isAliPay flag. The code button then asks the server for a code and starts a countdown, and the
 * confirm button validates input and posts the bind request. Network callbacks route view changes
 * through mHandler messages, and the countdown Runnable reposts itself on the same Handler. A
 * successful bind saves the returned user data to preferences, crash reporting, push and MQTT,
 * then opens customer_paper or main_menu depending on whether a name exists.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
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
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BindPhone extends BaseActivity implements ClientFeedback,View.OnClickListener{
    private ImageView image_back;
    private Button button_getveri,button_confirm;
    private EditText edit_phone, edit_verifienum,edit_setpsw,edit_confirmpsw;
    private TextView text_agreement,text_personal;
    private CheckBox check_box;
    private LinearLayout ll_bindpsw;
    /**
     * Countdown start value in seconds. Because the runnable counts down to 0 inclusive, the
     * button shows 60s through 0s, which is 61 ticks, before it is re-enabled on the next tick.
     */
    private final int REQUEST_TIME_OUT_S=60;
    /**
     * The watcher checks registration only when the text is exactly this long, while the code
     * button accepts this length or more.
     */
    private final int PHONE_NUMBER_LENGTH=11;
    /**
     * Mutable countdown state shared by runnable and msg_inputerror, both of which reset it to
     * REQUEST_TIME_OUT_S.
     */
    private int TIME_COUNT = REQUEST_TIME_OUT_S;
    private IWXAPI weiApi;
    private String veriCode;
    /**
     * Set by the registration check. While true, the code button refuses to request a code. It is
     * cleared only when a number comes back unregistered, so a failed or rejected check keeps the
     * previous value.
     */
    private boolean isAliPay=false;
    private TextWatcher mWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every edit that leaves exactly 11 characters, so deleting one digit and
            // retyping it runs a new check, while 10 or 12 characters trigger nothing.
            if (s.length()==PHONE_NUMBER_LENGTH){
                HttpMethod.getHttpInstance(BindPhone.this,BindPhone.this).RegisterDetection(s.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            String res=response.body().string();
                            JSONObject FSTobj=null;
                            Logger.json(res);
                            try {
                                // An unparsable body returns silently, leaving the password rows
                                // and isAliPay as they were.
                                FSTobj= JSON.parseObject(res);
                            }catch (Exception e){
                                e.printStackTrace();
                                return;
                            }
                            JSONObject data = FSTobj.getJSONObject("data");
                            // Proceeds only with result 0 and a data object present; otherwise the
                            // server's msg text is shown.
                            if (FSTobj.getInteger("result") != 0 || data == null) {
                                mToastUtils.showToast(FSTobj.getString("msg"));
                            } else if (!data.getBoolean("isRegistered")) {
                                // Unregistered number: the flag is cleared and the password rows
                                // are shown so a password is set for the new account.
                                isAliPay = false;
                                mHandler.sendEmptyMessage(msg_setpswviseble);
                                Logger.i("手机号未注册");
                            } else {
                                // Registered number: hiding the password rows makes inputCheck
                                // skip the password checks.
                                mHandler.sendEmptyMessage(msg_setpsweditgone);
                                Logger.i("手机号已注册");
                                mToastUtils.showToast(FSTobj.getString("msg"));
                                // remember the flag so the verification code button can refuse later
                                if (isAliPay = data.getBoolean("isAliPay")) {
                                    mToastUtils.showToast("该手机号已绑定其他支付宝");
                                }
                            }
                        }else{
                            mToastUtils.showToast("请求失败，请重新请求");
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
     * Message codes for mHandler. Network callbacks post these instead of touching views, so view
     * changes run on the handler's thread.
     */
    private static final int msg_showprogressdialog=1;
    private static final int msg_dismissprogressdialog=2;
    private static final int msg_dismissspdandexit=3;
    private static final int msg_setpsweditgone=4;
    private static final int msg_setpswviseble=5;
    private static final int msg_inputerror=6;
    private ProgressDialog mProgressDialog;
    private ToastUtils mToastUtils;
    private String appAccountId;
    private String weichat_code;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msg_dismissprogressdialog:
                    mProgressDialog.dismiss();
                    break;
                case msg_showprogressdialog:
                    mProgressDialog=new ProgressDialog(BindPhone.this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("正在获取微信权限。。。");
                    mProgressDialog.show();
                    break;
                case msg_dismissspdandexit:
                    mToastUtils.showToast("微信授权请求失败，请重新请求！");
                    mProgressDialog.dismiss();
                    onBackPressed();
                    break;
                case msg_setpsweditgone:
                    ll_bindpsw.setVisibility(View.GONE);
                    break;
                case msg_setpswviseble:
                    ll_bindpsw.setVisibility(View.VISIBLE);
                    break;
                // Sent when the bind is rejected (result 1 or 11). It stops the countdown, resets
                // it, and restores both buttons so the user can request a new code and retry.
                case msg_inputerror:
                    mHandler.removeCallbacks(runnable);
                    TIME_COUNT=REQUEST_TIME_OUT_S;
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
     * Each run shows the current count, decrements it and reposts itself after 1000 ms. For
     * example, the count goes 60, 59, … 0, then becomes -1, and the next run resets the count and
     * re-enables the button.
     */
    Runnable runnable =new Runnable() {
        public void run() {
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT)+"s");
                TIME_COUNT--;
                mHandler.postDelayed(this,1000);
            }
            else {
                TIME_COUNT=REQUEST_TIME_OUT_S;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        appAccountId=getIntent().getStringExtra("appaccountId");
        Logger.i(appAccountId);
        view_Init();
        mToastUtils=ToastUtils.getInstanc(this);
    }

    /**
     * Looks up the views, makes this activity the click listener for five of them, and attaches
     * the watcher to the phone field.
     */
    private void view_Init(){
        image_back= (ImageView) findViewById(R.id.image_back);
        button_getveri=(Button)findViewById(R.id.button_getveri);
        button_confirm=(Button)findViewById(R.id.button_confirm);
        text_agreement=(TextView)findViewById(R.id.text_agreement);
        text_personal=(TextView)findViewById(R.id.text_personal);
        check_box=(CheckBox)findViewById(R.id.check_box);
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        edit_verifienum=(EditText)findViewById(R.id.edit_verifienum);
        edit_setpsw=(EditText)findViewById(R.id.edit_setpsw);
        edit_confirmpsw=(EditText)findViewById(R.id.edit_confirmpsw);
        ll_bindpsw=(LinearLayout)findViewById(R.id.ll_bindpsw);
        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);
        edit_phone.addTextChangedListener(mWatcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();finish();
                break;
            case R.id.button_getveri:
                // Requires at least 11 characters; longer input passes here even though the
                // watcher only checks exactly 11.
                if (!TextUtils.isEmpty(edit_phone.getText())&&(edit_phone.getText().length()>=PHONE_NUMBER_LENGTH)){
                    // Blocks the request when the last registration check reported the flag for
                    // this number.
                    if (isAliPay){
                        mToastUtils.showToast("该手机号已绑定其他支付宝");
                        break;
                    }
                    HttpMethod.getHttpInstance(this,this).GetVericode(String.valueOf(edit_phone.getText()), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mToastUtils.showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if(response.isSuccessful()){
                                String str=response.body().string();
                                JSONObject FBStr=null;
                                Logger.json(str);
                                try {
                                    FBStr=JSON.parseObject(str);
                                }catch(Exception e){
                                    mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }
                                // Only result 0 stores a code; any other result is ignored without
                                // a message.
                                if(FBStr.getInteger("result")==0){
                                    // The code arrives encrypted in the data field and is
                                    // decrypted through AESUtils.
                                    veriCode = AESUtils.getInstance().decrypt(FBStr.getString("data"));
                                    Logger.i("验证码获取成功");
                                }
                            }else{
                                mToastUtils.showToast("获取验证码失败！");

                            }
                        }
                    });
                    // The button locks and the countdown starts as soon as the request is sent,
                    // without waiting for the reply. A failed request therefore still keeps the
                    // button disabled until the countdown ends or msg_inputerror arrives.
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                    // The first tick comes after one second, so the button text changes to 60s one
                    // second after the click.
                    mHandler.postDelayed(runnable,1000);
                }else{
                    mToastUtils.showToast("请输入手机号码");
                }
                break;
            case R.id.text_agreement:
                Intent agreeIntent=new Intent(this,user_agreement.class);
                startActivity(agreeIntent);
                break;
            case R.id.text_personal:
                Intent privacyIntent=new Intent(this,privacy_item.class);
                startActivity(privacyIntent);
                break;

            case R.id.button_confirm:
                if (inputCheck()){

                    // Disabled while the bind is in flight; it is re-enabled only through
                    // msg_inputerror.
                    button_confirm.setText("账号关联中。。。");
                    button_confirm.setEnabled(false);
                    // Stays null when the password field is empty; otherwise the text is encrypted
                    // with AESUtils before sending.
                    String psw=null;
                    if (!TextUtils.isEmpty(edit_setpsw.getText()))
                         psw= AESUtils.getInstance().encrypt(edit_setpsw.getText().toString());

                    Logger.i("请求服务器，将手机号和微信进行绑定");
                    // The verification code is also encrypted with AESUtils, and the account id
                    // comes from login_page rather than from the intent extra.
                    alipayBindPhone(login_page.appAccountId,edit_phone.getText().toString(),psw, AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));
                }
                break;
                default:
                    break;
        }
    }


    /**
     * Checks run in order and only the first failure is toasted. For example, with the box
     * unchecked, the agreement message appears even when every field is empty. Password presence
     * and match are checked only while the password rows are visible.
     */
    private boolean inputCheck(){
        boolean result=false;
        if(!check_box.isChecked()){
            Toast.makeText(this,"请阅读并同意用户协议与隐私条款！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(edit_phone.getText())||TextUtils.isEmpty(edit_verifienum.getText())){
            Toast.makeText(this,"请输入手机号和验证码！",Toast.LENGTH_SHORT).show();
        }else if (ll_bindpsw.getVisibility() == View.VISIBLE)
        {
            if (TextUtils.isEmpty(edit_setpsw.getText())){
                Toast.makeText(this,"密码为空！",Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(edit_confirmpsw.getText())){
                Toast.makeText(this,"请确认密码！",Toast.LENGTH_SHORT).show();
            }else if(!String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))){
                Toast.makeText(this,"两次密码输入不一致！",Toast.LENGTH_SHORT).show();
            }else
                result=true;
        }else
            result=true;
        return result;
    }

    /**
     * Posts the bind with the constant type 1 and handles result codes 0, 1, 2 and 11; any other
     * code produces no feedback.
     */
    private void alipayBindPhone(String id,String phone,String psw,String vericode){
            HttpMethod.getHttpInstance(this,this).BindPhone(id, phone,psw, vericode,1, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mToastUtils.showToast("服务器连接超时，请检查网络！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        String res=response.body().string();
                        JSONObject FSTobj=null;
                        Logger.json(res);
                        try {
                            FSTobj=JSON.parseObject(res);
                        }catch (Exception e){
                            e.printStackTrace();mToastUtils.showToast("手机绑定失败！");
                            return;
                        }
                        // On success the phone becomes the crash-report user id and the saved
                        // login phone. The MQTT client id and topic come from phoneNo and
                        // appuserId, and account fields go to shared preferences. appuserId is
                        // also registered as the JPush alias, with 100 as the sequence number.
                        if (FSTobj.getInteger("result") == 0) {
                            CrashReport.setUserId(phone);
                            sp_manager.saveLoginPhone(BindPhone.this, phone);
                            JSONObject userData = FSTobj.getJSONObject("data");
                            MQTTService.setClientIdAndTopic(userData.getString("phoneNo"),userData.getString("appuserId"));
                            Utils.setBooleanSharedPreference(BindPhone.this,"mqtt_transmit_flag",userData.getBoolean("isRtm"));
                            Utils.setStringSharedPreference(BindPhone.this,"user_userid_login",userData.getString("appuserId"));
                            Utils.setStringSharedPreference(BindPhone.this,"appaccountId",userData.getString("appaccountId"));
                            Utils.setStringSharedPreference(BindPhone.this,"communityId",userData.getString("communityId"));
                            Utils.setStringSharedPreference(BindPhone.this,"app_create_data",userData.getString("createTime"));
                            Utils.setStringSharedPreference(BindPhone.this,"serial_num",userData.getString("serialNumber"));
                            JPushInterface.setAlias(BindPhone.this,100,userData.getString("appuserId"));
                            // An empty name sends the user to customer_paper and leaves this
                            // screen open. Otherwise the user is cached in SQLite, main_menu opens
                            // and ActivityManager.finish is called.
                            if (TextUtils.isEmpty(userData.getString("name"))) {
                                Intent intent = new Intent(BindPhone.this, customer_paper.class);
                                startActivity(intent);
                            } else {
                                storeUserInfoToSqlite(userData);
                                Intent intent_menu = new Intent(BindPhone.this, main_menu.class);
                                startActivity(intent_menu);
                                ActivityManager.finish();
                            }
                        } else if (FSTobj.getInteger("result") == 1) {
                            mToastUtils.showToast(FSTobj.getString("msg"));
                            mHandler.sendEmptyMessage(msg_inputerror);
                        } else if (FSTobj.getInteger("result") == 2) {
                            // Result 2 only shows a message; the confirm button stays disabled.
                            mToastUtils.showToast("登录时间过长，请重新微信授权！");
                        }else if (FSTobj.getInteger("result") ==11) {
                            mHandler.sendEmptyMessage(msg_inputerror);
                            mToastUtils.showToast(FSTobj.getString("msg"));
                        }
                    }else{
                        mToastUtils.showToast("手机绑定失败！");
                    }
                }
            });
    }

    /**
     * Copies the user fields into a UserInfoBean. It updates the stored record when one with the
     * same appuserId exists, otherwise it inserts a new one.
     */
    private void storeUserInfoToSqlite(JSONObject jsonObject){
        UserSQLiteOperate mUserOperate= UserSQLiteOperate.getInstance(this);
        UserInfoBean bean=new UserInfoBean();
        bean.setId(jsonObject.getString("appuserId"));
        bean.setName(jsonObject.getString("name"));
        bean.setBirthday(jsonObject.getString("birthday"));
        bean.setHeight(jsonObject.getString("height"));
        bean.setWeight(jsonObject.getString("weight"));
        bean.setGender(jsonObject.getString("gender"));
        bean.setSmoke(jsonObject.getString("smoke"));
        bean.setEmergencyName(jsonObject.getString("emergencyName"));
        bean.setEmergencyPhone(jsonObject.getString("emergencyPhone"));
        bean.setIllness(jsonObject.getString("illness"));
        bean.setSerialNumber(jsonObject.getString("serialNumber"));
        bean.setType(jsonObject.getString("type"));
        bean.setCreateTime(jsonObject.getString("createTime"));
        if (mUserOperate.isExisteById(jsonObject.getString("appuserId"))){
            Logger.i("更新账户");
            mUserOperate.updateAccount(bean);
        }else{
            Logger.i("添加账户");
            mUserOperate.insertAccount(bean);
        }
    }

    /**
     * Finishes directly instead of calling the superclass behaviour.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    /**
     * Left empty; this screen handles its results in the Callback objects passed to HttpMethod.
     */
    @Override
    public void ClientReturnMsg(String msg) {

    }

    @Override
    public void ClientReturnMap(JSONObject msg) {

    }
}
