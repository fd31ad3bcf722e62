/*
 * Finds a BLE device advertising the name "MagitorCell" and connects to it through
 * BluetoothLeService, binding the first one seen when no binding is stored. scanLeDevice fetches
 * the adapter, reloads the bound address from shared preferences, arms a timeout and starts the
 * scan. The scan callback then stops the scan, cancels the timeout, records mDevice and connects.
 * If the timeout fires while the service is not connected, the scan is stopped and
 * ACTION_DEVICE_NOFOUND is broadcast. All state is static, so every caller shares one scan, one
 * timer and one bound device; connectDevice relies on mDevice having been set by an earlier scan
 * match.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.example.hp.xinmimagicmed.Application.myApplication;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileScanning {
    /**
     * Null until checkBleSupportAndInitialize runs, and still null on hardware without Bluetooth,
     * in which case scanLeDevice skips the scan.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    private static String mDeviceName;
    private static String bindDeviceAddress;
    /**
     * Set by the scan callback on a match and read by connectThread and connectDevice, which use
     * it without a null check.
     */
    private static BluetoothDevice mDevice;

    /**
     * Set in scanLeDevice after startLeScan and cleared by stopLeScan, so a second stopLeScan call
     * does nothing.
     */
    private static boolean mScanning = false;
    private static Timer mLeScanTimer;
    private static boolean mScanTimerOn = false;

    private static Context mContext = myApplication .getGlobalContext();
    private static ToastUtils mToastUtil= ToastUtils.getInstanc(mContext);

    // Reverses the byte order of a MAC address and rejoins the bytes with ':'
    private    static String macAddrConvert(String addr){
        // Example: "AA:BB:CC:DD:EE:FF" (17 chars) reads the pairs at indices 15-16, 12-13 and so
        // on down to 0-1, giving "FF:EE:DD:CC:BB:AA"; applying it twice gives back the input. The
        // index steps expect that 17-character colon form.
        List<Character> lists = new ArrayList<Character>(addr.length());
        for (int i=addr.length()-1;i>0;i=i-3){
            lists.add(addr.charAt(i-1));
            lists.add(addr.charAt(i));
        }

        StringBuffer sb = new StringBuffer();
        for (int i=0;i<lists.size();i++){
            sb.append(lists.get(i));
            if(i==1||i==3||i==5||i==7||i==9) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    private static BluetoothAdapter.LeScanCallback mBluetoothLeScanCallback =
            new BluetoothAdapter.LeScanCallback(){
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Only devices whose advertised name is exactly "MagitorCell" are considered;
                    // others, and devices with no name, are ignored.
                    if(device.getName()!=null&&device.getName().equals("MagitorCell")){
                            // With no stored binding, the first matching device becomes the bound
                            // one. Its address is saved to preferences in reversed form, which is
                            // the form scanLeDevice reloads and the bound-device branch compares
                            // against.
                            if (TextUtils.isEmpty(bindDeviceAddress)){

                                Logger.i("还未绑定设备，开始绑定设备···");
                                bindDeviceAddress=device.getAddress();
                                Logger.i("设备地址 = "+macAddrConvert(bindDeviceAddress));
                                Utils.setStringSharedPreference(mContext,"app_bind_device",macAddrConvert(bindDeviceAddress));

                                // Stopping the scan and cancelling the timeout before connecting
                                // keeps the timeout from broadcasting ACTION_DEVICE_NOFOUND for a
                                // device that was found.
                                mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback);
                                mDevice=device;
                                LeScanTimerCancel();

                                // run() is called directly, so the connect executes on the thread
                                // delivering the scan callback, using the mDevice assigned just
                                // above.
                                new connectThread().run();
                            }
                            else if (device.getAddress() != null && bindDeviceAddress.equals(macAddrConvert(device.getAddress()))) {
                                Logger.i("搜索到已绑定设备");
                                mDevice=device;
                                mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback);
                                LeScanTimerCancel();

                                new connectThread().run();
                            }
                    }
                }
            };

    /**
     * Does nothing when no scan is running, for example when scanLeDevice returned early because
     * the adapter was null.
     */
    public static void stopLeScan(){
        if(mScanning) {
            mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback);
            mScanning=false;
        }
    }

    /**
     * Both uses in this class call run() directly rather than handing it to a Thread.
     */
    public static class connectThread implements Runnable{

        @Override
        public void run() {
            BluetoothLeService.connect(mDevice.getAddress(),mDevice.getName(),mContext);
        }
    }

    /**
     * scanPeriodTimeout is the delay in milliseconds passed to Timer.schedule. The binding is
     * reloaded from preferences on every call, so a device bound or unbound since the last scan is
     * picked up.
     */
    public static void scanLeDevice(int scanPeriodTimeout){

        checkBleSupportAndInitialize();
        bindDeviceAddress=Utils.getStringSharedPreference(mContext,"app_bind_device");
        LeScanTimer(scanPeriodTimeout);
        if (mBluetoothAdapter == null) return;   // 无蓝牙：不扫描，超时后照常报告未找到设备
        mBluetoothAdapter.startLeScan(mBluetoothLeScanCallback);
        mScanning = true;

    }
    /**
     * Each call cancels a pending timer and creates a new Timer. The task runs once on the Timer's
     * own thread after length ms, then ends that thread. Only if the service is not connected does
     * it stop the scan and broadcast ACTION_DEVICE_NOFOUND.
     */
    public static void LeScanTimer(int length){
        // Cancelling first means only the latest timer can fire; two quick scanLeDevice calls
        // leave one timeout, measured from the second call.
        LeScanTimerCancel();
        final Timer timer = new Timer();
        mLeScanTimer = timer;
        mScanTimerOn = true;
        mLeScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If a connection was made before the timeout, nothing is reported.
                if(BluetoothLeService.getConnectionState() != BluetoothLeService.STATE_CONNECTED){
                    Logger.i("扫描超时，停止扫描");
                    ProfileScanning.stopLeScan();
                    mContext.sendBroadcast(new Intent(MagitorMonitorControl.ACTION_DEVICE_NOFOUND));
                }
                mScanTimerOn = false;
                timer.cancel();
            }
        },length);
    }
    private static void LeScanTimerCancel(){
        if(mLeScanTimer!=null) {
            mLeScanTimer.cancel();
            mLeScanTimer=null;
        }
    }


    private static void checkBleSupportAndInitialize() {
        // A missing BLE feature only shows a toast; initialization continues and the adapter is
        // still fetched.
        if (!mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mToastUtil.showToast("设备不支持低功耗蓝牙");
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            mToastUtil.showToast("设备不支持蓝牙");
        }
    }

    /**
     * Makes up to five connect attempts with mDevice, which a scan must have set, until one
     * succeeds.
     */
    public static boolean connectDevice() {
        boolean connectResult = false;
        int count = 5;
        // Stops at the first true result. If the third attempt succeeds, count ends at 2 and true
        // is returned; five failures return false.
        while (!connectResult && count > 0) {

            connectResult =
                    BluetoothLeService.connect(mDevice.getAddress(),mDevice.getName(),mContext);
            count--;

        }
        return connectResult;
    }

    /**
     * Clears both the in-memory and the stored binding, so the next scan binds the first
     * "MagitorCell" device it sees.
     */
    public static void unbindDevice() {
        bindDeviceAddress = null;
        Utils.setStringSharedPreference(mContext, "app_bind_device", null);
    }

    public static void disconnectDevice() {
        BluetoothLeService.disconnectDevice();
    }

}
