/*
 * Splash screen that shows the logo for one second and then decides where to go. If Wi-Fi or
 * mobile data is up, it asks the version server for the newest app build and either hands an
 * update dialog to AllenVersionChecker or moves on to the login or guide page. Without a network
 * it goes straight to login or guide, chosen by the app_first_start preference. In parallel,
 * onCreate asks HttpMethod for the latest firmware version. The reply arrives in ClientReturnMap,
 * which starts a firmware download when the server version is newer and no file for it exists.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面，显示logo，检查APP更新后进入引导界面或登录界面
 */

public class start_page extends BaseActivity implements ClientFeedback {

    /**
     * Delay in milliseconds before mRunnable runs.
     */
    private final int START_PAGE_DISPLAY_LENGTH = 1000; // 延时1s

    /*app升级的*/
    private static String  downloadUrl = "";
    /**
     * Filled in onCreate from the package info and compared with the server version in the request
     * callback.
     */
    public static String localVersionName = "";
    private static String newVersionName = "";
    /*固件升级*/
    public static String mOldFirmwareVersion = "2.0.2";
    /**
     * Set only from the firmware reply; it names the local file and is compared with
     * mOldFirmwareVersion.
     */
    private static String mNewFirmwareVersion = "";
    /**
     * Set to true once a firmware download has been started from ClientReturnMap; nothing here
     * resets it.
     */
    public static boolean upgradeFlag = false;  // 升级标志位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch that carries FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this instance before it
        // inflates a layout, queries the server or schedules the runnable.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_start_page);

        Intent intent = getIntent();
        String action = intent.getAction();
        Logger.i(action);

        try {
            // getVersionName can throw NameNotFoundException, in which case localVersionName keeps
            // its previous value.
            localVersionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored firmware version replaces the default before the server query, so both the
        // query and the later comparison use the preference value.
        mOldFirmwareVersion = Utils.getStringSharedPreference(this, "firmware_version");
        // Asynchronous; the answer comes back through ClientReturnMap because this activity is
        // passed as the ClientFeedback.
        getNewFirmwareVeriosn();
        /*等待Splash跳转到登陆界面*/
        mHandler.postDelayed(mRunnable, START_PAGE_DISPLAY_LENGTH);
    }

    /*实例化handler*/
    Handler mHandler = new Handler();

    /**
     * Runs once on the main-thread Handler after the delay. Each path either starts the next
     * screen and finishes, or leaves the splash open while the version checker shows its update
     * UI.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            /*根据网络情况，跳转页面*/
            if (NetWorkStateReceiver.isWifiNetWorkState() || NetWorkStateReceiver.isDataNetWorkState()) {
                // The library fetches the URL and passes the body to onRequestVersionSuccess; it
                // shows its update UI only when that method returns a non-null UIData.
                DownloadBuilder builder = AllenVersionChecker.getInstance().requestVersion().
                        setRequestUrl(appConfigure.VERSION_SERVER_URL + "/EcgService/appuser_person/getAndroidNewVersion")
                        .request(new RequestVersionListener() {

                            @Nullable
                            @Override
                            public UIData onRequestVersionSuccess(String s) {
                                UIData uiData = null;
                                Logger.i(s);

                                try {
                                    // Expects a body with data.url and data.version; if parsing
                                    // fails, downloadUrl and newVersionName keep their earlier
                                    // values.
                                    JSONObject jsonObject = new JSONObject(s);
                                    downloadUrl = jsonObject.getJSONObject("data").getString("url");
                                    newVersionName = jsonObject.getJSONObject("data").getString("version");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                /*如果版本较低则升级*/
                                if(APKVersionUtil.compareVersion(localVersionName, newVersionName) < 0){
                                    Logger.i("App 需更新"+localVersionName);
                                    uiData = UIData.create().setDownloadUrl(downloadUrl).
                                            setTitle("更新心蜜").setContent("升级到最新版本");
                                }
                                else{
                                    Logger.i("App 不需要更新"+localVersionName);
                                    /*版本最新则需要提前进入下一页面*/
                                    if(Utils.getBooleanSharedPreference(getApplicationContext(),"app_first_start")) {
                                        Intent intent = new Intent(getApplicationContext(), login_page.class);
                                        startActivity(intent);
                                    }
                                    else {
                                        Intent intent = new Intent(getApplicationContext(), guide_page.class);
                                        startActivity(intent);
                                    }
                                    /*销毁此Activity*/
                                    finish();
                                }

                                // Null tells the library there is nothing to show; non-null keeps
                                // the splash alive behind the update dialog.
                                return uiData;
                            }

                            @Override
                            public void onRequestVersionFailure(String s) {
                                // When the version request fails, navigation proceeds as if no
                                // update existed.
                                if(Utils.getBooleanSharedPreference(getApplicationContext(),"app_first_start")) {
                                    Intent intent = new Intent(getApplicationContext(), login_page.class);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(getApplicationContext(), guide_page.class);
                                    startActivity(intent);
                                }
                                /*销毁此Activity*/
                                finish();
                            }
                        });

                // The APK is downloaded again even if an earlier file is present.
                builder.setForceRedownload(true);   // 强制重新下载
                // Closes the splash when the library reports a forced update.
                builder.setForceUpdateListener(new ForceUpdateListener() {
                         @Override
                         public void onShouldForceUpdate() {
                          finish();
                         }
            });

                // Starts the request; every later step happens in the callbacks above.
                builder.excuteMission(getApplicationContext());
            }
            else{
                /*判断是否第一次打开APP*/
                if(Utils.getBooleanSharedPreference(getApplicationContext(),"app_first_start")) {
                    Intent intent = new Intent(getApplicationContext(), login_page.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), guide_page.class);
                    startActivity(intent);
                }
                /*销毁此Activity*/
                finish();
            }
        }
    };

    private void getNewFirmwareVeriosn(){
        HttpMethod.getHttpInstance(getApplicationContext(), this)
                .getFirmwareVersion(mOldFirmwareVersion);

    }

    // 获得当前的版本号
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        // versionName is the manifest's version string, not the integer versionCode.
        return packInfo.versionName;
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }

    /*实现客户端的回调方法*/
    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject msg) {
        if(msg != null) {
            // A result of 0 carries data with version and url, and a result of 1 means the server
            // has no firmware. Other codes are ignored.
            if (msg.getInteger("result") == 0) {
                com.alibaba.fastjson.JSONObject jsonObject = msg.getJSONObject("data");
                mNewFirmwareVersion = jsonObject.getString("version");
                String url = jsonObject.getString("url");
                Logger.i("固件版本 = " + mNewFirmwareVersion + "  固件地址 = " + url);
                // 拼接文件的路径
                File file = new File(appConfigure.CR_PATH + File.separator + mNewFirmwareVersion+".cyacd");
                // Downloads only when the server version compares higher than the stored one and
                // that file is absent. upgradeFlag is set as soon as the download starts, not when
                // it completes.
                if ((APKVersionUtil.compareVersion(mNewFirmwareVersion, mOldFirmwareVersion) > 0)&&(!file.exists())) {  // 固件版本大于保存的固件版本
                    downloadFirmware(url,"XinMi");
                    upgradeFlag = true;
                }
            } else if (msg.getInteger("result") == 1) {
                Logger.i("服务器端暂无固件版本");
            }
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {
    }

    /**
     * The download runs through the shared HttpMethod instance; progress is ignored and a failure
     * is only logged.
     */
    private void downloadFirmware(String address,String filename){
        HttpMethod.getHttpInstance(getApplicationContext(), this)
                .download(address, filename, new DownloadListener() {
                    @Override
                    public void DownloadSuccess() {
                        Logger.i("下载完成");
                        Utils.setStringSharedPreference(start_page.this,"",mNewFirmwareVersion);
                    }

                    @Override
                    public void Downloading(int current) {
                    }

                    @Override
                    public void DownloadFailed() {
                        Logger.i("下载失败");
                    }
                });

    }
}
