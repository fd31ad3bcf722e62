/*
 * Runs the screen where a user scans a service QR card, checks the linked doctor service package
 * and binds to that doctor. A scan result from CaptureActivity triggers getDoctorInfo, and a bond
 * click (allowed only once the agreement box is ticked) triggers relatedDoctor. Both network
 * callbacks run off the UI thread, so they only fill fields such as code, deadLine and the str_
 * counts, then post a message code to mHandler, which updates the views. After a successful bond
 * the stored account logs in again, ClientReturnMap saves the refreshed user fields, and the
 * confirmation dialog moves on to purchase_record.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.orhanobut.logger.Logger;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class doctor_manger extends BaseActivity implements View.OnClickListener, ClientFeedback {

    /**
     * Message codes for mHandler: the doctor-info callback sends SHOW_DOC_INFO or CODE_ERROR, and
     * the bond callback sends BOND_SUCCESS.
     */
    private static final int BOND_SUCCESS = 2;
    private static final int SHOW_DOC_INFO = 3;
    private static final int CODE_ERROR = 0;

    private Group gp_tips;
    private Group gp_service_info;
    private Group gp_failed;
    private Group gp_vip_info;
    private Button btn_continue;
    private Button btn_scan_again;
    private Button btn_bond;
    private Button btn_purchase_service;
    private Group gp_user_notes;

    /**
     * The six service counts are copied as strings from the "data" object of a successful
     * doctor-info response before SHOW_DOC_INFO is sent, and are read only by showVipInfo.
     */
    private String str_advice_time;
    private String str_health_mgmt_time;
    private String str_tel_counsel_time;
    private String str_outpatient_appointment_time;
    private String str_surgery_appointment_time;
    private String str_heart_evalue_time;

    private TextView tv_advice_time;
    private TextView tv_health_mgmt_time;
    private TextView tv_tel_counsel_time;
    private TextView tv_outpatient_appointment_time;
    private TextView tv_surgery_appointment_time;
    private TextView heart_evalue_time;

    /**
     * Request code passed to the scanner activity; onActivityResult handles only results that
     * carry this code.
     */
    private static final int REQUEST_CODE_SCAN = 1010;
    /**
     * Static, so the value is shared by every instance of this screen, but each VIP text builder
     * reloads it from the "super_vip" preference before using it.
     */
    private static boolean superVip = false;
    private String activeTime = "2020年9月30日";
    /**
     * The default text is replaced by the formatted "disabledTime" from a successful doctor-info
     * response, which showVipInfo then shows as the end of the service period.
     */
    private String deadLine = "2020年9月30日";
    /**
     * Decoded scan text, set in onActivityResult and sent again by relatedDoctor when the user
     * taps the bond button.
     */
    private String code;
    /**
     * Always overwritten in dataInit by the "purchase_link" preference, so this default is never
     * the value passed to purchase_service.
     */
    private String purchaseUrl = "http://www.store.example";

    private TextView tv_tip;
    private TextView tv_vip_info;
    private TextView tv_useragreement;
    private TextView tv_personalist;
    private CheckBox checkBox;

    private HttpMethod mHttpMethod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_manger);
        // The second argument registers this activity as the ClientFeedback receiver, which is how
        // the UserLogin call in upDateAccountInfo reports back through ClientReturnMap.
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
        // viewInit must run first because showTipsInfo writes to gp_tips and tv_tip, which only
        // viewInit assigns.
        viewInit();
        dataInit();
        showTipsInfo();
    }

    private void dataInit() {
        purchaseUrl = Utils.getStringSharedPreference(this,"purchase_link");
    }

    /**
     * Called only from the SHOW_DOC_INFO case, after the doctor-info callback has filled deadLine
     * and the six count strings. The super-VIP flag picks one of two HTML sentences, with deadLine
     * wrapped in a font tag and rendered through Html.fromHtml.
     */
    @SuppressLint("SetTextI18n")
    private void showVipInfo() {
        String vipInfo;
        // superVip is read from preferences, where main_menu stores it from the related info.
        superVip = Utils.getBooleanSharedPreference(this,"super_vip");
        if (superVip){
            vipInfo ="尊敬的用户,心呵护会员服务包内容为: "+ "在<font color='#2982D5' size='20'>"+ deadLine +"</font>前无限次会员服务<br/>";
        }else {
            vipInfo ="尊敬的用户,心呵护会员服务包内容为: "+ "在<font color='#2982D5' size='20'>"+ deadLine +"</font>前享受一下服务项目<br/>";

        }
        tv_vip_info.setText(Html.fromHtml(vipInfo));
        gp_vip_info.setVisibility(View.VISIBLE);
        tv_advice_time.setText(str_advice_time);
        tv_health_mgmt_time.setText(str_health_mgmt_time);
        tv_tel_counsel_time.setText(str_tel_counsel_time);
        tv_outpatient_appointment_time.setText(str_outpatient_appointment_time);
        tv_surgery_appointment_time.setText(str_surgery_appointment_time);
        heart_evalue_time.setText(str_heart_evalue_time);
    }

    /**
     * Binds every view the screen uses and routes the back image, the four buttons and the
     * agreement link to onClick. The checkbox gets no listener; only its checked state is read
     * when the bond button is tapped.
     */
    private void viewInit() {
        gp_tips = findViewById(R.id.gp_tips);
        gp_service_info = findViewById(R.id.gp_service_info);
        gp_failed = findViewById(R.id.gp_scan_failed);
        gp_vip_info = findViewById(R.id.gp_vip_info);
        gp_user_notes = findViewById(R.id.gp_user_notes);
        tv_tip = findViewById(R.id.tv_tip);

        final ImageView img_back = findViewById(R.id.image_back);
        img_back.setOnClickListener(this);

        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);
        btn_scan_again = findViewById(R.id.btn_scan_again);
        btn_scan_again.setOnClickListener(this);
        btn_bond = findViewById(R.id.btn_bond);
        btn_bond.setOnClickListener(this);
        btn_purchase_service = findViewById(R.id.btn_purchase_service);
        btn_purchase_service.setOnClickListener(this);
        tv_vip_info = findViewById(R.id.tv_vip_info);
        tv_advice_time = findViewById(R.id.tv_advice_time);
        tv_health_mgmt_time = findViewById(R.id.tv_health_mgmt_time);
        tv_tel_counsel_time = findViewById(R.id.tv_tel_counsel_time);
        tv_outpatient_appointment_time = findViewById(R.id.tv_outpatient_appointment_time);
        tv_surgery_appointment_time = findViewById(R.id.tv_surgery_appointment_time);
        heart_evalue_time = findViewById(R.id.heart_evalue_time);
        tv_useragreement = findViewById(R.id.tv_useragreement);
        tv_useragreement.setOnClickListener(this);

        checkBox = findViewById(R.id.checkBox);

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Shows the service group and bond button, fills the VIP text and counts, reveals
                // the user-notes group and hides the purchase button, so the next step offered is
                // binding rather than buying.
                case SHOW_DOC_INFO:
                    showDocInfo();
                    showVipInfo();
                    gp_user_notes.setVisibility(View.VISIBLE);
                    btn_purchase_service.setVisibility(View.INVISIBLE);
                    break;
                // After a successful bond, the account is logged in again so that ClientReturnMap
                // can refresh the stored user fields. The dialog, shown only while this screen is
                // still open, then leads to purchase_record.
                case BOND_SUCCESS:
                    upDateAccountInfo();
                    if (!isFinishing()) {
                        showAlertDialog("医生绑定成功");
                    }
                    break;
                case CODE_ERROR:
                    Logger.i("扫描失败");
                    showFailedInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server about the scanned code. A network failure or a result of 3, 4 or 5 shows the
     * failure view. A result of 0 stores the package fields and shows them. A result of 9 or any
     * other value is only logged and leaves the screen as it is. A body that does not parse as
     * JSON returns silently.
     */
    private void getDoctorInfo(String code) {
        mHttpMethod.getDiagnosisCodeInfoPost(code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("医生信息获取失败");
                mHandler.sendEmptyMessage(CODE_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in str for both logging
                // and parsing.
                String str = response.body().string();
                Logger.json(str);
                JSONObject FBStr;
                try {
                    FBStr = JSON.parseObject(str);
                }catch (Exception e){
                    return;
                }

                int result = FBStr.getInteger("result");
                if (result == 0) {
                    Logger.i("医生信息获取成功");
                    JSONObject vipInfo = FBStr.getJSONObject("data");
                    // All shared fields are written before the message is posted, so the handler
                    // reads the new values when it runs showVipInfo.
                    deadLine = TimeUtils.getRealTime(0,vipInfo.getLong("disabledTime"));
                    str_advice_time = vipInfo.getString("totalEcgTimes");
                    str_health_mgmt_time = vipInfo.getString("totalDirectTimes");
                    str_tel_counsel_time = vipInfo.getString("totalTelCounselTimes");
                    str_outpatient_appointment_time = vipInfo.getString("totalOutpatientTimes");
                    str_surgery_appointment_time = vipInfo.getString("totalOperationTimes");
                    str_heart_evalue_time = vipInfo.getString("totalHeartEvalueTimes");
                    mHandler.sendEmptyMessage(SHOW_DOC_INFO);
                } else if (result == 3 || result == 4 || result == 5) {
                    Logger.i("条形码异常或失效" + result);
                    mHandler.sendEmptyMessage(CODE_ERROR);
                } else if (result == 9) {
                    Logger.i("服务器异常");
                }
            }
        });
    }

    /**
     * Binds the current user to the doctor behind the scanned code. Only result 0 changes the
     * screen, by posting BOND_SUCCESS. Results 1 (already bound), 2 (session problem) and 9
     * (server error), as well as network failures, are only logged and give the user no feedback.
     */
    private void relatedDoctor(String code) {
        mHttpMethod.appuserRelateDoctor(code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("医生关联失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Logger.json(str);
                JSONObject FBStr;
                try {
                    FBStr = JSON.parseObject(str);
                }catch (Exception e){
                    return;
                }
                Logger.i("*** 关联医生***");
                int result = FBStr.getInteger("result");
                if (result == 0){
                    Logger.i("医生关联成功");
                    mHandler.sendEmptyMessage(BOND_SUCCESS);
                }else if (result == 1){
                    Logger.i("已关联，不能重复关联");
                } else if (result == 2) {
                    Logger.i("Session 异常");
                } else if (result == 9) {
                    Logger.i("服务器异常");
                }
            }
        });
    }

    /**
     * Initial state set in onCreate: the numbered instructions for scanning and binding.
     */
    private void showTipsInfo() {
        gp_tips.setVisibility(View.VISIBLE);
        tv_tip.setText("1.请确认您已购买心蜜设备及心呵护会员服务。\n2.您已收到心蜜套装以及绑定心呵护服务的二维码卡片。\n3.扫描会员服务二维码，查看医生信息，阅读并同意服务协议即可成功绑定医生。\n4.服务开始日期自绑定成功开始计算。");
    }


    private void showDocInfo() {
        // Hides the failure group in case an earlier scan failed and this one succeeded.
        gp_failed.setVisibility(View.INVISIBLE);
        gp_service_info.setVisibility(View.VISIBLE);
        btn_bond.setVisibility(View.VISIBLE);
    }

    private void showFailedInfo() {
        // Keeps the service group visible alongside the failure group, because onActivityResult
        // has already shown it before the network result arrived.
        gp_tips.setVisibility(View.INVISIBLE);
        gp_failed.setVisibility(View.VISIBLE);
        gp_service_info.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void setVipInfo(String replace) {
        String vipInfo;
        superVip = Utils.getBooleanSharedPreference(this,"super_vip");
        if (superVip){
            vipInfo = "尊敬的用户," + replace+"您可在 <font color='#2982D5' size='20'>" +activeTime+ "</font>至<font color='#2982D5' size='20'>" +deadLine+ "</font>"+"期间无限次会员服务。" ;
        }else {
            vipInfo = "尊敬的用户," + replace+"您可在 <font color='#2982D5' size='20'>" +activeTime+ "</font>至<font color='#2982D5' size='20'>" +deadLine+ "</font>"+"期间享受<font color='#2982D5' size='20'>"+ 1 +"</font>次会员服务。<br/>总次数：<font color='#2982D5' size='20'>" +1 +"</font> 次<br/>剩余数：<font color='#2982D5' size='20'>"+ 1 +"</font> 次";
        }
        tv_vip_info.setText(Html.fromHtml(vipInfo));
    }

    @Override
    public void onClick(View v) {
        // The continue and scan-again buttons share one branch, so a failed scan is retried the
        // same way as the first scan.
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.btn_continue:
            case R.id.btn_scan_again:
                scan_isbn();
                break;
            case R.id.btn_bond:
                Logger.i("***关联医生");
                // Binding is blocked with a toast until the agreement checkbox is ticked; this
                // check is the only gate before relatedDoctor runs.
                if (!checkBox.isChecked()){
                    Toast.makeText(this,"请阅读并同意用户须知！",Toast.LENGTH_SHORT).show();
                }else {
                    relatedDoctor(code);
                }
                break;
            case R.id.btn_purchase_service:
                purchase_service(purchaseUrl);
                break;
            case R.id.tv_useragreement:
                Intent agreeIntent = new Intent(this,user_notes.class);
                startActivity(agreeIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the login with the stored account and password so the server returns fresh user data
     * after the bond. The browser tag joins the app version name, and the os string joins model
     * and version, e.g. model "X" and version "10" give "X-Android-10".
     */
    private void upDateAccountInfo() {
        String mStrPhone = Utils.getStringSharedPreference(this,"account");
        String mStrPsw = Utils.getStringSharedPreference(this,"psw");
        String browser = "MagitorCare-Version:" + APKVersionUtil.getVerName(this);
        String os = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();
        // The password is stored already encrypted with AESUtils, as login_page sends it. The stored
        // account and password are used as read from preferences.
        mHttpMethod.UserLogin(mStrPhone, mStrPsw,browser,os);
    }

    /**
     * The purchase page receives its address in the "urlhtml5" extra.
     */
    private void purchase_service(String url ) {
        Intent intentreport = new Intent(this, purchase_service.class);
        intentreport.putExtra("urlhtml5",url);
        startActivity(intentreport);
    }

    /**
     * Opens the ZXing capture screen with barcode decoding enabled and scanning limited to the
     * frame. The config goes in the "zxingConfig" extra, and the decoded text comes back to
     * onActivityResult.
     */
    private void scan_isbn() {
        Intent intent = new Intent(this, CaptureActivity.class);

        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//播放扫描声音
        config.setShake(true);//扫描时震动
        config.setDecodeBarCode(true);//扫描条形码
        config.setReactColor(R.color.blue);//扫描框四个角的颜色
        config.setFrameLineColor(R.color.blue);//扫描框边框颜色
        config.setScanLineColor(R.color.blue);//扫描线的颜色
        config.setFullScreenScan(false);//只在扫描框中扫描

        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a missing data intent leaves the tips view showing and sends no
        // request.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // The tips are hidden and the service group shown before the request starts, so
                // the screen changes at once while getDoctorInfo is still waiting for a response.
                gp_tips.setVisibility(View.GONE);
                gp_service_info.setVisibility(View.VISIBLE);
                code = data.getStringExtra("codedContent");
                Logger.i("条形码信息"+ code);
                getDoctorInfo(code);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out. That button opens
     * purchase_record and finishes this activity, so pressing back does not return to the bind
     * screen.
     */
    private void showAlertDialog(String tips) {
            AlertDialog.Builder tipsDialog = new AlertDialog.Builder(this);
            tipsDialog.setTitle("医生诊断服务：");
            tipsDialog.setMessage(tips);
            tipsDialog.setCancelable(false);
            tipsDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   Intent intent = new Intent(doctor_manger.this, purchase_record.class);
                   startActivity(intent);
                   finish();
                }
            });
            tipsDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void ClientReturnMsg(String msg) {

    }

    /**
     * Handles the re-login reply from upDateAccountInfo; a null reply or a non-zero result changes
     * nothing. On success the user fields are saved to preferences. The MQTT client id and topic
     * are then set from the phone number and appuserId, and appuserId becomes the JPush alias,
     * with 100 passed as the request sequence number.
     */
    @Override
    public void ClientReturnMap(JSONObject msg) {
        if (msg != null) {
            if (msg.getInteger("result") == 0) {
                JSONObject userInfo = msg.getJSONObject("data");
                Logger.i("更新账户信息" + userInfo.getString("communityId"));
                Utils.setBooleanSharedPreference(this,"mqtt_transmit_flag", userInfo.getBoolean("isRtm"));
                Utils.setStringSharedPreference(this,"user_userid_login", userInfo.getString("appuserId"));
                Utils.setStringSharedPreference(this,"appaccountId",userInfo.getString("appaccountId"));
                Utils.setStringSharedPreference(this,"app_create_data",userInfo.getString("createTime"));
                Utils.setStringSharedPreference(this,"communityId",userInfo.getString("communityId"));
                Utils.setStringSharedPreference(this,"serial_num",userInfo.getString("serialNumber"));

                MQTTService.setClientIdAndTopic(userInfo.getString("phoneNo"),userInfo.getString("appuserId"));
                JPushInterface.setAlias(this,100,userInfo.getString("appuserId"));

            }
        }
    }
}
