// Stand-in for the ECG chest device (advertised name "MagitorCell"): a plain BLE peripheral played on
// Robolectric's Bluetooth shadows, on the phone's main-looper clock. It advertises while switched on and not
// connected, accepts the phone's GATT link (MTU, the BlueUUIDS services, firmware revision and command reads,
// notification enable), takes the start command 23 01 TT ... and the stop command 23 00 on the command
// characteristic, and while started notifies a 57-byte packet (sequence, battery, acceleration, first sample and
// 49 deltas) every 200 ms: 50 samples at 250 Hz of a synthetic ECG whose beats come at the set rate.
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static com.example.hp.xinmimagicmed.bluetoothle.BlueUUIDS.*;
import static org.robolectric.Shadows.shadowOf;

public class MagitorCell {
    public static final String NAME = "MagitorCell";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RATE = 250, BLOCK = 50, MTU = 247;
    private static final double GAIN = 81.24;   // ADC units per mV

    private final Handler mRadio = new Handler(Looper.getMainLooper());
    private final BluetoothDevice mDevice;
    private final BluetoothGattCharacteristic mEcg = new BluetoothGattCharacteristic(BLUE_CHARACTERISTIC_UUID, PROPERTY_NOTIFY, PERMISSION_READ);
    private final BluetoothGattCharacteristic mCommand = new BluetoothGattCharacteristic(BLUE_CMD_UUID,
            PROPERTY_READ | PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE, PERMISSION_READ | PERMISSION_WRITE);
    private final BluetoothGattCharacteristic mFirmware = new BluetoothGattCharacteristic(FIRMWARE_REVISION_UUID, PROPERTY_READ, PERMISSION_READ);
    private final BluetoothGattCharacteristic mBattery = new BluetoothGattCharacteristic(BATTERY_LEVEL, PROPERTY_READ | PROPERTY_NOTIFY, PERMISSION_READ);
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final List<byte[]> mCommands = new ArrayList<>();
    private BluetoothGatt mGatt;            // the phone's link while connected
    private BluetoothGattCallback mApp;     // the app's callback on that link
    private boolean mOn, mNotifying, mMeasuring;
    private int mBpm = 72, mLevel = 90, mRssi = -55, mReconnectMinutes, mSeq, mPackets;
    private long mSample;

    /** A device with this address in range of the phone (switched off until powerOn). */
    public MagitorCell(String address) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setName(NAME);
        mServices.add(service(BLUE_SERVICE_UUID, mEcg, mCommand));
        mServices.add(service(DEVICE_INFORMATION_SERVICE, mFirmware));
        mServices.add(service(BATTERY_SERVICE, mBattery));
        mEcg.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        mCommand.setValue(new byte[]{0x23, 0x00});
        setFirmware("2.0.3");
        setBattery(mLevel);
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) service.addCharacteristic(c);
        return service;
    }

    public String address() { return mDevice.getAddress(); }
    /** Beats per minute; 0 = no heartbeat picked up (electrodes off the skin). */
    public void setHeartRate(int bpm) { mBpm = bpm; }
    public void setBattery(int percent) { mLevel = percent; mBattery.setValue(new byte[]{(byte) percent}); }
    public void setFirmware(String version) { mFirmware.setValue(version); }
    /** Signal strength as the phone receives it, in dBm. */
    public void setRssi(int dbm) { mRssi = dbm; if (mGatt != null) shadowOf(mGatt).setRssi(dbm); }
    public boolean isConnected() { return mGatt != null; }
    public boolean isMeasuring() { return mMeasuring; }
    public int reconnectMinutes() { return mReconnectMinutes; }
    public int packets() { return mPackets; }
    /** The commands the phone wrote, in order. */
    public List<byte[]> commands() { return mCommands; }

    public void powerOn() {
        mOn = true;
        mRadio.post(mAdvertise);
    }

    /** Switched off: advertising and any link end, and so does a measurement. */
    public void powerOff() {
        mOn = false;
        mMeasuring = false;
        mRadio.removeCallbacks(mAdvertise);
        if (mGatt != null) shadowOf(mGatt).notifyDisconnection(address());
    }

    /** Advertising: every 100 ms each scan of the phone sees the device's name in its advertisement. */
    private final Runnable mAdvertise = new Runnable() {
        @Override public void run() {
            if (!mOn || mGatt != null) return;
            byte[] record = new byte[5 + NAME.length()];
            record[0] = 2; record[1] = 0x01; record[2] = 0x06;                  // flags: LE general discoverable
            record[3] = (byte) (NAME.length() + 1); record[4] = 0x09;            // complete local name
            System.arraycopy(NAME.getBytes(), 0, record, 5, NAME.length());
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
                scan.onLeScan(mDevice, mRssi, record);
            mRadio.postDelayed(this, 100);
        }
    };

    /** The phone's connectGatt: a device that is on accepts the link shortly after. */
    private void accept(BluetoothGatt gatt) {
        if (!mOn) return;
        ShadowBluetoothGatt link = shadowOf(gatt);
        for (BluetoothGattService service : mServices) link.addDiscoverableService(service);
        link.allowCharacteristicNotification(mEcg);
        link.setRssi(mRssi);
        mApp = link.getGattCallback();
        link.setGattCallback(new Link());
        mRadio.postDelayed(() -> link.notifyConnection(address()), 30);
    }

    /** Sits between the phone's GATT and the app: the device sees what the phone does, and the phone's stack
     *  hands each result to the app later, as a real stack does from its own thread. */
    private class Link extends BluetoothGattCallback {
        private void deliver(Runnable r) { mRadio.post(r); }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_CONNECTED && !mOn) return;   // switched off: the phone's connect gets no answer
            mGatt = state == BluetoothProfile.STATE_CONNECTED ? g : null;
            if (mGatt == null) { mNotifying = false; mRadio.post(mAdvertise); }
            deliver(() -> mApp.onConnectionStateChange(g, status, state));
        }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            deliver(() -> mApp.onMtuChanged(g, Math.min(mtu, MTU), status));
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> mApp.onServicesDiscovered(g, status));
        }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            deliver(() -> mApp.onCharacteristicRead(g, c, value, status));
        }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == mCommand) command(c.getValue());
            deliver(() -> mApp.onCharacteristicWrite(g, c, status));
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == mEcg) mNotifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            deliver(() -> mApp.onDescriptorWrite(g, d, status));
        }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            deliver(() -> mApp.onReadRemoteRssi(g, rssi, status));
        }
    }

    /** 23 01 TT: start measuring (TT = minutes to keep reconnecting); 23 00: stop. The command characteristic
     *  then reads 23 01 while measuring, 23 00 otherwise. */
    private void command(byte[] cmd) {
        mCommands.add(cmd.clone());
        if (cmd.length >= 3 && cmd[0] == 0x23 && cmd[1] == 0x01 && !mMeasuring) {
            mMeasuring = true;
            mReconnectMinutes = cmd[2] & 0xFF;
            mSample = 0;
            mRadio.postDelayed(mStream, 1000 * BLOCK / RATE);
        } else if (cmd.length >= 2 && cmd[0] == 0x23 && cmd[1] == 0x00) {
            mMeasuring = false;
            mRadio.removeCallbacks(mStream);
        }
        mCommand.setValue(new byte[]{0x23, (byte) (mMeasuring ? 1 : 0)});
    }

    private final Runnable mStream = new Runnable() {
        @Override public void run() {
            if (!mMeasuring) return;
            byte[] packet = packet();
            if (mGatt != null && mNotifying) {
                mEcg.setValue(packet);
                mPackets++;
                mApp.onCharacteristicChanged(mGatt, mEcg, packet);
            }
            mRadio.postDelayed(this, 1000 * BLOCK / RATE);
        }
    };

    /** seq u16 LE, battery %, acceleration x/y/z (lying still), first sample s16 LE, then 49 signed deltas. */
    private byte[] packet() {
        byte[] p = new byte[57];
        p[0] = (byte) mSeq; p[1] = (byte) (mSeq >> 8);
        mSeq = (mSeq + 1) & 0xFFFF;
        p[2] = (byte) mLevel; p[3] = (byte) 128; p[4] = (byte) 128; p[5] = (byte) 192;
        int last = ecg(mSample++);
        p[6] = (byte) last; p[7] = (byte) (last >> 8);
        for (int k = 8; k < 57; k++) {
            int d = Math.max(-128, Math.min(127, ecg(mSample++) - last));
            p[k] = (byte) d;
            last += d;
        }
        return p;
    }

    /** Sample n in ADC units: each beat a P wave, a QRS complex (1.2 mV R) and a T wave around its R peak. */
    private int ecg(long n) {
        if (mBpm <= 0) return 0;                                   // no beat picked up: a flat line
        double period = 60.0 / mBpm, t = n / (double) RATE - period / 2;
        double d = t - Math.floor(t / period + 0.5) * period;     // seconds from the nearest R peak
        double mv = 0.15 * wave(d + 0.16, 0.025) - 0.1 * wave(d + 0.03, 0.008) + 1.2 * wave(d, 0.01)
                - 0.25 * wave(d - 0.03, 0.008) + 0.3 * wave(d - 0.25, 0.04);
        return (int) Math.round(mv * GAIN);
    }

    private static double wave(double x, double width) {
        return Math.exp(-x * x / (2 * width * width));
    }
}
