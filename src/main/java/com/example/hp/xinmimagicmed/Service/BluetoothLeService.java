/*
 * Runs an Android service that keeps one static BLE GATT connection to the device and turns GATT
 * callbacks into app-wide broadcasts. Other code calls the static methods. connect stores the
 * context that every later broadcast uses. On connection the callback requests a 512-byte MTU, and
 * the MTU result starts service discovery, which is announced as ACTION_GATT_SERVICES_DISCOVERED.
 * Reads and notifications are repacked into ACTION_DATA_AVAILABLE bundles, with extra keys chosen
 * by characteristic UUID. The service lifecycle holds a wake lock, a receiver that turns a
 * foreground notification on and off, and a looping media player, and it restarts the service on
 * destroy while a measurement is running.
 */
package com.example.hp.xinmimagicmed.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.bluetoothle.BlueUUIDS;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorDataParser;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 类名称：BluetoothLeService
 * 类描述：蓝牙连接，通知，断开连接操作，是操作蓝牙的基础服务
 */

public class BluetoothLeService extends  Service {
    /**
     * 蓝牙设备无线连接的所有状态
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public final static int STATE_DISCONNECTING = 4;
    private static final int STATE_BONDED = 5;

    /**
     * Static, so each new service instance replaces it through the constructor.
     */
    private static MagitorMonitorDataParser mMagitorMonitorDataParser;

    /**
     * 已蓝牙设备通讯的action
     */
    /**Gatt连接成功*/
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECT_OTA = "com.example.bluetooth.le.ACTION_GATT_CONNECT_OTA";
    /**BLuetoothLeservice连接上Gatt 服务*/
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED_OTA = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA";
    /**BLuetoothLeservice断开Gatt 服务*/
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_DISCONNECTED_CAROUSEL =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL";
    private final static String ACTION_GATT_DISCONNECTING = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTING";
    /**
     * Carries the bundle built in broadcastNotifyUpdate, with the raw value, UUIDs, instance ids
     * and per-characteristic keys.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Used both for OTA characteristic data and for the status of the exit-bootloader write (see
     * onOtaExitBootloaderComplete).
     */
    public final static String ACTION_OTA_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_OTA_DATA_AVAILABLE";
    public static final String ACTION_GATT_DISCONNECTED_UNEXPECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_UNEXPECTED";
    public static final String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL = "com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";
    public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";
    public static final String ACTION_PAIR_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * Sent by onDescriptorWrite when a notification-enable or notification-disable descriptor
     * write succeeds.
     */
    public static final String ACTION_WRITE_SUCCESS = "android.bluetooth.device.action.ACTION_WRITE_SUCCESS";
    /**
     * Sent by onDescriptorWrite when that descriptor write reports any status other than
     * GATT_SUCCESS.
     */
    public static final String ACTION_WRITE_FAILED = "android.bluetooth.device.action.ACTION_WRITE_FAILED";
    public static final String ACTION_WRITE_COMPLETED = "android.bluetooth.device.action.ACTION_WRITE_COMPLETED";


    public static final String ACTION_SERVICE_DETORY = "com.example.bluetooth.le.ACTION_SERVICE_DETORY";
    private static final String ACTION_PAIRING_REQUEST = "com.example.bluetooth.le.PAIRING_REQUEST";

    /**
     * 蓝牙适配器
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * gatt对象，所有的操作最终控制这个对象来实现操作蓝牙的过程
     */
    public static  BluetoothGatt mBluetoothGatt;
    /**
     * 设备地址、名称
     */
    private static String mBluetoothDeviceAddress;
    /**
     * The address and name are recorded only after connectGatt returns a non-null object, and
     * reconnect reads the address back from here.
     */
    private static String mBluetoothDeviceName;

    /**
     * Only the GATT callback writes this, setting STATE_CONNECTED or STATE_DISCONNECTED while
     * holding the callback lock, and getConnectionState reads it under that same lock.
     */
    public static int mConnectionState = STATE_DISCONNECTED;

    /**
     * 退出Bootloader的命令是否正在写入
     */
    private static boolean mOtaExitBootloaderCmdInProgress = false;
    /**
     * 是否蓝牙连接
     */
    public static boolean  is_blue_connected = false;
    /**
     * 应用界面
     */
    private static Context mContext;
    /**
     * 电源锁
     */
    static public PowerManager.WakeLock wakeLock = null;
    /**
     * Kept static so that registerReceiver skips registration while an earlier receiver is still
     * registered.
     */
    private static ServiceReceiver mServiceReceiver;
    /**
     * 蓝牙管理器
     */
    private BluetoothManager mBluetoothManager;
    /**
     *     蓝牙的信号强度
     */
    private static int remoteRSSI;

    /**
     * Created once in onStartCommand and released in onDestroy.
     */
    private MediaPlayer bgmediaPlayer;

    /**
     * Fully qualified class name of the activity that stopped last, taken from the ACTIVITY_STOP
     * broadcast, and opened again when the notification is tapped.
     */
    private static String mActivityName;
    /**
     * Set to 1 while the current_ecg activity is in the background and reset to 0 on screen-on or
     * activity resume.
     */
    private static int mSendMode = 0;

    private static byte[] ecgDataArray = new byte[570];
    private static int index = 0;


    /**
     * Android creates the service through this constructor, and each instance puts a fresh parser
     * into the static field.
     */
    public BluetoothLeService(){
        Logger.i("BluetoothLeService");
        mMagitorMonitorDataParser = new MagitorMonitorDataParser();
    }

    /**
     * exchangeGattMtu
     * @param mtu
     */
    public static void exchangeGattMtu(int mtu) {
        /**
         * 请求一个数据传送最大单元
         */
        boolean status = false;
        // Allows at most five requestMtu attempts and stops at the first one that returns true.
        int cnt = 5;
        while(!status && cnt > 0){
            // requestMtu exists only from API 21 onward.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                status=mBluetoothGatt.requestMtu(mtu);
                cnt--;
            }
        }
    }

    /**
     * Besides handling callbacks, this single static object is the lock that guards
     * mConnectionState and the exit-bootloader flag.
     */
    private static final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Shared by the connect and disconnect branches, and only used to pass the action into
        // broadcastConnectionUpdate.
        String intentAction;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                is_blue_connected = true;
                intentAction = ACTION_GATT_CONNECTED;
                // The state changes under the lock that getConnectionState takes, so readers never
                // see it halfway through the update.
                synchronized(mBluetoothGattCallback) {
                    mConnectionState = STATE_CONNECTED;
                    // The MTU request starts the chain: onMtuChanged then calls discoverServices,
                    // and onServicesDiscovered broadcasts the result.
                    exchangeGattMtu(512);
                }
                broadcastConnectionUpdate(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The status code is logged so that the link-loss reason can be told apart from a
                // requested disconnect.
                Logger.i("蓝牙断开连接 " + status + " "  + newState);
                is_blue_connected = false;
                intentAction = ACTION_GATT_DISCONNECTED;
                synchronized(mBluetoothGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;
                }
                broadcastConnectionUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery sends no broadcast at all, so listeners only ever receive the
            // success case.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                /**
                 * 发送发现服务的广播
                 */
                broadcastConnectionUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Explicit reads are delivered through the same broadcast as notifications, so a
                // receiver handles both in one place.
                broadcastNotifyUpdate(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            boolean isExitBootloaderCmd;
            // The flag is read and cleared in one step under the lock. Only the first write
            // callback after an exit-bootloader command is reported, and later writes are ignored.
            synchronized (mBluetoothGattCallback) {
                isExitBootloaderCmd = mOtaExitBootloaderCmdInProgress;
                if (mOtaExitBootloaderCmdInProgress) {
                    mOtaExitBootloaderCmdInProgress = false;
                }
            }
            if (isExitBootloaderCmd) {
                // Sends the write status to OTA listeners as a one-byte payload.
                onOtaExitBootloaderComplete(status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification packet, including ECG data, leaves the service as an
            // ACTION_DATA_AVAILABLE broadcast.
            broadcastNotifyUpdate(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This reports the result of the CCCD write issued by setCharacteristicNotification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_WRITE_SUCCESS);
                mContext.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(ACTION_WRITE_FAILED);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery starts whatever the MTU status is, so a refused MTU request still lets the
            // connection carry on to service discovery.
            mBluetoothGatt.discoverServices();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // 将信号强度映射为1~4级
            if (rssi > -60) {
                remoteRSSI = 4;
            } else if (-70 < rssi && rssi < -60) {
                remoteRSSI = 3;
            } else if (-80 < rssi && rssi < -70) {
                remoteRSSI = 2;
            } else {
                remoteRSSI = 1;
            }
        }
    };

    /**
     * startNotify  尝试开启前台服务
     */
    private void startNotify()
    {
        // On Android O and later the notification must use this channel id, which is created just
        // below.
        final String CHANNEL_ID = "1010";
        String content = String.format("正在测量%s","MagicmedECG");

        // 需要检查SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建 通知渠道
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"前台服务", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // The action is the package name joined to a fixed suffix, and ServiceReceiver matches the
        // same string to reopen the right activity when the notification is tapped.
        Intent intent  = new Intent(getPackageName() + "com.example.hp.xinmimagicmed.Common.KEEP_SERVICE_ACTION");
        // Limiting the broadcast to this package means only this app's receiver gets the tap.
        intent.setPackage(getPackageName());

        // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 101 and updates its
        // extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,101,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("MagicmedECG")
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setShowWhen(true).build();

        // Each call uses id 101, so calling it again replaces the one notification instead of
        // adding another.
        startForeground(101, notification);
    }
    /**
     * connect
     * @param address
     * @param name
     * 当前设备的蓝牙连接的请求
     */
    public static boolean connect(final String address ,String name, Context context) {
        // The context is saved before any check. Every broadcast helper uses it, so connect must
        // run before any GATT callback can broadcast.
        mContext = context;
        if (mBluetoothAdapter == null || address == null) {
            Logger.i(mBluetoothAdapter+"  "+ address);
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Logger.i("获取设备失败");
            return false;
        }
        // If a GATT object already exists for the same address, it is reconnected instead of
        // opening a second client.
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            Logger.i("Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        mBluetoothGatt = null;
        // autoConnect is false, so this is a direct connection attempt to the device and not a
        // background wait.
        mBluetoothGatt = device.connectGatt(context, false, mBluetoothGattCallback);
        Logger.i("Trying to create a new connection.");
        if(mBluetoothGatt == null){
            Logger.i("mBluetoothGatt  = null");
            return false;
        }

        // The cache is cleared after every new connect so that services are discovered fresh and
        // not taken from a stale cached table.
        refreshDeviceCache(mBluetoothGatt);
        mBluetoothDeviceAddress = address;
        mBluetoothDeviceName = name;
        return true;
    }
    /**
     * Only asks for a disconnect and keeps the GATT object, so a later connect with the same
     * address can reuse it.
     */
    public static boolean disconect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return false;
        }
        mBluetoothGatt.disconnect();
        return true;
    }
    public static void reconnect(){
        Logger.e( "<--Reconnecting device-->");
        // Depends on bluetooth_init and an earlier successful connect, because it reuses the
        // stored adapter and address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        if (device == null) {
            return;
        }
        // The old client is closed before the new one is created, so only one GATT object is ever
        // stored in the static field.
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);

    }

    public static void disconnectDevice(){

        if(mBluetoothGatt!= null){
            mBluetoothGatt.disconnect();
            // The flag is cleared at once instead of waiting for the disconnect callback.
            is_blue_connected = false;

        }
    }


    /**
     * 刷新蓝牙设备的缓存的
     * @param gatt
     * @return
     */

    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        // refresh is looked up by reflection. Any exception is logged and gives false.
        try {
            Method refresh = gatt.getClass().getMethod(
                    "refresh");
            if (refresh != null) {
                return ((Boolean) refresh.invoke(
                        gatt)).booleanValue();
            }
        } catch (Exception e) {
            Logger.i(
                    "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * disconnect
     */
    public static void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Clears the device cache, disconnects, then closes and nulls the GATT object, so the next
        // connect has to build a new client.
        refreshDeviceCache(mBluetoothGatt);
        mBluetoothGatt.disconnect();
        close();

    }

    /**
     * close
     */
    public static void close() {
        // After close the object is nulled, so the null guards in other methods can tell that no
        // link is open.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Normally discovery starts from onMtuChanged, and this lets callers run it again by hand.
     */
    public static void discoverServices() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.discoverServices();
    }

    public static String getmBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    public static String getmBluetoothDeviceName() {
        return mBluetoothDeviceName;
    }

    /**
     * update operate status to UI
     * @param action
     */
    private static void broadcastConnectionUpdate(final String action) {
        // Sends only the action with no extras, using the context saved by connect.
        final Intent intent = new Intent(action);
            mContext.sendBroadcast(intent);
    }

    private static void broadcastWriteStatusUpdate(final String action) {
        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * update notify data to UI
     * @param characteristic
     */
    private static void broadcastNotifyUpdate(final BluetoothGattCharacteristic characteristic) {
        // The extra keys below are fixed strings that receivers must use exactly as written to
        // read the values.
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        Bundle mBundle = new Bundle();

        mBundle.putByteArray("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE",
                characteristic.getValue());
        mBundle.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE",
                characteristic.getUuid().toString());
        mBundle.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE",
                characteristic.getInstanceId());
        mBundle.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE",
                characteristic.getService().getUuid().toString());

        mBundle.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE",
                characteristic.getService().getInstanceId());

        // ECG packets carry the RSSI level from the previous reading together with the raw bytes.
        if (characteristic.getUuid().equals(BlueUUIDS.BLUE_CHARACTERISTIC_UUID)) {
            mBundle.putByteArray("EcgData",characteristic.getValue());
            mBundle.putInt("Rssi", remoteRSSI);
            // 读取信号强度，onReadRemoteRssi更新随后数据包的信号等级
            mBluetoothGatt.readRemoteRssi();
        } else if (characteristic.getUuid().equals(BlueUUIDS.FIRMWARE_REVISION_UUID)) {
            // getStringValue(0) decodes the value as a string starting at byte offset 0.
            mBundle.putString("FirwareVersion",characteristic.getStringValue(0));
        } else if (characteristic.getUuid().equals(BlueUUIDS.BATTERY_LEVEL)) {
            mBundle.putString("Battery level",characteristic.getStringValue(0));
            Logger.i("电池电量 = " + characteristic.getStringValue(0));

        } else if (characteristic.getUuid().equals(BlueUUIDS.UUID_OTA_UPDATE_CHARACTERISTIC)) {
            Logger.i("OTA Data avaliable");
            // OTA data is broadcast here with ACTION_OTA_DATA_AVAILABLE and then again as
            // ACTION_DATA_AVAILABLE at the end of the method, because the final broadcast runs for
            // every branch.
            Intent mIntentOTA = new Intent(ACTION_OTA_DATA_AVAILABLE);
            mIntentOTA.putExtras(mBundle);
            mContext.sendBroadcast(mIntentOTA);
        } else if (characteristic.getUuid().equals(BlueUUIDS.BLUE_CMD_UUID)) {
            Logger.i("命令状态读取成功");
            mBundle.putByteArray("Command",characteristic.getValue());

        }
        // Every characteristic, known or not, ends in this broadcast, and unknown UUIDs carry only
        // the common keys.
        intent.putExtras(mBundle);
        mContext.sendBroadcast(intent);
    
    }

    /**
     * getSupportedGattServices
     * @return
     */
    public static List<BluetoothGattService> getSupportedGattServices() {
        // Gives null before connect or after close, so callers must check for null.
        if (mBluetoothGatt == null){
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    /**
     * Does the same as getSupportedGattServices.
     */
    public static List<BluetoothGattService> getSupportGattService(){
        if(mBluetoothGatt == null){
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    /**
     * setCharacteristicNotification
     * @param characteristic
     * @param enabled
     */
    public static boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Returns false when the adapter was never set by bluetooth_init or no GATT link is open.
        if (mBluetoothGatt == null || mBluetoothAdapter == null) {
            return false;
        }

        if (enabled) {

            // The characteristic must have at least one descriptor, and the first one is written
            // as its client configuration. An empty list throws IndexOutOfBoundsException.
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptors().get(0);
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!mBluetoothGatt.writeDescriptor(clientConfig)) {
                return false;
            }
        } else {
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptors().get(0);
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!mBluetoothGatt.writeDescriptor(clientConfig)) {
                return false;
            }
        }

        // The descriptor write has already gone to the device, and its result comes later through
        // onDescriptorWrite. This call only switches local delivery of notifications.
        return mBluetoothGatt.setCharacteristicNotification(
                characteristic, enabled);

    }

    public static void RemoveNotification(){
        // Needs the data service to be discovered. It switches off local delivery only and writes
        // no descriptor to the device.
        BluetoothGattCharacteristic tempChar =
                mBluetoothGatt.getService(BlueUUIDS.BLUE_SERVICE_UUID).getCharacteristic(BlueUUIDS.BLUE_CHARACTERISTIC_UUID);
        mBluetoothGatt.setCharacteristicNotification(tempChar,false);
    }

    /**
     * readCharacteristic
     * @param characteristic
     */
    public static boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // A null characteristic returns false instead of reaching the GATT call, and the read
        // result comes back through onCharacteristicRead.
        if (mBluetoothAdapter == null|| mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    //将给定的特征写入相连的设备，同时保证Property支持可写特征
    public static final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;
        // Check characteristic property
        final int properties = characteristic.getProperties();
        // The write goes ahead only if either write bit is set. A read-only or notify-only
        // characteristic returns false here.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {

            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }
    public static void readDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.readDescriptor(descriptor);
    }



    public static int getConnectionState() {
        // Takes the same lock the callback uses when it sets the state.
        synchronized (mBluetoothGattCallback) {
            return mConnectionState;
        }
    }


    /**
     * writeOTABootLoaderCommand
     * @param osp
     * @param value
     * @param isExitBootloaderCmd
     */
    public static void writeOTABootLoaderCommand(final BluetoothGattCharacteristic osp, final byte[] value,
                                                 boolean isExitBootloaderCmd) {
        // The flag is set inside the lock that onCharacteristicWrite needs before it can check the
        // flag. So the callback for this write cannot read the flag before it is set, even though
        // the write starts first.
        synchronized(mBluetoothGattCallback) {
            writeOTABootLoaderCommand(osp, value);

            if (isExitBootloaderCmd) {
                mOtaExitBootloaderCmdInProgress = true;
            }
        }


    }

    /**
     * Sends the command with retries, because writeCharacteristic returns false while another GATT
     * operation is still pending.
     */
    public static void writeOTABootLoaderCommand(final BluetoothGattCharacteristic osp, final byte[] value)
    {
        // The hex text is built before the checks and logged once the write attempts are done.
        String temp = Utils.ByteArraytoHex(value);

        if (mBluetoothAdapter == null|| mBluetoothGatt == null ) {
            return;
        }

        osp.setValue(value);
        // With cnt at 20, a write that keeps failing is tried 21 times with a 100 ms pause after
        // each failure, which is about 2.1 seconds in total.
        int cnt =20;
        boolean status;
        while(true){
            int sleeps =0;
            // The write type is set to DEFAULT (with response) on each try, so
            // onCharacteristicWrite fires and can report the exit-bootloader status.
            osp.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            status = mBluetoothGatt.writeCharacteristic(osp);
            if(status == false){
                try {
                    Thread.sleep(100, 0);
                    sleeps++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(status == true){
                break;
            }
            if(cnt>0){
                cnt--;
            }else{
                break;
            }
        }
        Logger.i(temp);

    }

    /**
     * onOtaExitBootloaderComplete
     * @param status
     */
    private static void onOtaExitBootloaderComplete(int status) {

        Bundle mBundle = new Bundle();
        // The status is cut down to its low byte. For example, GATT_SUCCESS (0) is sent as the
        // single byte 0.
        byte[] d = new byte[] {(byte) status};
        mBundle.putByteArray("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE",
                d);
        Intent intentOTA = new Intent(ACTION_OTA_DATA_AVAILABLE);
        intentOTA.putExtras(mBundle);
        mContext.sendBroadcast(intentOTA);

    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        // The service goes to the foreground first, as it must after startForegroundService, which
        // onDestroy uses to restart it.
        startNotify();
        super.onCreate();
        // Any GATT object left from an earlier instance is closed, because the field is static and
        // lives longer than the service.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Acquires a partial wake lock so the CPU keeps running while the screen is off. onDestroy
        // releases it.
        wakeCPU();
        registerReceiver();
        bluetooth_init();
        Logger.i("BluetoothLeService onCreate" );
    }

    private void wakeCPU() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is tagged with the service class name.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BluetoothLeService.class.getName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }


    /**
     * 根据屏幕和界面状态切换前台通知，点击通知时回到对应界面
     */
    private final class ServiceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When the screen goes off or an activity stops, the foreground notification is shown
            // and the activity name is saved for the tap.
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals("com.example.hp.xinmimagicmed.Common.ACTIVITY_STOP")) {
                startNotify();
                if (intent.hasExtra("activity")) {
                    mActivityName = intent.getStringExtra("activity");
                    // Only the current_ecg activity switches mSendMode to 1.
                    if (mActivityName.equals("com.example.hp.xinmimagicmed.Activity.current_ecg")) {
                        mSendMode = 1;
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals("com.example.hp.xinmimagicmed.Common.ACTIVITY_RESUME")) {
                // The notification is removed once the screen is on or an activity resumes, and
                // the saved target is cleared.
                stopForeground(true);
                mActivityName = null;
                mSendMode = 0;
            } else if (action.equals(getPackageName() + "com.example.hp.xinmimagicmed.Common.KEEP_SERVICE_ACTION")) {
                Intent i = new Intent();
                // With no saved activity, the tap opens guide_page. Otherwise it opens the saved
                // class by name.
                if (TextUtils.isEmpty(mActivityName) ) {
                    Logger.i("ActivitName is empty ");
                    i.setClass(BluetoothLeService.this, guide_page.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Logger.i("ActivitName = " + mActivityName);
                    i.setClassName(getPackageName(),mActivityName);
                    // NEW_TASK is needed because the activity starts from a service context, and
                    // SINGLE_TOP reuses the activity if it is already on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            }
        }
    }

    private void registerReceiver() {
        // Skips registration when a receiver is already stored, so a second onCreate does not add
        // a duplicate.
        if (mServiceReceiver == null) {
            mServiceReceiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + "com.example.hp.xinmimagicmed.Common.KEEP_SERVICE_ACTION");
            filter.addAction("com.example.hp.xinmimagicmed.Common.ACTIVITY_STOP");
            filter.addAction("com.example.hp.xinmimagicmed.Common.ACTIVITY_RESUME");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot send it the custom actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mServiceReceiver, filter);
            }
        }
    }
    /**
     * Sets the static adapter. Until this runs, connect and most other methods return early.
     */
    private boolean bluetooth_init(){
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        // The adapter is fetched again on every call, and the result is true only if it is
        // non-null.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return (mBluetoothAdapter != null);
    }


    private void unregisterReceiver() {
        // After unregistering, the static reference is nulled so that a new instance registers
        // again.
        if (mServiceReceiver != null) {
            unregisterReceiver(mServiceReceiver);
            mServiceReceiver = null;
        }
    }




    /**
     * Binding is not supported, so callers start the service and use its static methods.
     */
    @Override
    public IBinder onBind(Intent intent) {return null;}


    /**
     * onStartCommand
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("BluetoothLeServuce onStartCommand");
            // The player is created only once, however many start commands arrive, and it loops
            // the raw resource while the service runs.
            if (bgmediaPlayer == null) {
            bgmediaPlayer = MediaPlayer.create(this, R.raw.silent);
            bgmediaPlayer.setLooping(true);
            bgmediaPlayer.start();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("Bluetooth Service is Destory");

        // Clears is_blue_connected at once, then closes and nulls the static GATT object so that
        // later calls find no link.
        disconnectDevice();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        // The wake lock taken in wakeCPU is released here and the field is nulled.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        unregisterReceiver();
        bgmediaPlayer.stop();
        bgmediaPlayer.release();
        stopForeground(true);


        // If a measurement is still running, the service starts itself again, using
        // startForegroundService on Android O and later, where onCreate's first step calls
        // startForeground.
        if(MagitorMonitorControl.isMonitorInMeasuring()){
            Logger.i("Bluetooth Service is destoried when monitor in measuring state");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(new Intent(getApplicationContext(),BluetoothLeService.class));
            }
            else {
                startService(new Intent(getApplicationContext(),BluetoothLeService.class));
            }
        }
    }
}
