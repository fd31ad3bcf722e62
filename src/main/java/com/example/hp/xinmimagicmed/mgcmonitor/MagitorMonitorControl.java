/*
 * Singleton controller for a Bluetooth LE ECG monitor that drives connection, measurement and
 * over-the-air firmware upgrade from broadcasts sent by BluetoothLeService. After services are
 * discovered, a chain of handler messages reads the firmware version, then reads the command
 * characteristic, then enables transfer notifications, and a write-success broadcast moves the
 * status to ready. While measuring, incoming ECG packets are parsed, passed through EcgAlgorithm
 * and broadcast again; a disconnect during measurement starts a reconnect plus a countdown that
 * ends it. The firmware upgrade is a state machine whose current step is a string kept in shared
 * preferences and advanced by each OTA status broadcast. Most state is static, so the one instance
 * from getInstance and the static methods share it.
 */
package com.example.hp.xinmimagicmed.mgcmonitor;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Bean.ECGBlock;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.bluetoothle.BlueUUIDS;
import com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning;
import com.example.hp.xinmimagicmed.otafirmwareupdate.BootLoaderUtils;
import com.example.hp.xinmimagicmed.otafirmwareupdate.CustomFileReader;
import com.example.hp.xinmimagicmed.otafirmwareupdate.FileReadStatusUpdater;
import com.example.hp.xinmimagicmed.otafirmwareupdate.OTAFirmwareWrite;
import com.example.hp.xinmimagicmed.otafirmwareupdate.OTAFlashRowModel;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * --------------------------------------------------------
 * 1.设备是否为连接数据标志
 * 2.重连倒计时实现。
 * 3.设置手表的重连时间
 * 4.重连超时
 * 5.扫描超时
 * --------------------------------------------------------
 */
public class MagitorMonitorControl implements FileReadStatusUpdater {

    /**
     * The single instance; getInstance creates it on the first call and this class never clears
     * it.
     */
    private static MagitorMonitorControl magitorMonitorControl;

    //扫描超时
    public static final String ACTION_DEVICE_NOFOUND = MagitorMonitorControl.class.getName()+"ACTION_DEVICE_NOFOUND";
    //拿到蓝牙数据
    public static final String ACTION_ECGDATA_CHANGE = MagitorMonitorControl.class.getName()+"ACTION_ECGDATA_CHANGE";
    //拿到测量保存数据广播
    public static final String ACTION_INTENT_ACTIVITY = MagitorMonitorControl.class.getName()+"ACTION_INTENT_ACTIVITY";
    //意外断开连接
    public static final String ACTION_DEVICE_DISCONNECTED_UNEXPECTED = MagitorMonitorControl.class.getName()+"ACTION_DEVICE_DISCONNECTED_UNEXPECTED";
    /**
     * Sent when the handshake finishes and the status becomes ready.
     */
    public static final String ACTION_MONITOR_READY = MagitorMonitorControl.class.getName()+"ACTION_MONITOR_READY";
    public static final String ACTION_OTA_UPGRADE = MagitorMonitorControl.class.getName()+"ACTION_OTA_UPGRADE";
    //设备连接断开
    public static final String ACTION_DEVICE_DISCONNECTED = MagitorMonitorControl.class.getName()+"ACTION_DEVICE_DISCONNECTED";
    //正在连接设备
    public static final String ACTION_DEVICE_CONNECTING = MagitorMonitorControl.class.getName()+"ACTION_DEVICE_CONNECTING";

    /**
     * Flash rows read from the firmware file by the delayed read in prepareFileWriting; every OTA
     * step indexes it by the row number saved in shared preferences, so it must be filled before
     * OTA status broadcasts arrive.
     */
    private ArrayList<OTAFlashRowModel> mFlashRowList;

    /**
     * Receives status callbacks from both receivers and the countdown; those calls are not
     * null-checked, so a listener must be set before scanning or connecting.
     */
    private MonitorStatusListener mMonitorStatusListener;
    /**
     * Reconnect countdown; it is non-null only between startCountDownTimer and stopCountDownTimer,
     * which is how the connected branch tells a reconnect from a first connection.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Set when the enter-bootloader command is sent, and cleared when the exit-bootloader reply
     * arrives, at which point the finished flag below is set.
     */
    private static boolean mFileupgradeStarted = false;
    private static boolean mFileupgradeFinished = false;

    // The monitor's status in this monitor status
    private static final int MONITOR_STATUS_INITIAL         = 0x00;
    /**
     * Values stored in mMonitorStatus; the receivers, monitorStart and monitorStop switch on them,
     * and isMonitorInMeasuring decides whether ECG packets are processed at all.
     */
    private static final int MONITOR_STATUS_SCANNING        = 0x01;
    private static final int MONITOR_STATUS_CONNECTING      = 0x02;
    private static final int MONITOR_STATUS_CONNECTED       = 0x03;
    private static final int MONITOR_STATUS_DISCONNECTED    = 0x04;
    private static final int MONITOR_STATUS_MEASURING       = 0x05;
    private static final int MONITOR_STATUS_READY           = 0x06;
    private static final int MONITOR_STATUS_OTA             = 0x07;

    /**
     * Scan period that monitorScan passes to ProfileScanning.
     */
    private static final int SCAN_PERIOD_TIMEOUT_1_MIN  = 60000;  //扫描超时 1分钟
    private static final int SCAN_PERIOD_TIMEOUT_7_MIN  = 420000; //7分钟
    private static final int SCAN_PERIOD_TIMEOUT_30_MIN = 1800000;//30分钟

    private static final int HANDLER_DELAY_S = 10 * 1000;

    /**
     * Set by prepareGattServices when the device exposes the OTA update service, and cleared when
     * the exit-bootloader step finishes.
     */
    private static boolean mMonitorInOtaMode = false;   //手表是否为ota-升级模式
    private static boolean mReconnecteFailed=false;     //是否重连失败


    /**
     * Starts at initial. Scan timeout, reconnect timeout, a disconnect outside measurement and
     * stopping a scan all return it to initial.
     */
    private static int mMonitorStatus = MONITOR_STATUS_INITIAL;   //手表当前状态

    //手表的监测模式
    private static int mMonitorMode   = 0;
    //设备是否正在测量
    private static boolean mMonitorIsWorking = false;
    private static int heartCount = 0;

    // command to control monitor
    private static byte[] mStartCMD = {0x23, 0x01, 0x1E,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};//默认30分钟重连时间
    /**
     * Stop command written by monitorStop. It shares the leading 0x23 with the start command,
     * which has 0x01 as its second byte and the reconnect minutes as its third. A command
     * characteristic read back as 0x23 0x01 marks the monitor as already measuring.
     */
    private static byte[] mStopCMD  = {0x23, 0x00};

    // get firmware version, ecg data, and command
    // Characteristics     //自定义服务的特性
    public static BluetoothGattCharacteristic mTransferCharacteristic;
    /**
     * These characteristics stay null until prepareGattServices finds their services. Discovery
     * only overwrites the ones it finds, so a missing service leaves the value from an earlier
     * discovery in place.
     */
    public static BluetoothGattCharacteristic mFirmwareVersionCharacteristic;//读取固件的版本
    public static BluetoothGattCharacteristic mOTACharacteristic;
    public static BluetoothGattCharacteristic mBatteryLevelCharacteristic;//动态获取电量
    public static BluetoothGattCharacteristic mCommandCharacteristic;//命令指令

    /**
     * Firmware version read from the device; the disconnect branch compares it with 2.0.3 to
     * choose the reconnect window.
     */
    public static String mOldFirmwareVersion = "";
    // GATT Service ArrayList
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceData =
            new ArrayList<HashMap<String, BluetoothGattService>>();
    /**
     * prepareGattServices clears this list, mGattServiceData and mGattServiceMasterData on every
     * discovery.
     */
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceFindMeData =
            new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceProximityData =
            new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceSensorHubData =
            new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattdbServiceData =
            new ArrayList<HashMap<String, BluetoothGattService>>();

    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceMasterData =
            new ArrayList<HashMap<String, BluetoothGattService>>();

    /**
     * Lowest and highest row numbers the device reports in the flash-size step;
     * writeProgrammableData only sends rows whose number lies within this range.
     */
    private int mStartRow;

    private int mEndRow;

    /**
     * Line count of the firmware file, set by the delayed read. onFileReadProgressUpdate waits for
     * progress to reach it, and the verify step divides by it for the percentage, so it stays 0
     * until the file is read.
     */
    private int mTotalLines = 0;

    /**
     * Silicon id, revision and checksum type come from the file header in prepareFileWriting. The
     * first two must match what the device reports before flashing starts, and the checksum type
     * goes with every bootloader command.
     */
    private static String mSiliconID;

    private static String mSiliconRev;

    private static String mCheckSumType;

    /**
     * Gates the delayed row read in prepareFileWriting; this class never sets it to false.
     */
    private boolean mHandlerFlag = true;

    /**
     * Firmware file that prepareFileWriting reads.
     */
    private String mCurrentFilePath = appConfigure.FW_FILE_PATH;

    /**
     * Writes bootloader commands to the OTA characteristic; prepareFileWriting creates it only
     * when that characteristic was discovered.
     */
    private static OTAFirmwareWrite mOtaFirmwareWrite;

    //执行OTA的指令
    private static byte[] mOtaCMD  = {0x0A};

    private static byte[] adv_name = {0,0,0,0,0,0};     //设备蓝牙名称
    /**
     * Seconds of the most recently started reconnect countdown.
     */
    private int timeoutLen = 0;
    /**
     * Sequence number of the last single-packet ECG broadcast, decoded little-endian from its
     * first two bytes.
     */
    private int seqId = 0 ;
    private int oldSeqId = 0 ;
    //上下文
    private static Context mContext;
    /**
     * One parser shared by both ECG paths in the GATT receiver.
     */
    private static MagitorMonitorDataParser mMagitorMonitorDataParser = new MagitorMonitorDataParser();
    /**
     * Created in the constructor; sendData and the measurement methods use it, so getInstance must
     * run before any of them.
     */
    private static EcgAlgorithm mEcgAlogrithm;

    //接收到GATT的状态变化
    private BroadcastReceiver mGattUpdateReceiver;
    //接收到GATT的OTA升级状态的变化
    private BroadcastReceiver mGattOTAStatusReceiver;
    /**
     * Keeps the two receivers from being registered twice.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Last multi-block ECG payload received.
     */
    private static byte[] ecgDataArray;     //心电数据

    /**
     * Message codes for the handshake, used in this order: services found, firmware version read
     * back, command status read back, then write success.
     */
    private final int msg_AllServiceFound = 0;
    private final int msg_ReadCmdStatus   = 1;
    private final int msg_SetNotification = 2;
    private final int msg_MeasureStart    = 3;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance, and that thread must have a looper. Each handshake step runs here,
     * triggered by the broadcast that the previous step produced.
     */
    Handler mHandler= new Handler(){

        int retry = 5;
        boolean status = false;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Services are known, so the version read can start; its reply arrives as a
                // FirwareVersion extra.
                case msg_AllServiceFound:
                    //读取固件版本
                    monitorReadFirmware();
                    break;

                // The version is known; reading the command characteristic tells whether the
                // monitor is already measuring.
                case msg_ReadCmdStatus:
                    monitorReadCommandCharacteristic();
                    break;

                // Enabling transfer notifications is the last step; after it the receiver waits
                // for a write-success broadcast to send msg_MeasureStart.
                case msg_SetNotification:
                    monitorSetTransferCharacteristicNotification(true);
                    break;

                // From ready, monitorStart sends the start command, unless the monitor is already
                // measuring, and starts the algorithm.
                case msg_MeasureStart:
                    mMonitorStatus = MONITOR_STATUS_READY;
                    mMonitorStatusListener.readyForWorking();
                    mContext.sendBroadcast(new Intent(ACTION_MONITOR_READY));
                    break;
            }

        }
    };

    /**
     * Private, so only getInstance creates the controller. It stores the context in a static
     * field, builds both receivers without registering them, gets the algorithm instance and loads
     * the saved reconnect time into byte 2 of the start command.
     */
    private MagitorMonitorControl(Context context){
        mContext = context;
        // Handles connection, handshake and ECG data broadcasts once registerReceiver has run.
        this.mGattUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();
                // Each extra in a data broadcast is checked separately, so one intent could
                // trigger several of the branches below.
                if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action) && extras != null) {
                    //当从手表获取到心电数据
                    if (extras.containsKey("EcgData") && isMonitorInMeasuring()) {
                        // Single-packet ECG data is only processed while measuring; packets that
                        // arrive in any other status are dropped.
                        byte[] data = extras.getByteArray("EcgData");
                        if (data != null && data.length >= 2) {
                            // Little-endian 16-bit sequence number: bytes 0x34 then 0x12 give
                            // 0x1234 (4660). The mask keeps a high byte above 0x7F from
                            // sign-extending.
                            seqId = (data[0] & 0xFF) | (data[1] << 8) & 0xFF00;//获取心电数据包顺序
                            sendData(mMagitorMonitorDataParser.BlueDateParser(data), extras.getInt("Rssi"));
                        }
                    }

                    // Multi-block ECG data is cut into 57-byte blocks, and each block is parsed
                    // and sent like a single packet.
                    if(extras.containsKey("EcgData1") && isMonitorInMeasuring()){
                        ecgDataArray = extras.getByteArray("EcgData1");
                        // At most 10 whole blocks: 600 bytes gives 10, 200 bytes gives 3 with the
                        // last 29 bytes ignored, and a null array gives 0.
                        int blockCount = (ecgDataArray == null) ? 0 : Math.min(10, ecgDataArray.length / 57);
                        // One buffer is refilled for each block, so every parse call receives the
                        // same array object with new contents.
                        byte data[] =new byte[57];
                        for(int j = 0;j < blockCount;j++){
                            for(int i = 0;i < 57;i++){
                                data[i] = ecgDataArray[i+j*57];
                            }
                            sendData(mMagitorMonitorDataParser.BlueDateParser(data), extras.getInt("Rssi"));
                        }

                    }
                    //从手表获取到固件的版本号
                    if(extras.containsKey("FirwareVersion")){
                        // The version is saved to shared preferences and kept in
                        // mOldFirmwareVersion for the reconnect decision.
                        mOldFirmwareVersion = extras.getString("FirwareVersion");
                        //保存固件版本号至工具类的sharepreference
                        Utils.setStringSharedPreference(mContext, "firmware_version", mOldFirmwareVersion);

                        mHandler.sendEmptyMessage(msg_ReadCmdStatus);
                    }

                    //返回的命令对象
                    if(extras.containsKey("Command")){
                        byte[] command = extras.getByteArray("Command");
                        // A reply starting 0x23 0x01, the same bytes as the start command, means
                        // the monitor is already measuring. Any other reply, or one shorter than
                        // two bytes, means it is not, and monitorStart will then send the start
                        // command.
                        if (command != null && command.length >= 2 && command[0] == 0x23 && command[1] == 0x01) {
                            //底座正在进行测量
                            mMonitorIsWorking = true;
                            Logger.i("Monitor is in Working");
                        } else {
                            mMonitorIsWorking = false;
                            Logger.i("Monitor is not Working");
                        }
                        // Moves to the next handshake step whatever the reply was.
                        mHandler.sendEmptyMessage(msg_SetNotification);
                    }
                }else if (ACTION_DEVICE_NOFOUND.equals(action)) {
                    //扫描超时
                    Logger.i("扫描超时");
                    // A scan that found nothing returns to initial, so the next monitorStart scans
                    // again.
                    mMonitorStatus = MONITOR_STATUS_INITIAL;
                    mMonitorStatusListener.scanTimeout();
                }else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    //设备已连接
                    Logger.i("设备已连接");
                    // A running countdown means this connection ends a reconnect attempt, so the
                    // timeout must not fire.
                    if (mCountDownTimer != null) {//是否是断开倒计时返回
                        //停止倒计时
                        stopCountDownTimer();
                    }
                    mMonitorStatus = MONITOR_STATUS_CONNECTED;
                    mMonitorStatusListener.connected();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMonitorStatus == MONITOR_STATUS_CONNECTED ){
                                BluetoothLeService.disconnectDevice();
                                mMonitorStatus = MONITOR_STATUS_MEASURING;
                            }
                        }
                    }, 2 * 1000);
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    //设备与手机在数据传输过程中断掉的广播
                    mMonitorStatusListener.disconnected();
                    // Only a drop while measuring starts a reconnect; a disconnect in any other
                    // status simply returns to initial.
                    if (mMonitorStatus == MONITOR_STATUS_MEASURING) {
                        Logger.i("意外断开连接");
                        // Notifications are switched off before reconnecting; the handshake turns
                        // them on again after the next service discovery.
                        if (mTransferCharacteristic != null) {
                            BluetoothLeService.setCharacteristicNotification(mTransferCharacteristic, false);
                        }

                        // Firmware 2.0.3 or later takes its reconnect window from the minutes byte
                        // of the start command; older firmware uses a fixed 7 minutes.
                        if(APKVersionUtil.compareVersion(mOldFirmwareVersion, "2.0.3") >= 0)//判断是否支持重连时间
                        {
                            Logger.i("持续扫描30Min");
                            //mStartCMD[2] 为重连时间（分钟）
                            timeoutLen = mStartCMD[2] * 60;//底座会按照设置的时间进行重连,但我们也要倒计时
                            ProfileScanning.connectDevice();//自己控制连接
                            // The countdown runs beside the reconnect; if the link is not back
                            // when it ends, reconnectTimeout is reported.
                            startCountDownTimer(timeoutLen);
                        }
                        else{
                            Logger.i("持续扫描7Min");
                            ProfileScanning.connectDevice();//开始扫描
                            // 420 s, the same length as SCAN_PERIOD_TIMEOUT_7_MIN.
                            timeoutLen = 7 * 60;
                            startCountDownTimer(timeoutLen);
                        }
                        mMonitorStatusListener.reconnecting();

                    } else {
                        mMonitorStatus = MONITOR_STATUS_INITIAL;
                    }

                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_UNEXPECTED".equals(action)) {
                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    //gatt服务发现，找到所需服务后读取固件版本
                    if (prepareGattServices(BluetoothLeService.getSupportedGattServices())) {
                        // The handshake starts whenever a service list was available, because
                        // prepareGattServices returns true even when none of the wanted services
                        // was found.
                        mHandler.sendEmptyMessage(msg_AllServiceFound);
                    }
                }else if("android.bluetooth.device.action.ACTION_WRITE_SUCCESS".equals(action)) {
                    // Write success ends the handshake and marks the monitor ready.
                    mHandler.sendEmptyMessage(msg_MeasureStart);
                }
            }
        };

        //ota根据 壳体中返回的值来进行判断
        mGattOTAStatusReceiver = new BroadcastReceiver() {

            // Runs the firmware upgrade. Each OTA status broadcast is read according to the step
            // saved in PREF_BOOTLOADER_STATE, and each step sends the next bootloader command and
            // saves the step that expects its reply. The order is 56 enter bootloader, 50 flash
            // size, 55 chunks or 57 program row, 58 verify row and back to 55 or 57 for the next
            // row, then 49 image checksum and 59 exit.
            @Override
            public void onReceive(Context context, Intent intent) {

                // Serialises onReceive calls on this receiver object while they read and update
                // the saved step.
                synchronized (this) {
                    String sharedPrefStatus = Utils.getStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE");
                    final String action = intent.getAction();
                    final Bundle extras = intent.getExtras();
                    //ota更新ui信息
                    if ("com.example.bluetooth.le.ACTION_OTA_STATUS".equals(action)) {
                        //获取ota状态更新的信息
                        if (sharedPrefStatus.equalsIgnoreCase("56")) {                            //Enter flash
                            // Reply to enter-bootloader: flashing starts only when the device's
                            // silicon id and revision match the file header; otherwise the step
                            // stays 56 and nothing is sent.
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV")) {  //数据类型
                                String siliconIDReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
                                String siliconRevReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");
                                if (siliconIDReceived.equalsIgnoreCase(mSiliconID) && siliconRevReceived.equalsIgnoreCase(mSiliconRev)) {
                                    OTAFlashRowModel modelData = mFlashRowList.get(0);        //第一个数据块
                                    byte[] arrayId = new byte[]{(byte) modelData.mArrayId};
                                    // Records which array's flash size was requested, so
                                    // writeProgrammableData does not request it again for rows of
                                    // the same array.
                                    Utils.setIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID", Byte.valueOf(arrayId[0]));
                                    int totalBytes = arrayId.length;
                                    mOtaFirmwareWrite.OTAGetFlashSizeCmd(arrayId, mCheckSumType, totalBytes);
                                    Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "50");
                                }
                            }
                        } else if (sharedPrefStatus.equalsIgnoreCase("50")) {
                            //Get flash size written    //获得写入的字节数
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW")) {
                                // Flash-size reply: stores the writable row range, then writes the
                                // current row from its saved start position.
                                mStartRow = Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW"));
                                mEndRow = Integer.parseInt(extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW"));
                            }
                            //Write data 开始写入数据
                            int PROGRAM_ROW_NO = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                            writeProgrammableData(PROGRAM_ROW_NO);
                        } else if (sharedPrefStatus.equalsIgnoreCase("55")) {//发送数据中，正在一条一条发送数据
                            //Send the next part of the data row
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS")) {
                                // Reply to a data chunk: status 00 sends the next chunk, or the
                                // final program-row command for the same row; any other status
                                // leaves the upgrade waiting.
                                String statusReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
                                if (statusReceived.equalsIgnoreCase("00")) {
                                    int PROGRAM_ROW_NO = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                    writeProgrammableData(PROGRAM_ROW_NO);
                                }
                            }

                        } else if (sharedPrefStatus.equalsIgnoreCase("57")) {


                            //Verify Row   完成发送数据， 验证数据进行校验
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS")) {
                                // Program-row reply: on status 00 the same row is verified next.
                                String statusReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");
                                if (statusReceived.equalsIgnoreCase("00")) {
                                    //arrayId and Row Number from mFlashRowList
                                    int PROGRAM_ROW_NO = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                    OTAFlashRowModel modelData = mFlashRowList.get(PROGRAM_ROW_NO);
                                    // mRowNo is a hex string whose first two digits are the high
                                    // byte and next two the low byte, e.g. 01A0 gives 0x01 and
                                    // 0xA0.
                                    long mRowNoMSB = Long.parseLong(modelData.mRowNo.substring(0, 2), 16);           //     long 长整形
                                    long mRowNoLSB = Long.parseLong(modelData.mRowNo.substring(2, 4), 16);
                                    mOtaFirmwareWrite.OTAVerifyRowCmd(mRowNoMSB, mRowNoLSB, modelData, mCheckSumType);
                                    //save state of ota
                                    Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "58");
                                }
                            }
                        } else if (sharedPrefStatus.equalsIgnoreCase("58")) {
                            //Get Verify Row //验证校对和发送的数据是否一致 验证成功
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS") && extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM")) {
                                // Verify-row reply: the device's checksum is compared with one
                                // computed locally from the row checksum, array id, row number and
                                // data length. A mismatch or a status other than 00 leaves the
                                // upgrade waiting at this step.
                                String statusReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
                                String checksumReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");
                                if (statusReceived.equalsIgnoreCase("00")) {
                                    int PROGRAM_ROW_NO = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                    OTAFlashRowModel modelData = mFlashRowList.get(PROGRAM_ROW_NO);
                                    long mRowNoMSB = Long.parseLong(modelData.mRowNo.substring(0, 2), 16);
                                    long mRowNoLSB = Long.parseLong(modelData.mRowNo.substring(2, 4), 16);
                                    //Checksum Verify
                                    //format 字节存储 ：校验和 ， 数据类型， 行号MSB，行号 LSB ，数据长度LSB， 数据长度MSB
                                    byte[] checkSumDataToBeVerifiedArray = new byte[]{(byte) modelData.mRowCheckSum, (byte) modelData.mArrayId, (byte)
                                            mRowNoMSB, (byte) mRowNoLSB, (byte) modelData.mDataLength, (byte) (modelData.mDataLength >> 8)};

                                    // The computed value is written in hex and cut to its last two
                                    // digits to match the one-byte reply: 0x1A3 gives a3, and 0x5
                                    // gives 05.
                                    String fileCheckSumCalculated = Integer.toHexString(BootLoaderUtils.calculateCheckSumVerifyRow(6, checkSumDataToBeVerifiedArray));
                                    int fileCheckSumCalculatedLength = fileCheckSumCalculated.length();
                                    String fileCheckSumByte;
                                    if (fileCheckSumCalculatedLength >= 2) {
                                        fileCheckSumByte = fileCheckSumCalculated.substring(fileCheckSumCalculatedLength - 2, fileCheckSumCalculatedLength);
                                    } else {
                                        fileCheckSumByte = "0" + fileCheckSumCalculated;
                                    }
                                    if (fileCheckSumByte.equalsIgnoreCase(checksumReceived)) { //校验码验证成功
                                        // Row accepted; move on to the next one.
                                        PROGRAM_ROW_NO += 1;
                                        // The division is done on ints before the double is made,
                                        // so it truncates: row 3 of 40 lines gives 300/40 = 7
                                        // percent. An mTotalLines of 0 would throw
                                        // ArithmeticException.
                                        double percentage = (PROGRAM_ROW_NO * 100) / mTotalLines;
                                        int precent = (int) percentage;
                                        main_menu.mProgressDialog.setProgress(precent);
                                        //Start the next line写入下一条数据
                                        if (PROGRAM_ROW_NO < mFlashRowList.size()) {
                                            // Each new row starts from its first byte.
                                            Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", PROGRAM_ROW_NO);
                                            Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);
                                            writeProgrammableData(PROGRAM_ROW_NO);
                                        }
                                        // After the last row the counters reset and the
                                        // whole-image checksum is requested.
                                        if (PROGRAM_ROW_NO == mFlashRowList.size()) {
                                            Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", 0);
                                            Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);
                                            Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "49");
                                            mOtaFirmwareWrite.OTAVerifyCheckSumCmd(mCheckSumType);
                                        }
                                    }
                                }
                            }

                        } else if (sharedPrefStatus.equalsIgnoreCase("49")) {

                            //Exit the bootloader upgrade programs数据校验和后退出程序
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS")) {
                                // Checksum reply: only status 01 leads to the exit-bootloader
                                // command.
                                String statusReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");
                                if (statusReceived.equalsIgnoreCase("01")) {
                                    mOtaFirmwareWrite.OTAExitBootloaderCmd(mCheckSumType);
                                    Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "59");
                                }
                            }
                        } else if (sharedPrefStatus.equalsIgnoreCase("59")) {

                            //Exit from bootloader completed
                            if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER")) {
                                // Exit reply: the upgrade counts as finished whatever the reply
                                // says. The link is dropped, and the OTA flags and progress dialog
                                // are cleared.
                                String statusReceived = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER");
                                Logger.i("Fragment Exit bootloader response>>" + statusReceived);
                            }
                            mFileupgradeStarted = false;
                            BluetoothLeService.disconnectDevice();
                            mFileupgradeFinished = true;
                            mMonitorInOtaMode = false;
                            main_menu.mProgressDialog.dismiss();
                        }
                        if (extras.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA")) {
                            String errorMessage = extras.getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
                        }
                    }
                    // Bond state changes are only logged.
                    if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                        final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        if (state == BluetoothDevice.BOND_BONDING) {      // check if the device is in Bonding process.
                            Logger.i("Bonding is in process....");
                        }
                    }
                }
            }
        };
        mEcgAlogrithm = EcgAlgorithm.getInstance(mContext);
        //读取保存的重连时间，默认30分钟
        int time = Utils.getIntSharedPreference(mContext, "reconnect_time");
        // A stored reconnect time of 0 falls back to 30 minutes.
        if (time == 0) {
            time = 30;
        }
        // Byte 2 of the start command carries the reconnect minutes sent to the monitor.
        mStartCMD[2] = (byte) time;
    }

    /**
     * Both receivers use the same filter, so every broadcast reaches both, and each one ignores
     * the actions it does not handle.
     */
    public void registerReceiver() {
        // main_menu和current_ecg都会注册：已注册时不再重复注册，否则每个广播（每包心电数据）会被处理多次
        if (mReceiverRegistered) return;
        mReceiverRegistered = true;
        mContext.registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        mContext.registerReceiver(mGattOTAStatusReceiver, Utils.makeGattUpdateIntentFilter());
    }

    /**
     * Must follow registerReceiver, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered. Clearing the flag lets a later
     * registerReceiver register again.
     */
    public void unRegisterReceiver() {
        mReceiverRegistered = false;
        mContext.unregisterReceiver(mGattUpdateReceiver);
        mContext.unregisterReceiver(mGattOTAStatusReceiver);
    }


    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static MagitorMonitorControl getInstance(Context context){
        if (magitorMonitorControl == null) {
            magitorMonitorControl = new MagitorMonitorControl(context);
        }
        return magitorMonitorControl;
    }

    //读取固件的版本号
    private boolean monitorReadFirmware(){
        // Tries the version read up to 5 times and stops at the first call that reports the read
        // was started. The version itself arrives later as a FirwareVersion broadcast extra.
        int retry = 5;
        boolean status = false;
        while(!status&&retry > 0){
            //执行读取characteristic
            status = BluetoothLeService.readCharacteristic(mFirmwareVersionCharacteristic);
            retry--;
        }
        if (!status) {
            //固件版本读取失败
            Logger.i("固件版本读取失败");
        }
        return status;
    }

    //读取命令指令
    private boolean monitorReadCommandCharacteristic(){
        // Same retry pattern for the command characteristic, whose value arrives as a Command
        // extra.
        int retry = 5;
        boolean status = false;
        while(!status&&(retry>0)){
            status=BluetoothLeService.readCharacteristic(mCommandCharacteristic);
            retry--;
        }
        if (!status) {
            Logger.i("命令状态读取失败");
        }
        return status;
    }


    //设置是否通知更新某个特性（传输特性）
    private boolean monitorSetTransferCharacteristicNotification(boolean enable){
        // Same retry pattern for turning transfer notifications on or off; the failure log text is
        // the same as for the command read.
        int retry = 5;
        boolean status = false;
        while(!status&&(retry>0)){
            status=BluetoothLeService.setCharacteristicNotification(mTransferCharacteristic, enable);
            retry--;
        }
        if (!status) {
            Logger.i("命令状态读取失败");
        }
        return status;
    }


    /**
     * 开始倒计时
     * @param tickInSec
     */
    private void startCountDownTimer(long tickInSec) {
        // Seconds become milliseconds, with one tick per second: 1800 s gives 1,800,000 ms.
        mCountDownTimer = new CountDownTimer(tickInSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i("onTick  " + millisUntilFinished / 1000);
            }
            @Override
            public void onFinish() {
                Logger.i("onFinish -- 倒计时结束");
                // Timeout is reported only if the link is not connected at the end; a connection
                // normally cancels the timer before then.
                if (BluetoothLeService.getConnectionState() != BluetoothLeService.STATE_CONNECTED){
                    //重连超时，通知监听者结束重连
                    BluetoothLeService.disconnect();
                    mMonitorStatus  = MONITOR_STATUS_INITIAL;
                    mMonitorStatusListener.reconnectTimeout();
                }
            }
        };
        //开始倒计时
        mCountDownTimer.start();
    }

    /**
     * 停止倒计时
     */
    private void stopCountDownTimer(){
        // Throws NullPointerException when no countdown exists, so callers check mCountDownTimer
        // first, as the connected branch does.
        mCountDownTimer.cancel();
        mCountDownTimer = null;
    }

    /**
     * discover gatt services
     * @param gattServices
     */
    private boolean prepareGattServices(List<BluetoothGattService> gattServices) {
        // Returns false only for a null list; otherwise it returns true, even if none of the
        // wanted services is present.
        if (gattServices == null){
            return false;
        }
        mGattServiceData.clear();
        mGattServiceFindMeData.clear();
        mGattServiceMasterData.clear();
        HashMap<String, BluetoothGattService> currentServiceData;
        UUID uuid = null;
        // Characteristics are picked by service UUID; a missing service leaves its characteristic
        // field unchanged from any earlier discovery.
        for (BluetoothGattService gattService : gattServices) {
            currentServiceData = new HashMap<>();
            uuid = gattService.getUuid();
            if (uuid.equals(BlueUUIDS.BLUE_SERVICE_UUID)) {
                mTransferCharacteristic = gattService.getCharacteristic(BlueUUIDS.BLUE_CHARACTERISTIC_UUID);         //传输特性
                mCommandCharacteristic = gattService.getCharacteristic(BlueUUIDS.BLUE_CMD_UUID);                      //命令控制特性
                Logger.i("发现自定义服务");
            } else if (uuid.equals(BlueUUIDS.DEVICE_INFORMATION_SERVICE)) {
                mFirmwareVersionCharacteristic = gattService.getCharacteristic(BlueUUIDS.FIRMWARE_REVISION_UUID);                  //版本特性
                Logger.i("设备信息服务");
            }else if(uuid.equals(BlueUUIDS.BATTERY_SERVICE)){
                mBatteryLevelCharacteristic = gattService.getCharacteristic(BlueUUIDS.BATTERY_LEVEL);                         //电池特性
                Logger.i("发现电池服务");
            }else if (uuid.equals(BlueUUIDS.UUID_OTA_UPDATE_SERVICE)) {
                mOTACharacteristic = gattService.getCharacteristic(BlueUUIDS.UUID_OTA_UPDATE_CHARACTERISTIC);                 //ota更新特性
                Logger.i("发现固件升级服务");
                // Finding the OTA service marks the monitor as being in upgrade mode.
                mMonitorInOtaMode = true;
            }

        }

        return true;
    }

    /**
     * 是否正在测量
     * @return
     */
    public static boolean isMonitorInMeasuring() {
        // The GATT receiver uses this to accept ECG data only while measuring.
        return (mMonitorStatus == MONITOR_STATUS_MEASURING);
    }

    //It's ready to use monitor
    public boolean isMonitorReady() {
        return (mMonitorStatus == MONITOR_STATUS_READY);
    }


    /**
     * 断开连接与手表
     */
    public void monitorDisconnect() {
        BluetoothLeService.disconnect();
    }

    /**
     * 开始扫描设备
     */
    public void monitorScan() {
        // Status is set to scanning before the one-minute scan starts, so a repeated monitorStart
        // does not start a second scan.
        mMonitorStatus =  MONITOR_STATUS_SCANNING;
        ProfileScanning.scanLeDevice(SCAN_PERIOD_TIMEOUT_1_MIN);

    }

    /**
     * 停止扫描设备
     */
    public void monitorStopScan(){
        mMonitorStatus = MONITOR_STATUS_INITIAL;
        ProfileScanning.stopLeScan();
        mMonitorStatusListener.stopScanning();
    }

    /**
     * 开始发送Start命令，初始化InitMeasureStart(算法) 进行测量
     */
    public void monitorStart(){
        // Single entry point for starting: from initial it scans, while scanning it only reports
        // scanning, and from ready it starts measuring. Connected, measuring and every other
        // status do nothing.
        Logger.i("monitorStatus = " + mMonitorStatus);
        switch (mMonitorStatus) {
            case MONITOR_STATUS_INITIAL:
                //扫描之前是初始值
                monitorScan();
                mMonitorStatusListener.scanning();
                break;

            case MONITOR_STATUS_SCANNING:
                mMonitorStatusListener.scanning();
                break;

            case MONITOR_STATUS_READY:
                // The start command is skipped when the handshake found the monitor already
                // measuring; only the app side is then started.
                if (mMonitorIsWorking == false){
                    //底座设备不在测量
                    monitorSendCommand(mStartCMD);
                }
                initMeasureAlgorithm();
                mMonitorStatus = MONITOR_STATUS_MEASURING;
                break;
        }
    }

    /**
     * 开始测量算法
     */
    private void initMeasureAlgorithm(){
        // The algorithm is initialised only when external storage is mounted and the algorithm is
        // not already running.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!mEcgAlogrithm.getAlgorithmStatus()) {
                mEcgAlogrithm.ecgAlgorithmInit();
                mEcgAlogrithm.ecgMeasureXmlInit();
            }
        }
    }

    /**
     * 发送指令到设备
     * @param command
     */
    private void monitorSendCommand(byte[] command){
        // Up to 5 write attempts, stopping at the first one reported as started. The success log
        // prints the second byte, 1 for start and 0 for stop.
        int retry = 5;
        boolean status = false;
        while (((!status)&&(retry>0))) {
            status = SendCommandToMonitor(command);
            retry --;
        }
        if (!status) {
            Logger.i("发送命令失败");
        }else {
            Logger.i("start command" + command[1]);
        }
    }

    /**
     * 停止测量
     */
    public void monitorStop() {
        // Stopping applies only while measuring; the status returns to ready, so monitorStart can
        // start again without a new handshake.
        if (mMonitorStatus == MONITOR_STATUS_MEASURING) {
            //开始测量后， 在停止测量
            mMonitorStatus = MONITOR_STATUS_READY;
            mMonitorIsWorking = false;
            monitorSendCommand(mStopCMD);
        }
    }

    /**
     * 保存数据和Xml
     */
    public void monitorSaveEcgDataAndXML(){
        // The result broadcast is sent only when saving succeeds.
        if (mEcgAlogrithm.ecgMeasureXmlSave()) {
            Intent intent = new Intent(ACTION_INTENT_ACTIVITY);
            intent.putExtra("ecgdata", EcgAlgorithm.ecgdata);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * ======OTA==== Set the monitor to OTA mode.
     * 发送msg到设备执行ota
     */
    public static void SetMonitorIntoBootloaderMode(){
        // Writes 0x0A to the command characteristic; the write result is not checked.
        SendCommandToMonitor(mOtaCMD);
    }
    /**
     * 发送指令到数据交互的 CommandCharacteristic （设备）
     * @param command
     * @return
     */
    private static boolean SendCommandToMonitor(byte[] command){
        // Returns false when the command characteristic has not been discovered; otherwise returns
        // the result of starting the write.
        boolean status = false;

        if (mCommandCharacteristic != null) {
            mCommandCharacteristic.setValue(command);
            status = BluetoothLeService.writeCharacteristic(mCommandCharacteristic);
        }
        return status;
    }



    /**
     * 发送心电数据
     * @param ecgBlock
     * @param rssi
     */
    public static void sendData(ECGBlock ecgBlock,int rssi) {
        // Null blocks from the parser are dropped. Each block is pushed through the algorithm,
        // which returns the heart rate, and the processed output is broadcast with signal
        // strength, battery level and packet sequence id.
        if (ecgBlock != null) {
            int HeatRate= mEcgAlogrithm.pushDataToAglorithm(ecgBlock);
            //广播经过算法处理的心电数据
            Intent intentecg = new Intent(ACTION_ECGDATA_CHANGE);
            intentecg.putExtra("ECGDATA", mEcgAlogrithm.getOutDataPtr());
            // Heart rate is narrowed to a short for the extra.
            intentecg.putExtra("HEATRATE", (short) HeatRate);//心率
            intentecg.putExtra("ECGCOUNT", mEcgAlogrithm.getCurSmpCounts());//经过心电分析的样本数
            intentecg.putExtra("DEVICERSSI", rssi);
            intentecg.putExtra("DEVICEBAT", ecgBlock.getBatlevel());
            intentecg.putExtra("PKTID", ecgBlock.getSeqID());//心电数据包的流水号，没经过心电分析的。
            mContext.sendBroadcast(intentecg);
        }
    }


    /**
     * Changes the reconnect minutes used by the next start command and by the countdown for
     * firmware 2.0.3 or later. The value is not saved to shared preferences here; the constructor
     * reads the saved one.
     */
    public static void setReconnectLength(byte length) {
        mStartCMD[2] = length;
    }

    public static void unBindDevice(){
        ProfileScanning.unbindDevice();
    }

    public static void disconnectDevice(){
        BluetoothLeService.disconnectDevice();
    }

    /**
     * Updates a notification's progress bar and posts it again under the same id.
     */
    public void setProgress(NotificationManager mNotificationManager, NotificationCompat.Builder mBuilder,
                                   int max, int progress, boolean indeterminate, int mNotificationId){
        mBuilder.setProgress(max, progress, indeterminate);
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    //====================== OTA ===============================================================================

    private void writeProgrammableData(int rowNo) {
        // Sends the next part of one flash row. If the row belongs to a different array than the
        // last one requested, the flash-size request is sent instead, and the step 50 reply calls
        // back here to send the data.
        int startPos = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS");
        OTAFlashRowModel modelData = mFlashRowList.get(rowNo);
        // Row number for the range check, taken from the first four hex digits and passed through
        // BootLoaderUtils.swap.
        int currRowNum = BootLoaderUtils.swap(Integer.parseInt(modelData.mRowNo.substring(0, 4), 16));
        Logger.i("Row: " + rowNo + "Start Pos: " + startPos + "mStartRow: " + mStartRow + "mEndRow: " + mEndRow + "Row No:" + currRowNum);
        Logger.i("Array id: " + modelData.mArrayId + " Shared Array id: " + Utils.getIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID"));
        //start writing the data only if last written row number is between mStartRow and mEndRow
        //Check if array id is received or not if not then write array id else Program the rows.
        if (modelData.mArrayId != Utils.getIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID")) {
            Utils.setIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID", modelData.mArrayId);
            byte arrayId [] = new byte[]{(byte) modelData.mArrayId};
            int totalBytes = arrayId.length;
            mOtaFirmwareWrite.OTAGetFlashSizeCmd(arrayId, mCheckSumType, totalBytes);
            Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "50");
        } else if (currRowNum >= mStartRow && currRowNum  <= mEndRow) {
            int rowLengthRemainToSend = modelData.mDataLength - startPos;
            // if remaining data length fits in one packet, send it with the program row command
            boolean result = checkProgramRowCommandToSend(rowLengthRemainToSend);
            if (result) {
                long mRowNoMSB = Long.parseLong(modelData.mRowNo.substring(0, 2), 16);
                long mRowNoLSB = Long.parseLong(modelData.mRowNo.substring(2, 4), 16);
                int lengthToSend = modelData.mDataLength - startPos;
                byte[] dataToSend = new byte[lengthToSend];
                // The copy also stops at the end of mData, so any bytes left over stay zero.
                for (int i = 0; i < lengthToSend && startPos < modelData.mData.length; i++, startPos++) {
                    dataToSend[i] = modelData.mData[startPos];
                }
                mOtaFirmwareWrite.OTAProgramRowCmd(mRowNoMSB, mRowNoLSB, modelData.mArrayId, dataToSend, mCheckSumType);
                // Step 57 expects the program-row reply; the start position resets because the row
                // is complete.
                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "57");
                //Now set row start position for next data length   更设置行开始位置下一个数据长度
                Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);
            } else {
                //Else send data packet to be sent.               //否则发送数据包被发送
                int lengthToSend = 133;
                byte[] programDataToSend = new byte[lengthToSend];
                for (int i = 0; i < lengthToSend && startPos < modelData.mData.length; i++, startPos++) {
                    programDataToSend[i] = modelData.mData[startPos];
                }
                mOtaFirmwareWrite.OTAProgramRowSendDataCmd(programDataToSend, mCheckSumType);
                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "55");
                // Saves the position after the chunk (0 becomes 133) for the next call.
                Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", startPos);
            }
        }
    }

    /**
     * Check whether send data or program row command to be sent
     *
     * @param dataLength
     */
    //133字节的数据发送一次
    private boolean checkProgramRowCommandToSend(int dataLength) {
        // 133 bytes is the largest payload sent in one packet here; any length of 133 or less,
        // including 0 and negative values, returns true.
        int maxDataLength = 133;
        if (dataLength <= maxDataLength) {
            return true;
        }
        return false;
    }

    /**
     * Prepares an upgrade: it resets the row counters, builds the OTA writer, reads the file
     * header, then reads the row list one second later. The reader reports progress through
     * onFileReadProgressUpdate, which starts the bootloader once the count reaches mTotalLines.
     */
    private void prepareFileWriting() {
        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", 0);
        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);

        if (mOTACharacteristic != null) {
            //Create the  OTAFirmwareWritter for writting firmware数据
            //固件
            mOtaFirmwareWrite = new OTAFirmwareWrite(mOTACharacteristic);
        }
        // IndexOutOfBoundsException and NullPointerException from the reader are caught and
        // ignored, both here and in the delayed read.
        try {
                            /* We need the following:1) Silicon ID
                             * 2) Silicon Rev
                             * 3) File check sum type
                             */
            final CustomFileReader customFileReader = new CustomFileReader(mCurrentFilePath);
            //Sets an object that listens to the file read progress update 文件阅读进度更新
            customFileReader.setFileReadStatusUpdater(this);
            // Header fields in order: silicon id, silicon revision, checksum type.
            String[] headerData = customFileReader.analyseFileHeader();

            mSiliconID = headerData[0];
            mSiliconRev = headerData[1];
            mCheckSumType = headerData[2];
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mHandlerFlag) {
                        try {
                            mTotalLines = customFileReader.getTotalLines();
                            mFlashRowList = customFileReader.readDataLines();
                        } catch (IndexOutOfBoundsException e) {
                        } catch (NullPointerException e1) {
                        }
                    }
                }
            };
            // The row read runs one second later on this thread's looper.
            handler.postDelayed(runnable, 1000);
        } catch (IndexOutOfBoundsException e) {
        } catch (NullPointerException e1) {
        }
    }

    @Override
    public void onFileReadProgressUpdate(int fileLine) {
        if (mTotalLines > 0 && fileLine > 0) {
        }
        // Once the reported line count equals mTotalLines and an OTA characteristic exists, step
        // 56 is saved and the enter-bootloader command is sent, which starts the chain in
        // mGattOTAStatusReceiver.
        if (mTotalLines == fileLine && mOTACharacteristic != null) {
            Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "56");
            mFileupgradeStarted = true;//开启更新标识
            mOtaFirmwareWrite.OTAEnterBootLoaderCmd(mCheckSumType);
        }
    }


    /**
     * Connection and measurement callbacks; the receivers, scan methods and countdown call them
     * directly.
     */
    public interface MonitorStatusListener {
        public void readyForWorking();
        public void connecting();
        public void connected();
        public void reconnecting();
        public void reconnectTimeout();
        public void scanning();
        public void scanTimeout();
        public void disconnected();
        public void stopScanning();
        public void dataIntervalException();
    }

    /**
     * Must be set before any broadcast or countdown reaches the listener, because those calls are
     * not null-checked.
     */
    public void setMonitorStatusListener(MonitorStatusListener monitorStatusListener) {
        mMonitorStatusListener = monitorStatusListener;
    }


}
