/*
 * Shows and manages the monitor bound to the app. onCreate runs data_init first, which loads the
 * bound MAC from private preferences, and then view_init, which builds the screen based on that
 * value. Unbinding clears the stored MAC and tells MagitorMonitorControl to unbind and disconnect.
 * The reconnect length is picked with a NumberPicker, saved to the "reconnect_time" preference and
 * sent to the monitor. As a ClientFeedback, a result map with result 0 starts a firmware download
 * through HttpMethod, whose callbacks only log.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;

public class device_manage extends BaseActivity implements View.OnClickListener,NumberPicker.OnScrollListener,ClientFeedback {
    //设备MAC所在的textview
    private TextView textview_devicenum, tv_firmware, tv_reconnect_time, tv_time_confirm;
    //解绑按钮,返回,以及绑定说明的textview
    private ImageView image_back;
    private Button button_freebind,button_upgrade;
    private TextView textview_hint;
    private RelativeLayout rl_time_picker;
    //已绑定的设备MAC或者无设备信息
    private String DEVICE_NUM = "";
    //解绑设备广播的Action
    public static final String ACTION_UNBOND_DEVICE = current_ecg.class.getName() + "ACTION_UNBOND_DEVICE";
    public static boolean MonitorInOtaMode = false;
    private String firmwareVersion = "";
    private String mLocalFirmwareVersion = "";
    private NumberPicker num_picker;
    private static MagitorMonitorControl mMagitorMonitorControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // data_init has to run first, because view_init branches on DEVICE_NUM, which stays ""
        // until data_init loads it.
        data_init();
        view_init();
    }

    //view初始化
    private void view_init() {
        // Picker index i shows (i + 1) * 10 minutes, the same formula the confirm handler uses, so
        // index 2 shows "30" and index 11 shows "120".
        final String[] time = {"10","20","30","40","50","60","70","80","90","100","110","120"};
        image_back = (ImageView) findViewById(R.id.image_back);
        button_freebind = (Button) findViewById(R.id.button_freebind);
        textview_hint = (TextView) findViewById(R.id.textview_hint);
        textview_devicenum = (TextView) findViewById(R.id.textview_devicenum);
        tv_firmware = (TextView) findViewById(R.id.tv_firmware);
        tv_reconnect_time = (TextView) findViewById(R.id.tv_reconnect_time);
        // A stored value of 0 counts as unset and is shown as 30 minutes, the same value the
        // picker starts on.
        int reconntect_time = Utils.getIntSharedPreference(this, "reconnect_time");
        if (reconntect_time == 0){
            reconntect_time = 30;
        }
        tv_reconnect_time.setText("重连时长：" + reconntect_time + "分钟");
        rl_time_picker = (RelativeLayout) findViewById(R.id.rl_time_picker);
        num_picker = (NumberPicker) findViewById(R.id.num_picker);
        num_picker.setOnScrollListener(this);
        num_picker.setMinValue(0);
        num_picker.setMaxValue(time.length - 1);
        // The picker always opens on index 2 ("30") and does not follow the stored reconnect time.
        num_picker.setValue(2);
        num_picker.setDisplayedValues(time);

        tv_reconnect_time.setOnClickListener(this);
        tv_time_confirm = (TextView) findViewById(R.id.tv_time_confirm);
        tv_time_confirm.setOnClickListener(this);
        image_back.setOnClickListener(this);
        button_freebind.setOnClickListener(this);
        // An empty MAC means no device is bound, so the unbind button, firmware label and
        // reconnect label are hidden.
        if (DEVICE_NUM.equals("")) {
            textview_hint.setText("");
            button_freebind.setVisibility(View.INVISIBLE);
            textview_devicenum.setText("无设备信息");
            tv_firmware.setVisibility(View.INVISIBLE);
            tv_reconnect_time.setVisibility(View.INVISIBLE);
        } else {
            textview_hint.setText("设备绑定后，将仅连接此心蜜设备");
            button_freebind.setVisibility(View.VISIBLE);
            //APP MAC地址显示
            textview_devicenum.setText("MAC地址：" + DEVICE_NUM);
            // The firmware version shown is the value stored under the "firmware_version"
            // preference.
            tv_firmware.setText("固件版本：" + Utils.getStringSharedPreference(this, "firmware_version"));
        }
    }


    //初始化数据
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private void data_init() {
        //获取已经绑定的设备
        sp = getSharedPreferences("mgicmed_xinmi_app_system", MODE_PRIVATE);
        editor = sp.edit();
        DEVICE_NUM = sp.getString("app_bind_device", "");
    }

    /**
     * 点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                //跳转到主页面
                Intent back_intent = new Intent(this, main_menu.class);
                this.startActivity(back_intent);
                break;
            case R.id.tv_reconnect_time:
                // This swaps the device info panel for the picker panel, and confirming in
                // tv_time_confirm swaps them back.
                findViewById(R.id.rl_device_info).setVisibility(View.GONE);
                rl_time_picker.setVisibility(View.VISIBLE);
                break;
            case R.id.button_freebind://自由绑定
                //对绑定的设备信息重置
                textview_hint.setText("");
                button_freebind.setVisibility(View.INVISIBLE);
                textview_devicenum.setText("无设备信息");
                // commit() writes the cleared binding synchronously, before the monitor is told to
                // unbind and disconnect. DEVICE_NUM itself is left unchanged here.
                editor.putString("app_bind_device", "");
                editor.commit();
                tv_firmware.setVisibility(View.INVISIBLE);
                tv_reconnect_time.setVisibility(View.INVISIBLE);

                //解绑并断开已绑定的设备
                MagitorMonitorControl.unBindDevice();
                MagitorMonitorControl.disconnectDevice();
                break;
            case R.id.tv_time_confirm:
                int index = num_picker.getValue();
                // Turns the index back into minutes, so index 0 gives 10 and index 11 gives 120.
                // Since 120 is under a signed byte's 127, the cast below keeps every value.
                int num = (index + 1) * 10;
                Utils.setIntSharedPreference(this, "reconnect_time", num);
                MagitorMonitorControl.setReconnectLength((byte) num);
                tv_reconnect_time.setText("重连时长：" + num + "分钟");
                rl_time_picker.setVisibility(View.GONE);
                findViewById(R.id.rl_device_info).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void ClientReturnMsg(final String msg) {

    }

    @Override
    public void ClientReturnMap(final JSONObject msg) {

        if (msg != null) {
            // Only result 0 continues. Its "data" object must carry "version", which is kept in
            // firmwareVersion, and "url", which is passed to downloadFirmware.
            int result = msg.getInteger("result");
            if (result == 0) {
                JSONObject msgData = msg.getJSONObject("data");
                firmwareVersion = msgData.getString("version");
                String fileUrl = msgData.getString("url");
                Logger.i("固件版本 = " + firmwareVersion +
                        "  固件地址 = " + fileUrl
                );
                // The second argument, "XinMi", is the name passed as apkName to
                // HttpMethod.download.
                downloadFirmware(fileUrl, "XinMi");
            }
        }
    }

    private void downloadFirmware(String url, String apkName) {
        // HttpMethod gets this activity both as the context and as the ClientFeedback. The
        // listener below only logs, so success or failure does not change this screen.
        HttpMethod.getHttpInstance(this, this).download(url, apkName, new DownloadListener() {
            @Override
            public void DownloadSuccess() {
                Logger.i("下载完成");
            }

            @Override
            public void Downloading(int offset) {
                // Logs the offset value that the download reports for each progress callback.
                Logger.i("正在下载" + offset);

            }

            @Override
            public void DownloadFailed() {
                Logger.i("下载失败");
            }
        });
    }

    /**
     * 当滚动状态已更改时调用。
     * @param view 此滚动回调的关联视图。
     * @param scrollState 镜像值SCROLL_STATE_IDLE,SCROLL_STATE_TOUCH_SCROLL或SCROLL_STATE_FLING。
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Logs the picker's index rather than minutes on each scroll-state change. The selection
        // is stored only when tv_time_confirm is clicked.
        Logger.i(" 时间 " + view.getValue());
    }
}
