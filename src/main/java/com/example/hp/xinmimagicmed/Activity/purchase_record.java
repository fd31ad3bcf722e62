/*
 * Shows a page of purchase records in a WebView and bridges it to native code through a JavaScript
 * object named webkit. The page calls ScanAction to open a barcode scanner, whose result is passed
 * back into its setScanCode function. It calls SessionException to log in again with the stored
 * account and encrypted password. The login reply reaches ClientReturnMap, which saves the
 * returned user data, sets up MQTT and JPush, and posts a message whose handler copies the new
 * session into the WebView's cookie store.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.sp_manager;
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

public class purchase_record extends BaseActivity implements ClientFeedback{

    private ImageView img_back;
    private TextView tv_title;
    private WebView wvPurchaseRecords;
    private ProgressDialog progressDialog;
    private ImageView img_scan;
    private static final int REQUEST_CODE_SCAN = 1010;

    private static final int MSG_SESSION_EXCEPTION = 0;
    /**
     * Created on the main thread, so the cookie sync after a re-login runs there whatever thread
     * the login reply arrives on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SESSION_EXCEPTION:
                    Logger.i("relogin success");
                    // Writes the session saved by the login into the WebView's cookie store for
                    // the portal URL, so the page's later requests carry it.
                    syncCookie("http://portal.example", sp_manager.getSession(purchase_record.this));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        viewInit();
        // The page is loaded before WebViewClientInit and webChromeClientInit install the progress
        // and title handlers; these replace the plain WebViewClient set in showVipPurchaseRecords.
        showVipPurchaseRecords("http://portal.example");
        WebViewClientInit();
        webChromeClientInit();
    }

    private void  viewInit(){
        progressDialog = new ProgressDialog(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvPurchaseRecords.canGoBack()) {
                    wvPurchaseRecords.goBack();
                } else {
                    finish();
                }
            }
        });
        img_scan = (ImageView)findViewById(R.id.img_scan);
        img_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon opens doctor_manger; the barcode scanner is started only by the page's
                // ScanAction call.
                Intent doctor_intent = new Intent(purchase_record.this, doctor_manger.class);
                startActivity(doctor_intent);
            }
        });

    }
    private void showVipPurchaseRecords(String url) {
        wvPurchaseRecords = (WebView) findViewById(R.id.wv_purchase_records);
        // Clears the cache and session cookies and then sets the stored session cookie for the
        // URL, so each call, including the one from onBackPressed, starts the page with the
        // current session.
        wvPurchaseRecords.clearCache(true);
        CookieManager.getInstance().removeSessionCookie();
        wvPurchaseRecords.loadUrl(url);
        syncCookie(url, sp_manager.getSession(this));

        wvPurchaseRecords.setWebViewClient(new WebViewClient());
        wvPurchaseRecords.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPurchaseRecords.getSettings().setJavaScriptEnabled(true);
        wvPurchaseRecords.getSettings().setSupportZoom(true);
        wvPurchaseRecords.getSettings().setUseWideViewPort(true);
        wvPurchaseRecords.getSettings().setLoadWithOverviewMode(true);
        wvPurchaseRecords.getSettings().setAppCacheEnabled(false);
        wvPurchaseRecords.getSettings().setDomStorageEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts as webkit;
        // JavaScript must be enabled, as set above, for the page to call them.
        wvPurchaseRecords.addJavascriptInterface(this,"webkit");
    }
    public void syncCookie(String url, String session) {
        // Sets the session string, in the name=value form that modify_psw stores, as a cookie for
        // the URL and flushes it. CookieSyncManager.createInstance must run before getInstance,
        // which otherwise throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, session);
        CookieSyncManager.getInstance().sync();
    }
    /**
     * Page scripts call this on the WebView's JavaBridge thread, not the main thread; it only
     * starts the scanner activity.
     */
    @JavascriptInterface
    public void ScanAction(){
        Logger.i("***********scan");
        scan_isbn();
    }

    @JavascriptInterface
    public void SessionException(){
        Logger.i("Session 异常");
        reload();
    }

    private void reload(){
        // Logs in with the account and psw preferences; psw holds the encrypted password that
        // modify_psw updates after a change. The browser and os strings carry the app version,
        // device model and Android version.
        String mStrPhone = Utils.getStringSharedPreference(this,"account");
        String mStrPsw = Utils.getStringSharedPreference(this,"psw");
        String browser = "MagitorCare-Version:" + APKVersionUtil.getVerName(this);
        String os = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();
        HttpMethod mHttpMethod = HttpMethod.getHttpInstance(this,this);
        mHttpMethod.UserLogin(mStrPhone, mStrPsw,browser, os);
    }
    private  void scan_isbn() {
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.blue);
        config.setFrameLineColor(R.color.blue);
        config.setScanLineColor(R.color.blue);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the scan request is used, so a cancelled scan leaves the
        // page untouched.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Logger.i("条形码信息"+content);
                // pass the scanned text as a quoted JS string literal
                String call = "javascript:setScanCode(" + JSON.toJSONString(content) + ")";
                // For a scan of 69"12 this loads javascript:setScanCode("69\"12"), because
                // JSON.toJSONString adds the quotes and escapes the inner quote.
                wvPurchaseRecords.loadUrl(call);
            }
        }
    }
    private void WebViewClientInit(){
        wvPurchaseRecords.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("****************"+url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown at each page start and dismissed when the page finishes or a
                // load error arrives, so a failed load does not leave it on screen.
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressDialog.dismiss();
            }
        });
    }
    private void webChromeClientInit(){
        wvPurchaseRecords.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.i("Title = " + title);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(title);
                    }
                });
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showVipPurchaseRecords("http://portal.example");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        finish();
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super keeps the back key from reaching onBackPressed
        // while the WebView still has pages to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvPurchaseRecords.canGoBack()) {
            wvPurchaseRecords.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void ClientReturnMap(JSONObject msg) {
        if (msg != null ){
            // On a successful re-login, copies the fields of data into shared preferences. It
            // points the MQTT client at the phone number and user id and registers the user id as
            // the JPush alias with sequence 100. Other results and null replies are ignored.
            if (msg.getInteger("result") == 0){
                JSONObject userInfo = msg.getJSONObject("data");
                Logger.i("更新账户信息"+userInfo.getString("communityId"));
                Utils.setBooleanSharedPreference(this,"mqtt_transmit_flag",userInfo.getBoolean("isRtm"));
                Utils.setStringSharedPreference(this,"user_userid_login",userInfo.getString("appuserId"));
                Utils.setStringSharedPreference(this,"appaccountId",userInfo.getString("appaccountId"));
                Utils.setStringSharedPreference(this,"app_create_data",userInfo.getString("createTime"));
                Utils.setStringSharedPreference(this,"communityId",userInfo.getString("communityId"));
                Utils.setStringSharedPreference(this,"serial_num",userInfo.getString("serialNumber"));
                MQTTService.setClientIdAndTopic(userInfo.getString("phoneNo"),userInfo.getString("appuserId"));
                JPushInterface.setAlias(this, 100, userInfo.getString("appuserId"));
                handler.sendEmptyMessage(MSG_SESSION_EXCEPTION);
            }
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {

    }
}
