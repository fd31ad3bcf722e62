/*
 * Shows a live ECG from a Bluetooth monitor and manages one measurement at a time. The monitor
 * control sends broadcasts with ACTION_ECGDATA_CHANGE. mReceive copies each packet's extras into
 * fields and posts a message to mHandler. The handler redraws the trace, heart rate, timer, signal
 * and battery, and, when the MQTT preference is on, packs the same samples for publishing. The
 * start button either begins a measurement (reset counters, startMeasure) or asks for confirmation
 * and then stops and saves. Monitor status callbacks drive the progress dialog and the reconnect
 * timeout. Several fields are static, so the measurement state survives this activity being
 * recreated.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Adapter.TagAdapter;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.ScreenManager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.mark_dialog;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.Service.KeepAliveService;
import com.example.hp.xinmimagicmed.View.ECGDrawSurface;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning;
import com.example.hp.xinmimagicmed.mgcmonitor.EcgAlgorithm;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.example.hp.xinmimagicmed.receiver.ScreenReceiverUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class current_ecg extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate; the mark dialogs and the status listener's dialog
     * calls build on it.
     */
    public static Context mContext;

    //开始时长计数变量
    private boolean isStartCount = false;
    /**
     * When true, the counting runnable neither increments nor reposts itself; set by the stop
     * confirmation and by the reconnect timeout.
     */
    private boolean isStopCount = false;
    /**
     * Seconds counted since the first packet after start; compared with MIN_MEASURE_TIME_S by
     * saveEcgData and showAlterDialog.
     */
    private static int ECGCountLen = 0;



    //测量按钮状态变量
    private static boolean startBtnStatus = false;
    private static boolean startFlag = false;
    /**
     * Set when the reconnect timeout fires while another activity is on top; onResume then runs
     * the deferred save.
     */
    private static boolean timeOutFlag = false;
    /**
     * Counts draw messages so the timer text is rewritten on every fifth packet only.
     */
    private int refreshCount = 0;

    /**
     * Read from shared preferences in onCreate; gates both starting MQTTService and calling
     * prepareData.
     */
    private static boolean mMqttTransmitFlag = false;
    private static int packetCount = 0;
    /**
     * Static, so the partly filled frame and its packet counter survive this activity being
     * recreated.
     */
    private static short[] shortData = new short[252];

    private boolean reStartFlag = false;

    private static final int mMsg_DrawEcg = 0;
    /**
     * The latest packet's values. The receiver writes them and the handler reads them, both on the
     * main thread.
     */
    private double[] ecg;
    private int mPktId = 0,mPktIdLast = 0;
    private short heartRate = 0;
    private int batteryLevel = 0;
    private int rssiLevel = 0;

    private final static String TAG = "current_ecg.TAG";
    private static MagitorMonitorControl mMagitorMonitorControl;
    private MapBackgroundView mMapBGView;
    private ECGDrawSurface mdrwaview;
    private TextView mTvHeartRate,mTvPageTitle,realTime;
    private ImageView mImageStart,mImageBattery,mImageSignal,iv_addhistory;
    public static ProgressDialog mProgressDialog;
    private RelativeLayout relative_realheart,linear_hint;
    private static LinearLayout linear_mark,ll_taglaout;
    private RecyclerView tag_view;
    private TagAdapter mAdapter;

    /**
     * Both thresholds must be met for saveEcgData to treat a measurement as valid.
     */
    private static final int MIN_MEASURE_TIME_S = 60;
    private static final int MIN_HEART_COUNT = 10;

    private ScreenReceiverUtil mScreenListener;
    private ScreenManager mScreenManager;

    /**
     * Runs once per packet: trace first, then the labels and icons from the same packet.
     */
    private void upDateDrawSurface(double[] ecgData,short heartRate,int rssi,int battery){
        drawEcgView(ecgData);
        upDataHeartRate(heartRate);
        upDataMeasureTime();
        upDateMonitorRssi(rssi);
        upDateMonitorBatteryLevel(battery);
    }

    private void alterDialogShow(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("固件升级提示：");
        alertDialog.setMessage("发现新版本");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i("固件下载完成，跳转到设备管理界面");
            }
        });
        alertDialog.show();
    }

    // Collects five packets of 50 samples behind heart rate and battery, then publishes them as little-endian bytes
    private void prepareData(double[] ecgData,short heartRate,short batterylevel){
        // A missing or short packet returns before packetCount changes, so the frame is filled
        // from the next usable packets instead.
        if (ecgData == null || ecgData.length < 50){
            return;
        }
        // A zero heart rate leaves the previous rate in slot 0, so the published header keeps the
        // last positive value.
        if(heartRate > 0){
            shortData[0] = heartRate;
        }
        shortData[1] = batterylevel;
        packetCount++;
        // Packet n fills slots 2+(n-1)*50 to 51+(n-1)*50. For example, the third packet lands in
        // indices 102 to 151, and the fifth ends at 251, the last slot of the 252-element buffer
        // (2 header values plus 5 × 50 samples). Samples past the first 50 of a packet are
        // ignored.
        if (packetCount <= 5){
            for (int i = 0;i < 50;i++){
                // Both branches compute the same index for packet 1, since the offset
                // (packetCount-1)*50 is then zero.
                if (packetCount==1){
                    // The double is narrowed to int and then to 16 bits, so a scaled value beyond
                    // ±32767 wraps instead of clamping.
                    shortData[i+2] = (short) (ecgData[i] * 81.24);
                }else {
                    shortData[i+2+((packetCount-1)*50)] = (short) (ecgData[i] * 81.24);
                }
            }
        }
        // Resetting the counter here starts the next frame at packet 1. The buffer is not cleared, but every
        // sample slot is overwritten before the next publish.
        if (packetCount == 5){
            packetCount = 0;

            // 252 shorts at two bytes each give 504 bytes, low byte first. For example, 300
            // (0x012C) becomes 0x2C, 0x01. -2 becomes 0xFE, 0xFF, because >> keeps the sign.
            byte[] byteData = new byte[504];
            for (int i = 0; i < shortData.length; i++) {
                byteData[i*2] = (byte) shortData[i];
                byteData[i*2+1] = (byte) (shortData[i] >> 8);
            }

            MQTTService.publishBytes(byteData);
        }
    }

    MagitorMonitorControl.MonitorStatusListener mMonitorStatusLister = new MagitorMonitorControl.MonitorStatusListener(){
        @Override
        public void scanning() {
            Logger.i("scanning");
            // The progress dialog shown here is closed by readyForWorking, scanTimeout or
            // reconnectTimeout.
            showMonitorisConnecting("正在扫描设备");
        }

        @Override
        public void stopScanning() {
            Logger.i("stopScanning");
        }

        @Override
        public void scanTimeout() {
            Logger.i("scanTimeout");
            showMonitorIsNotFound();
        }

        @Override
        public void connected() {
            Logger.i("conntected");
        }

        @Override
        public void connecting() {

        }

        @Override
        public void disconnected() {
            Logger.i("disconnected");
        }

        @Override
        public void reconnecting() {
            Logger.i("reconnecting");
            showMonitorisConnecting("正在重连设备");
        }

        @Override
        public void reconnectTimeout() {
            Logger.i("reconnectTimeout");
            // Stopping the counter first freezes ECGCountLen, so the saved duration excludes the
            // failed reconnect time.
            isStopCount = true;
            // Only while this screen is on top are the monitor stopped and the record saved at
            // once. Otherwise only timeOutFlag is set, and onResume posts timeOutEvent to save and
            // show the hint.
            if (isActivityTop(current_ecg.class,mContext)){
                mMagitorMonitorControl.monitorStop();
                saveEcgData();
                mdrwaview.cleanScreen();
                showHintView();
            }else {
                timeOutFlag = true;
            }
            // Both paths close the dialog and clear startBtnStatus, so the button acts as start
            // again.
            mProgressDialog.dismiss();
            startBtnStatus = false;

        }

        @Override
        public void readyForWorking() {
            Logger.i("readyForWorking");
            dismissProgressDialog();
            // After a reconnect with the user still measuring, this resumes measuring. If back was
            // pressed during the scan, startBtnStatus is false and nothing starts.
            if (startBtnStatus){
                startMeasure();
            }
        }

        @Override
        public void dataIntervalException() {
            Logger.i("dataIntervalException");
        }

    };

    /**
     * Created on the main thread, so draw messages and the counting runnable run on its looper.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case mMsg_DrawEcg:
                    upDateDrawSurface(ecg,heartRate,rssiLevel,(short) batteryLevel);

                    // Runs after drawing and uses the same packet, so publishing cannot delay the
                    // on-screen update.
                    if (mMqttTransmitFlag) {
                        prepareData(ecg, heartRate, (short) batteryLevel);
                    }
                    break;
            }
        }
    };

    private ScreenReceiverUtil.SreenStateListener mScreenListenerer = new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            // Screen on and off only forward to ScreenManager; onUserPresent does nothing.
            Logger.i("onScreenON");
            mScreenManager.finishActivity();
        }

        @Override
        public void onSreenOff() {
            Logger.i("onScreenOff");
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {
        }
    };



    private BroadcastReceiver mReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(MagitorMonitorControl.ACTION_ECGDATA_CHANGE)){
                // Called for every packet, but startCount only acts on the first one after a start
                // click.
                startCount();
                ecg = intent.getDoubleArrayExtra("ECGDATA");
                heartRate = intent.getShortExtra("HEATRATE",(short)0);
                batteryLevel = intent.getIntExtra("DEVICEBAT",0);
                // The default 100 matches no case in upDateMonitorRssi, so a packet without RSSI
                // leaves the signal icon unchanged. A missing battery value (0) shows the lowest
                // battery icon.
                rssiLevel = intent.getIntExtra("DEVICERSSI",100);
                mPktId = intent.getIntExtra("PKTID",0);
                Message drawMsg = new Message();
                drawMsg.what = mMsg_DrawEcg;
                mHandler.sendMessage(drawMsg);

            }
            else if (action.equals(MagitorMonitorControl.ACTION_INTENT_ACTIVITY)){
                Logger.i("测量结束，跳转到测量结果页面");
                // Hands the serialized "ecgdata" extra to measure_result unchanged.
                startMeasureResultActivity(intent);
            }

        }

    };
    
    private BroadcastReceiver mBluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Only logged; the adapter state does not change any measurement state here.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Logger.i("BluetoothAdapter State = " + blueState);
                    break;
                default:
                    break;
            }
        }
    };


    Runnable runnable = new Runnable() {
        @Override public void run() {
            // Each run adds one second and reposts itself 1000 ms later. Once isStopCount is true,
            // the next run does neither. For example, 90 runs give ECGCountLen 90, above the 60 s
            // minimum.
            if (!isStopCount ){
                ECGCountLen ++;
                mHandler.postDelayed(this,1000);
            }
        }
    };

    Runnable reStartService = new Runnable() {
        @Override public void run() {
            // From Android 8.0 the service must be started with startForegroundService; older
            // releases use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(
                        new Intent(getApplicationContext(), BluetoothLeService.class));
            } else {
                startService(
                        new Intent(getApplicationContext(),BluetoothLeService.class));
            }
            try {
                // Blocks whichever thread runs this runnable for 200 ms before
                // ProfileScanning.connectDevice is called.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ProfileScanning.connectDevice();

        }
    };

    Runnable timeOutEvent = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so a later onResume does not repeat the save.
            timeOutFlag = false;
            showHintView();
            saveEcgData();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_ecg);
        mContext = this;

        // Must be read before the MQTTService check at the end of onCreate.
        mMqttTransmitFlag = Utils.getBooleanSharedPreference(this,"mqtt_transmit_flag");

        mScreenListener = new ScreenReceiverUtil(this);
        mScreenManager = ScreenManager.getScreenManagerInstance(this);
        mScreenListener.setScreenReceiverListener(mScreenListenerer);
        // The result is ignored; the call is made for its side effect of starting
        // BluetoothLeService when no match is found.
        isServiceRunning("com.example.hp.xinmimagicmed.Service.BluetoothLeService",this);
        // Views and the progress dialog must exist before the status listener is attached, because
        // its callbacks use them.
        viewInit();
        registerReceiver();
        // The static reference is refreshed on each create, and the listener is replaced with this
        // instance's, so callbacks reach the current screen.
        mMagitorMonitorControl = MagitorMonitorControl.getInstance(getApplicationContext());
        mMagitorMonitorControl.registerReceiver();
        mMagitorMonitorControl.setMonitorStatusListener(mMonitorStatusLister);

        if (mMqttTransmitFlag){
            startService(new Intent(this,MQTTService.class));
        }

    }

    /**
     * Compares class names of up to 100 running services and returns true on the first match. With
     * no match it starts BluetoothLeService, whatever servicename was passed, and returns false.
     */
    public boolean isServiceRunning(String servicename,Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo i : infos){
            Log.w(TAG, "isServiceRunning = " + i.service.getClassName());
            if (servicename.equals(i.service.getClassName())){
                return true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(
                    new Intent(getApplicationContext(), BluetoothLeService.class));
        } else {
            startService(
                    new Intent(getApplicationContext(),BluetoothLeService.class));
        }
        return false;
    }

    private void viewInit(){
        mTvPageTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.text_fastoper).setOnClickListener(this);
        setPageTitle();
        mImageStart = (ImageView) findViewById(R.id.image_start);
        mImageBattery = (ImageView) findViewById(R.id.image_battery);
        mImageSignal = (ImageView) findViewById(R.id.image_singnal);
        linear_hint = (RelativeLayout) findViewById(R.id.relative_hint);
        relative_realheart = (RelativeLayout) findViewById(R.id.relative_realheart);
        relative_realheart.setVisibility(View.INVISIBLE);
        mTvHeartRate = (TextView) findViewById(R.id.heart_rate);
        mMapBGView = (MapBackgroundView) findViewById(R.id.mapmin);
        mdrwaview = (ECGDrawSurface) findViewById(R.id.cardiograph3);

        linear_mark = (LinearLayout) findViewById(R.id.linear_mark);
        ll_taglaout = (LinearLayout) findViewById(R.id.ll_tag);
        tag_view = (RecyclerView) findViewById(R.id.tag_view);
        iv_addhistory = (ImageView) findViewById(R.id.iv_addhistory);
        realTime = (TextView) findViewById(R.id.tv_realtime);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tag_view.setLayoutManager(manager);
        // The tag list starts empty; items are added through the adapter, not here.
        mAdapter = new TagAdapter(this,new ArrayList<>());
        tag_view.setAdapter(mAdapter);
        mImageStart.setOnClickListener(this);
        linear_mark.setOnClickListener(this);
        iv_addhistory.setOnClickListener(this);
        // Friend tag 1 hides the mark button. INVISIBLE keeps its space in the layout.
        if (sp_manager.getFriendTag(this)==1){
            linear_mark.setVisibility(View.INVISIBLE);
        }

        mProgressDialog  = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Only back cancels the scan; other keys are left to the dialog. It returns false so the
        // dialog still handles back itself. The second event of a press finds startBtnStatus
        // already false and does nothing.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.i("正在扫描设备时点击返回");
                if (startBtnStatus && keyCode == KeyEvent.KEYCODE_BACK){
                    startBtnStatus = false;
                    mMagitorMonitorControl.monitorStopScan();
                    showHintView();
                }
                return false;
            }
        });

    }

    private void setPageTitle() {
        // Tag 0 gives the monitoring title; any other value gives the friend title.
        if (sp_manager.getFriendTag(this) == 0) {
            mTvPageTitle.setText("心电监测");
        }else{
            mTvPageTitle.setText("好友体验");
        }
    }

    private void startMeasureResultActivity(Intent intent){
        Intent i = new Intent(this,measure_result.class);
        i.putExtra("ecgdata",intent.getSerializableExtra("ecgdata"));
        // If measure_result is already in the task, the activities above it are cleared instead of
        // stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_start:
                // While measuring, the button only opens the stop confirmation; state changes
                // happen when it is confirmed.
                if(startBtnStatus){
                    stopMeasure();
                }else{
                    startBtnStatus = true;
                    isStartCount = true;
                    isStopCount = false;
                    mdrwaview.DataInit();
                    resetMeasureTime();//重置测量计时控件
                    // Zeroed before startMeasure, so the first packet of this measurement starts
                    // counting from zero.
                    ECGCountLen = 0;//重置测量计时变量
                    startMeasure();
                    startKeepAliveService();
                }

                break;
            case R.id.text_fastoper:
                Intent fast_intent = new Intent(this,fast_operate.class);
                startActivity(fast_intent);
                break;
            case R.id.iv_addhistory:
                // Both mark entry points open the same dialog with mode 0 and empty text.
                mark_dialog mdialog1 = new mark_dialog(mContext,0,"");
                mdialog1.show();
                break;
            case R.id.linear_mark:
                mark_dialog dialog = new mark_dialog(mContext,0,"");
                dialog.show();
                break;
        }
    }

    private void stopMeasure(){
        AlertDialog confirmAlertDialog = new AlertDialog.Builder(this).setTitle("")
                .setMessage("确认结束本次测量吗").setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消则直接return
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startBtnStatus stays true until this confirmation, so cancelling leaves
                        // the measurement and the stop button as they were.
                        startBtnStatus = false;
                        isStopCount = true;
                        mTvHeartRate.setText("--");
                        mMagitorMonitorControl.monitorStop();
                        saveEcgData();
                    }
                }).create();
        confirmAlertDialog.show();
    }



    private void saveEcgData(){

        // The keep-alive service is stopped on every path, including the deferred timeout.
        stopKeepAliveService();
        mdrwaview.cleanScreen();
        // A record is saved only after at least 60 counted seconds and 10 detected beats. Anything
        // shorter also ends the engine's record (released, a short record's files deleted), so the next
        // start begins a new one, and ends with the hint view and an explanation dialog.
        if ((ECGCountLen >= MIN_MEASURE_TIME_S)&&(EcgAlgorithm.heartCount >= MIN_HEART_COUNT)){
            mMagitorMonitorControl.monitorSaveEcgDataAndXML();
        }else {
            mMagitorMonitorControl.monitorSaveEcgDataAndXML();
            showHintView();
            showAlterDialog();
        }
    }




    private void startMeasure(){
        // When the monitor is not ready, the view stays unchanged. readyForWorking later calls
        // this again while startBtnStatus is true, and then the measuring view is shown.
        if(mMagitorMonitorControl.isMonitorReady()){
            showMeasureView();
        }
        mMagitorMonitorControl.monitorStart();
    }

    private void drawEcgView(double[] ecgData){
        mdrwaview.ECGDataUpdate(ecgData);
    }

    private void upDataMeasureTime(){
        refreshCount ++;
        // The timer text changes on the fifth packet, not on a clock. When refreshCount reaches 5,
        // it resets to 0 and the formatted ECGCountLen is shown.
        if(refreshCount >= 5 ){
            refreshCount = 0;
            realTime.setText(TimeUtils.getRealTime(ECGCountLen));
        }
    }

    private void upDataHeartRate(short heartRate){
        // Zero or negative rates keep the last shown value; the stop confirmation writes "--"
        // instead.
        if(heartRate > 0){
            mTvHeartRate.setText(String.valueOf(heartRate));
        }
    }

    private void startCount(){
        if(isStartCount){
            isStartCount = false;
            // Counting begins one second after the first packet, so time spent scanning or
            // connecting is not measured.
            mHandler.postDelayed(runnable,1000);
        }
    }


    /**
     * This no-argument helper registers both receivers; the two-argument calls resolve to the
     * Context method.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(MagitorMonitorControl.ACTION_ECGDATA_CHANGE);
        filter.addAction(MagitorMonitorControl.ACTION_INTENT_ACTIVITY);
        registerReceiver(mReceive,filter);

        IntentFilter blueIntentFilter = new IntentFilter();
        blueIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothStateChangeReceiver,blueIntentFilter);
    }

    /**
     * Called only from releaseResource, paired with the registrations done in onCreate.
     */
    private void unregisterReceiver(){
        unregisterReceiver(mReceive);
        unregisterReceiver(mBluetoothStateChangeReceiver);
    }

    private void showMonitorisConnecting(String str){
        // The single dialog instance is reused, so a second scanning or reconnecting call only
        // replaces its text.
        mProgressDialog.setTitle("蓝牙连接提示：");
        mProgressDialog.setMessage(str);
        mProgressDialog.show();
    }

    private void dismissProgressDialog(){
        mProgressDialog.dismiss();
    }

    private void showAlterDialog(){
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        // Only the time is checked, so a long enough measurement with too few beats gets the
        // invalid-data message.
        if (ECGCountLen < MIN_MEASURE_TIME_S){
            alert.setMessage("您的有效测量时间过短，不会生成测量记录！");
        }else{
            alert.setMessage("无效的心电数据，请检查您的设备是否正确佩戴！");
        }

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                alert.dismiss();
            }
        });
        alert.show();
    }

    private void showMonitorInLowPower(){

    }

    private void showMonitorIsNotFound(){
        mImageStart.setImageResource(R.drawable.start_button);
        // Clearing startBtnStatus here keeps a later readyForWorking from starting a measurement.
        startBtnStatus = false;
        Toast.makeText(this, "附近未搜索到设备！", Toast.LENGTH_LONG).show();
        mProgressDialog.dismiss();
    }

    private void showMeasureView(){
        mImageStart.setImageResource(R.drawable.stop_button);
        linear_hint.setVisibility(View.INVISIBLE);
        relative_realheart.setVisibility(View.VISIBLE);
    }

    private void showHintView(){
        mImageStart.setImageResource(R.drawable.start_button);
        linear_hint.setVisibility(View.VISIBLE);
        relative_realheart.setVisibility(View.INVISIBLE);
    }

    private void resetMeasureTime(){
        realTime.setText("00:00:00");
    }


    private void upDateMonitorBatteryLevel(int battery){

        // Bands of 10. For example, 45 shows battery_6 and 100 shows battery_1. Negative values
        // show battery_10, and values above 100 leave the icon unchanged.
        if (battery < 10) {
            mImageBattery.setImageResource(R.drawable.battery_10);
        }
        else if (battery < 20) mImageBattery.setImageResource(R.drawable.battery_9);
        else if (battery < 30) mImageBattery.setImageResource(R.drawable.battery_8);
        else if (battery < 40) mImageBattery.setImageResource(R.drawable.battery_7);
        else if (battery < 50) mImageBattery.setImageResource(R.drawable.battery_6);
        else if (battery < 60) mImageBattery.setImageResource(R.drawable.battery_5);
        else if (battery < 70) mImageBattery.setImageResource(R.drawable.battery_4);
        else if (battery < 80) mImageBattery.setImageResource(R.drawable.battery_3);
        else if (battery < 90) mImageBattery.setImageResource(R.drawable.battery_2);
        else if (battery <= 100) mImageBattery.setImageResource(R.drawable.battery_1);
    }

    private void upDateMonitorRssi(int rssi){
        // Only levels 1 to 4 change the icon; any other value keeps the current one.
        switch (rssi){
            case 1:
                mImageSignal.setImageResource(R.drawable.signal_1);
                break;
            case 2:
                mImageSignal.setImageResource(R.drawable.signal_2);
                break;
            case 3:
                mImageSignal.setImageResource(R.drawable.signal_3);
                break;
            case 4:
                mImageSignal.setImageResource(R.drawable.single_4);
                break;
        }
    }




    @Override
    public void onBackPressed() {
        // While measuring, leaving is refused with a dialog. Otherwise main_menu is started with
        // Flag "1", and super finishes this screen.
        if(MagitorMonitorControl.isMonitorInMeasuring()){
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage("请结束测量后再次退出！");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alert.dismiss();
                }
            });
            alert.show();
        }else {
            Intent intent = new Intent(this, main_menu.class);
            intent.putExtra("Flag","1");
            startActivity(intent);
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The deferred save is posted 100 ms later, not run inside onResume. Otherwise the view
        // follows the monitor's measuring state.
        if (timeOutFlag) {
            mHandler.postDelayed(timeOutEvent, 100);
        }else if (MagitorMonitorControl.isMonitorInMeasuring()){
            showMeasureView();
        }else{
            showHintView();
        }
        // The grid spacing is taken from the background view, and drawing state is reset on every
        // resume.
        mdrwaview.setGridPixel(mMapBGView.getMapSpace());
        mdrwaview.DataInit();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // storeResource switches friend tag 1 back to 0, so the next opening starts in normal
        // mode.
        storeResource();
        releaseResource();
        super.onDestroy();
    }

    private void storeResource() {
        if (sp_manager.getFriendTag(this) == 1) {
            sp_manager.saveFriendTag(this, 0);
        }
    }

    private void releaseResource(){
        // Removing every callback also stops the seconds counter and drops any pending
        // timeOutEvent.
        mHandler.removeCallbacksAndMessages(null);
        mScreenListener.stopScreenReceiverListener();
        unregisterReceiver();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.i("onTrimMemory" + level);
        super.onTrimMemory(level);
    }

    private boolean isActivityTop(Class cls , Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the class name of the top activity in the first running task and compares it with
        // this class's full name.
        String name = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return name.equals(cls.getName());
    }

    /**
     * Started on the start click and stopped at the beginning of saveEcgData.
     */
    private void startKeepAliveService() {
        Intent intent = new Intent(this, KeepAliveService.class);
        startService(intent);
    }

    private void stopKeepAliveService() {
        Intent intent = new Intent(this, KeepAliveService.class);
        stopService(intent);
    }

}
