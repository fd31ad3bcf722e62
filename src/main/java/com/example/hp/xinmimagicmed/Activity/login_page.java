/*
 * Runs the login screen: phone and password login goes through HttpMethod, and its outcome comes
 * back through the ClientFeedback callbacks. WeChat and Alipay sign-in use their SDKs, and Alipay
 * adds two server round trips. onCreate asks for runtime permissions, binds the views and
 * registers the WeChat API. It then rebuilds an ECG recording that was cut off, marked by a start
 * time still saved in shared preferences, writing its header, XML and database row on a worker
 * thread. A successful login saves the user to shared preferences and SQLite, sets the push alias
 * and opens main_menu. Two Handlers carry toast text and Alipay results from worker threads to the
 * main thread.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.DataParser;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.AuthResult;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Manager.ActivityManager;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.magicmed.mgclib.MgcMeasure;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Registered as the click listener for every clickable view, and handed to HttpMethod as the
 * ClientFeedback that receives the phone-login reply.
 */
public class login_page extends BaseActivity implements View.OnClickListener, ClientFeedback {

    /**
     * Tag built from the class name for log output.
     */
    private static final String TAG = login_page.class.getSimpleName();

    private Button mBtnLogin;
    private TextView mTvRegister,mTvForgetPsw;
    private EditText mEditPhone,mEditPsw;
    private LinearLayout weichatLogin,alipayLogin;
    /**
     * Last phone and plain password read from the inputs or from the saved login; ClientReturnMap
     * reads them back to save the login.
     */
    private String mStrPhone,mStrPsw;
    private HttpMethod mHttpMethod;
    private IWXAPI weiApi;
    private ProgressDialog mProgressDialog;
    /**
     * Text for the next toast; showToast writes it and ToastShow reads it on the main thread.
     */
    private String mToastMessage = "";
    /**
     * Message code that mHandler uses to pick out Alipay auth results.
     */
    private static final int FLAG_ALIPAY_LOGIN = 0;

    /**
     * Account id from an Alipay login whose account has no phone number yet; it is also passed to
     * BindPhone.
     */
    public static String appAccountId;
    //mgc
    private static final int MIN=60000;
    private MgcMeasure mMgcMeasure;
    private ECGData ecgData;
    private ECGSQLiteOperate mEcgsqLiteOperate;
    /**
     * Start and end of the recording being rebuilt and its path without extension; the .dat, .hea
     * and .xml names are built from this path.
     */
    private String mMeasureStartTime,mMeasureEndTime,filePath;
    /**
     * Sample count of the rebuilt recording, derived from the .dat file size.
     */
    private int mMeasureLength;
    /**
     * Mark value written into the rebuilt ECG database row.
     */
    public static int markTags=0;

    /**
     * Used both as the permission request code and as the request code for the settings screen, so
     * onActivityResult can tell the return from settings and check again.
     */
    private static final int PERMISSION_RESPONSE_INDEX = 1000;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,      //存储
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    /**
     * Bound to the main looper because the Activity builds it on the UI thread, so showToast can
     * be called from OkHttp callback threads.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Toast.makeText(login_page.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * All five clickable views route here by view id; Utils.isFastClick guards the login, WeChat
     * and Alipay branches against repeated taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_login:
                if(!Utils.isFastClick()) {
                    hintKeyBoard();
                    mStrPhone = mEditPhone.getText().toString();
                    mStrPsw = mEditPsw.getText().toString();
                    // Phone and encrypted password are saved under "account" and "psw" before the
                    // empty checks. These keys differ from the ones displayLoginRecord reads back.
                    Utils.setStringSharedPreference(this,"account",mStrPhone);
                    Utils.setStringSharedPreference(this,"psw",AESUtils.getInstance().encrypt(mStrPsw));
                    if(TextUtils.isEmpty(mStrPhone))
                        Toast.makeText(this,"输入手机号码!",Toast.LENGTH_SHORT).show();
                    else if(TextUtils.isEmpty(mStrPsw))
                        Toast.makeText(this,"输入手机密码!",Toast.LENGTH_SHORT).show();
                    else{
                        mProgressDialog = new ProgressDialog(login_page.this) ;
                        mProgressDialog.setMessage("正在登录中。。。");
                        mProgressDialog.show();
                        // Client tags sent with the login: app version name after a fixed prefix,
                        // and device model plus Android version, e.g. model X on Android 9 gives
                        // "X-Android-9".
                        String browser = "MagitorCare-Version:"+ APKVersionUtil.getVerName(this);
                        String os = SystemUtil.getSystemModel()+"-Android-"+ SystemUtil.getSystemVersion();
                        // The reply arrives in ClientReturnMap or ClientReturnMsg, which dismiss
                        // the progress dialog shown above.
                        mHttpMethod.UserLogin(mStrPhone,AESUtils.getInstance().encrypt(mStrPsw),browser,os);
                    }
                }
                break;

            case R.id.text_newregister:

                startActivity(new Intent(this,fast_register.class));
                break;

            case R.id.text_forgetpsw:

                startActivity(new Intent(this,getback_psw.class));
                break;

            case R.id.weichat_Login:
                if(!Utils.isFastClick()) {
                    //判断是否安装微信客户端
                    if (!weiApi.isWXAppInstalled()) {
                        showToast("未检测到微信");
                    } else {
                        Logger.i("向微信开放平台请求授权码······ ");
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "MagitorCare";
                        weiApi.sendReq(req);
                        // This screen closes right after the WeChat auth request is sent, so it is
                        // gone when WeChat returns.
                        finish();
                    }
                }
                break;

            case R.id.alipay_Login:
                if(!Utils.isFastClick()) {
                    Logger.i("向支付宝开放平台请求授权码······ ");
                    alipayLoginAuthRequest();//获取支付宝授权信息
                }
                break;

            default:
                break;
        }
    }


    /**
     * 获取支付宝授权信息
     */
    private void alipayLoginAuthRequest() {
        // First Alipay step: asks the server for the auth info string. Only result 0 goes on to
        // the SDK. Parse failures, result 2 and network failures end the flow with only a log
        // line.
        mHttpMethod.aliPayLoginAuth(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.i("onFailure"+e.getMessage());

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()){
                    String str = response.body().string();
                    JSONObject FBStr;
                    Logger.json(str);
                    try {
                        FBStr = JSON.parseObject(str);
                    } catch (Exception e) {
                        return;
                    }
                    if (FBStr.getInteger("result") == 0) {
                        getAuthResultFromAutoInfo(FBStr.getString("data"));
                    }else if(FBStr.getInteger("result") == 2 ){
                    }

                }else
                {
                    Logger.i("ResponseCallback = " + "不成功"+response.body().string());
                }
            }
        });
    }
    /**
     * 获取支付宝授权结果
     */
    private void getAuthResultFromAutoInfo(final String authinfo){
        // AuthTask.authV2 blocks until the user finishes in the Alipay app, so it runs on a new
        // thread. Its result map goes to mHandler to be handled on the main thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask autoTask = new AuthTask(login_page.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = autoTask.authV2(authinfo, true);
                Logger.d(result);
                Message msg = new Message();
                msg.what = FLAG_ALIPAY_LOGIN;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Main-thread end of the Alipay flow: wraps the SDK map in AuthResult and, on success, passes
     * the encrypted user id and open id to alipayLogin with the same client tags as phone login.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ALIPAY_LOGIN: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    // 判断resultStatus 为“9000”且result_code为200则代表授权成功，其他状态码为失败
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {

                        String alipayOpenId = authResult.getAlipayOpenId();
                        String alipayUserId = authResult.getAlipayUserId();
                        Logger.i("openId = " + alipayOpenId + "  userId = " + alipayUserId);
                        String browser = "MagitorCare-Version:"+ APKVersionUtil.getVerName(login_page.this);
                        String os = SystemUtil.getSystemModel()+"-Android-"+ SystemUtil.getSystemVersion();
                        // 授权成功，用支付宝用户信息登录
                        alipayLogin(AESUtils.getInstance().encrypt(alipayUserId),AESUtils.getInstance().encrypt(alipayOpenId),
                                browser,os,"192.168.1.18");


                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(login_page.this,"授权失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    /**
     * 支付宝登陆
     * @param userId                              加密
     * @param openId                              加密
     */
    private void alipayLogin(String userId,String openId,String browser,String os ,String userIp){
        // Second Alipay step: server login with the encrypted Alipay ids. Network failure and
        // unparsable replies do nothing, and only result 0 moves on.
        mHttpMethod.aliPayLogin(userId, openId,browser,os,userIp, new okhttp3.Callback() {//支付宝用户登陆
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Keeps only the name=value part of the first Set-Cookie header, e.g. "SID=abc;
                // Path=/" stores "SID=abc", as the session for later requests.
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() > 0) {
                    String session = cookies.get(0);
                    sp_manager.storeSession(login_page.this, session.split(";")[0]);
                }
                String str = response.body().string();
                Logger.json(str);
                JSONObject FBStr;
                try {
                    FBStr = JSON.parseObject(str);

                } catch (Exception e) {
                    return;
                }
                if (FBStr.getInteger("result")==0) {
                    // Account has no phone number: the user goes to BindPhone with the account id,
                    // and nothing is saved locally on this path.
                    if (TextUtils.isEmpty(((JSONObject) FBStr.get("data")).getString("phoneNo"))) {  //判空

                        Intent intent_bindphone = new Intent(login_page.this,BindPhone.class);//绑定手机号
                        appAccountId = ((JSONObject) FBStr.get("data")).getString("appaccountId");

                        intent_bindphone.putExtra("appaccountId",appAccountId);
                        startActivity(intent_bindphone);
                    } else {           //不为空
                        Logger.i("已绑定手机号");
                        JSONObject userInfo = FBStr.getJSONObject("data");
                        CrashReport.setUserId(userInfo.getString("phoneNo"));
                        Logger.i(FBStr.getString("appuserId"));

                        Utils.setStringSharedPreference(login_page.this, "user_userid_login", userInfo.getString("appuserId"));
                        Utils.setStringSharedPreference(login_page.this, "user_userphone_login", userInfo.getString("phoneNo"));

                        JPushInterface.setAlias(login_page.this,100,userInfo.getString("appuserId"));//设置推送别名

                        // Empty name means no profile yet, so customer_paper opens and the user is
                        // not written to SQLite. Otherwise the user is stored and main_menu opens.
                        if (TextUtils.isEmpty(((JSONObject) FBStr.get("data")).getString("name"))) {

                            Intent intent = new Intent(login_page.this,customer_paper.class);
                            startActivity(intent);
                        } else {

                            Logger.i("更新用户信息");
                            storeUserInfoToSqlite((JSONObject) FBStr.get("data"));
                            Intent intent_menu = new Intent(login_page.this,main_menu.class);
                            startActivity(intent_menu);
                            // Other activities tracked by ActivityManager close once main_menu is
                            // started, unlike phone login, which finishes only this one.
                            ActivityManager.finish();
                        }
                    }
                }
            }

        });

    }

    /**
     * Hides the soft keyboard only when the input method is active and a focused view has a window
     * token.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        // Order here: permissions are requested and views bound before recovery starts.
        // mHttpMethod exists only after onCreate returns, which is before any click can reach it.
        getPermission();
        viewInit();
        weiXinInit();
        restoreMeasureInfo();
        mHttpMethod = HttpMethod.getHttpInstance(this,this);

    }

    /*
    把上次未完成的测量复原，写xml
    重启app或者登录的时候
     */
    private boolean restoreMeasureInfo(){
        // Returns at once when no start time is saved. Otherwise the rebuild runs on a new thread
        // and the method returns before it ends.
        if (!checkHasUnExceptionFinish())
            return false;
        else
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mMeasureStartTime = Utils.getStringSharedPreference(getApplicationContext(),"measureStartTime");
                    /* 拼接路径 */
                    filePath = appConfigure.CR_PATH + File.separator
                            +sp_manager.getLoginPhone(getApplicationContext())
                            + File.separator + mMeasureStartTime;
                    File fileOfDat = new File(filePath + ".dat");
                    File fileOfXml = new File(filePath + ".xml");
                    // Rebuilds only when the raw .dat exists and no .xml was written, meaning the
                    // recording was never finished.
                    if (fileOfDat.exists() && !fileOfXml.exists()){
                        /* 计算录制长度 */
                        mMeasureLength = (int)fileOfDat.length() / 2;
                        /* 生成测量截止时间 */
                        String time = TimeUtils.dataOne(mMeasureStartTime);
                        long tmp = Long.parseLong(time);
                        // 250 samples per second. Integer division drops part seconds before the
                        // ×1000: 150000 samples give 600 s, adding 600000 ms to the start.
                        tmp += mMeasureLength / 250 * 1000;
                        mMeasureEndTime = TimeUtils.getString(tmp, "yyyy-MM-dd-HH-mm-ss");

                        // Recordings of a minute or less are dropped. 15100 samples give 60 s,
                        // which is 60000 ms, and this test needs more than 60000, so it is not
                        // rebuilt.
                        if (Long.valueOf(TimeUtils.dataOne(mMeasureEndTime)) - Long.valueOf(TimeUtils.dataOne(mMeasureStartTime))> MIN){
                            Logger.i(mMeasureStartTime+" "+mMeasureEndTime);
                            /* 生成hea文件 */
                            restoreHeaFile();
                            /* 生成xml文件 */
                            restoreXml();
                            /* 更新数据库 */
                            restoreEcgData();
                        }
                        // Clearing the start time means the rebuild runs at most once, whether or
                        // not the length passed. It is cleared only when the .dat/.xml test above
                        // matched.
                        Utils.setStringSharedPreference(getApplicationContext(),"measureStartTime","");
                    }
                }
            }).start();
        return false;
    }
    /**
     * Writes the recording's XML through MgcMeasure. If the instance is null or creatxml does not
     * return 1, nothing is written here, but restoreEcgData still inserts the row afterwards.
     */
    private void restoreXml(){
        mMgcMeasure = MgcMeasure.getInstance();
        if (mMgcMeasure == null)
        {
            return ;
        }
        int ret = mMgcMeasure.creatxml(filePath);
        if (ret != 1)
        {
            return ;
        }
        /* 保存测量的模块放在=creatxml=后，=onsave=前 */
        mMgcMeasure.mgcxml_InitEdit(filePath);
        /* 保存检测时间 */
        mMgcMeasure.mgcxml_AddDataInfo(DataParser.toUtf8(TimeUtils.getXMLModuleDate(mMeasureStartTime)),DataParser.toUtf8(TimeUtils.getXMLModuleDate(mMeasureEndTime)),"81.24", "250");
        /* 保存用户信息 */

        UserSQLiteOperate mUserSQLiteOperate = UserSQLiteOperate.getInstance(getApplicationContext());
        // Patient data comes from the SQLite user whose id was saved at the last login; without
        // that row the XML gets no patient section.
        UserInfoBean mUser = mUserSQLiteOperate.selectById(Utils.getStringSharedPreference(getApplicationContext(),"user_userid_login"));
        if(mUser != null)
        {
            try {
                String gender="";
                String smoking="";

                // Smoke code "1" is written as yes and "2" as no, and any other value leaves it
                // empty; gender uses the same 1/2 coding for male/female.
                if (mUser.getSmoke().equals("1")) {

                    smoking = DataParser.toUtf8("是");
                } else if (mUser.getSmoke().equals("2")) {

                    smoking = DataParser.toUtf8("否");
                }
   //性别
                if (mUser.getGender().equals("1")) {

                    gender= DataParser.toUtf8("男");
                } else if (mUser.getGender().equals("2")) {

                    gender= DataParser.toUtf8("女");
                }

                String height;
                height=mUser.getHeight();
                // Unit suffix is added only to a non-empty value, so a missing height stays empty
                // instead of becoming "cm".
                if (!"".equals(height)){height=height+"cm";}

                String weight;
                weight=mUser.getWeight();
                if (!"".equals(weight)){weight=weight+"kg";}

                String mPatientName;
                String mPatientSerialNumber;
                String mPatientBirthday;
                String mPhoneNumber;
                String mDiagnosis;
                String mDiseasenature;

                mPatientName = DataParser.toUtf8(mUser.getName());
                if (mPatientName == null)
                {
                    mPatientName = "";
                }
                mPatientSerialNumber = mUser.getSerialNumber();
                if (mPatientSerialNumber == null)
                {
                    mPatientSerialNumber = "";
                }
                mPatientBirthday = mUser.getBirthday();
                if (mPatientBirthday == null)
                {
                    mPatientBirthday = "";
                }
                mPhoneNumber = sp_manager.getLoginPhone(login_page.this);
                if (mPhoneNumber == null)
                {
                    mPhoneNumber = "";
                }
                mDiagnosis=mUser.getIllness();
                if (mDiagnosis == null)
                {
                    mDiagnosis = "";
                }
                mDiseasenature=mUser.getType();
                if (mDiseasenature == null)
                {
                    mDiseasenature = "";
                }

                mMgcMeasure.mgcxml_AddPatientInfo(mPatientName,gender,height,weight,mPatientBirthday,smoking,mPhoneNumber,mPatientSerialNumber,mDiseasenature,mDiagnosis);
            }
            catch (Exception e) {
                // Any exception while building patient info skips only that section; device info
                // and the save below still run.
                e.printStackTrace();
            }
        }

        /* 保存设备信息 */
        String deviceMacAddr = sp_manager.getDeviceMAC(getApplicationContext());
        mMgcMeasure.mgcxml_AddDeviceInfo("MagitorCare_B0",deviceMacAddr);
        /* 保存变更信息 */
        ret = mMgcMeasure.mgcxml_OnSave();
    }
    /**
     * Writes the .hea header: one signal at 250 samples per second with the computed sample count,
     * then the .dat file in 16-bit format with gain 81.239998, labelled ECG_II.
     */
    private void restoreHeaFile(){
        File file = new File(filePath + ".hea");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            PrintStream ps = new PrintStream(fos);
            ps.println(mMeasureStartTime + " 1  250 " + mMeasureLength);
            ps.println(mMeasureStartTime + ".dat 16 81.239998 16 0 0 0 0 ECG_II");
            ps.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Records the rebuilt recording in the ECG table under the login phone, with its start time,
     * path without extension, mark and length in whole seconds.
     */
    private void restoreEcgData(){
        ecgData = new ECGData();
        ecgData.setECGDATA_id(sp_manager.getLoginPhone(getApplicationContext()));
        /* 存储该次心电信息 */
        ecgData.setECGDATA_date(mMeasureStartTime);
        ecgData.setECGDATA_address(filePath);
        ecgData.setECGDATA_mark(markTags);
        ecgData.setECGDATA_time(mMeasureLength / 250);
        mEcgsqLiteOperate = new ECGSQLiteOperate(getApplicationContext());
        mEcgsqLiteOperate.insertEcgData(ecgData);
    }

    /**
     * A non-empty start time in preferences marks a recording that never reached normal
     * completion; the value is cached in mMeasureStartTime.
     */
    private boolean checkHasUnExceptionFinish(){
        mMeasureStartTime = Utils.getStringSharedPreference(this,"measureStartTime");
        return !TextUtils.isEmpty(mMeasureStartTime);
    }
    /**
     * Creates the WeChat API with the app id and registers the app, which the WeChat SDK needs
     * before sendReq can reach WeChat.
     */
    private void weiXinInit() {
        weiApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        weiApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void viewInit() {
        mEditPhone= (EditText) findViewById(R.id.edit_phone);
        mEditPsw=(EditText) findViewById(R.id.edit_psw);
        mBtnLogin=(Button) findViewById(R.id.button_login);
        mTvRegister=(TextView) findViewById(R.id.text_newregister);
        mTvForgetPsw=(TextView) findViewById(R.id.text_forgetpsw);
        weichatLogin=(LinearLayout) findViewById(R.id.weichat_Login);
        alipayLogin=(LinearLayout) findViewById(R.id.alipay_Login);

        weichatLogin.setOnClickListener(this);
        alipayLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgetPsw.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fields refill after returning from register or password
        // reset.
        displayLoginRecord();
    }

    /**
     * Fills the inputs only when both the phone and the encrypted password saved by a successful
     * login exist; the password is decrypted for display.
     */
    private void displayLoginRecord(){
        mStrPhone = Utils.getStringSharedPreference(this, "user_userphone_login");
        mStrPsw = Utils.getStringSharedPreference(this, "user_userpsw_login");
        if (!TextUtils.isEmpty(mStrPhone) && !TextUtils.isEmpty(mStrPsw)) {
            mEditPhone.setText(mStrPhone);
            mEditPsw.setText(AESUtils.getInstance().decrypt(mStrPsw));
        }
    }

    @Override
    protected void onDestroy() {
        mMgcMeasure = null;
        mEcgsqLiteOperate = null;
        mHttpMethod = null;
        super.onDestroy();
    }

    /**
     * Phone-login reply from HttpMethod. Result 0 saves the session values, sets up MQTT and push,
     * stores the user and opens main_menu with Flag "0". Other results show the server's msg; a
     * null reply shows a fixed error.
     */
    @Override
    public void ClientReturnMap(JSONObject json) {
        if(json!=null)
        {
            if (json.getInteger("result")==0)
            {
                if(mProgressDialog != null){
                    mProgressDialog.dismiss();
                }
                CrashReport.setUserId( mStrPhone);
                JSONObject userInfo = json.getJSONObject("data");

                Utils.setBooleanSharedPreference(this,"mqtt_transmit_flag",userInfo.getBoolean("isRtm"));
                Utils.setStringSharedPreference(this,"user_userid_login",userInfo.getString("appuserId"));
                Utils.setStringSharedPreference(this,"user_userphone_login",mStrPhone);
                // The password is saved encrypted only after the server accepted it, and
                // displayLoginRecord shows it on the next visit.
                Utils.setStringSharedPreference(this, "user_userpsw_login", AESUtils.getInstance().encrypt(mStrPsw));
                Utils.setStringSharedPreference(this, "appaccountId", userInfo.getString("appaccountId"));
                Utils.setStringSharedPreference(this, "app_create_data", userInfo.getString("createTime"));
                Utils.setStringSharedPreference(this, "communityId",userInfo.getString("communityId"));
                Utils.setStringSharedPreference(this, "serial_num",userInfo.getString("serialNumber"));

                //mqtt
                MQTTService.setClientIdAndTopic(userInfo.getString("phoneNo"),userInfo.getString("appuserId"));


                JPushInterface.setAlias(this,100,userInfo.getString("appuserId"));//设置推送别名
                storeUserInfoToSqlite(userInfo);
                Intent intent = new Intent(this,main_menu.class);
                intent.putExtra("Flag","0");
                startActivity(intent);
                finish();
            }
            else
            {
                mProgressDialog.dismiss();
                showToast(json.getString("msg"));
            }
        }
        else
        {
            mProgressDialog.dismiss();
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    /**
     * Maps HttpMethod's fixed failure strings to toasts; other strings only dismiss the dialog.
     */
    @Override
    public void ClientReturnMsg(String msg) {
        mProgressDialog.dismiss();
        if(msg.equals("FEEDBACK_MESSAGE_NET_ERROR"))
        {
            showToast("连接服务器超时，请检查网络连接！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_SEND_FAIL"))
        {
            showToast("信息发送失败，请重新发送！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE"))
        {
            showToast("数据返回出现问题，请联系技术人员！");
        }

    }

    /**
     * Inserts or updates the local user row keyed by appuserId. If a field read throws, the partly
     * filled bean is still written.
     */
    private void storeUserInfoToSqlite(JSONObject jsonObject){

        UserSQLiteOperate mUserOperate = UserSQLiteOperate.getInstance(this);
        UserInfoBean mUser = new UserInfoBean();
        try {
            mUser.setId(jsonObject.getString("appuserId"));
            mUser.setName(jsonObject.getString("name"));
            mUser.setBirthday(jsonObject.getString("birthday"));
            mUser.setHeight(jsonObject.getString("height"));
            mUser.setWeight(jsonObject.getString("weight"));
            mUser.setGender(jsonObject.getString("gender"));
            mUser.setSmoke(jsonObject.getString("smoke"));
            mUser.setEmergencyName(jsonObject.getString("emergencyName"));
            mUser.setEmergencyPhone(jsonObject.getString("emergencyPhone"));
            mUser.setIllness(jsonObject.getString("illness"));
            mUser.setSerialNumber(jsonObject.getString("serialNumber"));
            mUser.setType(jsonObject.getString("type"));
            mUser.setCreateTime(jsonObject.getString("createTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mUserOperate.isExisteById(jsonObject.getString("appuserId"))){
            mUserOperate.updateAccount(mUser);
        }else{
            mUserOperate.insertAccount(mUser);
        }
    }

    /**
     * Toasts from any thread: stores the text and posts to ToastShow; the message code is not
     * checked there.
     */
    private void showToast(String str)
    {
        mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }



    /**
     * Before Android 6.0 permissions come with install, so nothing happens. Otherwise all six are
     * requested together only when at least one is missing.
     */
    private void getPermission(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if (check_permission(permissions))
                return;
            else
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_RESPONSE_INDEX);

        }
    }

    /**
     * Returns false at the first permission not granted, and true only when every one is granted.
     */
    private boolean check_permission(String[] permissions) {
        for (String permission : permissions){
            if(ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * At the first denied permission a dialog offers the app's settings page or closing the
     * screen. super runs only when all are granted or for other request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_RESPONSE_INDEX){
            for (int i = 0; i < grantResults.length; i++){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    new AlertDialog.Builder(this)
                            .setTitle("权限未受理提示！")
                            .setMessage("部分权限未受理，软件将无法使用！是否前往“授权管理”进行设置？")
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /* 前往权限对应界面 */
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Opened for a result with the same request code, so
                                    // onActivityResult checks again; the prompt comes back until
                                    // every permission is granted or the user chooses to go back.
                                    startActivityForResult(intent,PERMISSION_RESPONSE_INDEX);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page: requests any permission still missing.
        if (requestCode == PERMISSION_RESPONSE_INDEX){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                getPermission();
            }
        }
    }
}
