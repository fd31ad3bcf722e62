/*
 * Runs live ECG measurements through main_menu and current_ecg against a simulated chest device
 * (MagitorCell), whose power, heart rate, battery and signal strength the tests set while
 * advance() moves time so samples flow. front() and leave() pause and stop screens the way Android
 * does when one covers another, so lifecycle-driven behaviour such as the service's foreground
 * notification can be checked. start() and stop() wrap the start button and the end-of-measurement
 * confirmation. Tests then check preferences, the commands the device received, files under
 * CR_PATH, tb_ecgdata rows, the started measure_result, and frames published to a local MQTT
 * broker.
 */
package com.example.hp.xinmimagicmed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.hp.xinmimagicmed.Activity.SinglePixelActivity;
import com.example.hp.xinmimagicmed.Activity.current_ecg;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.Service.KeepAliveService;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import device.MagitorCell;
import server.Broker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live ECG measurement: current_ecg with the chest-device stand-in, saving, marks, the MQTT relay. */
public class MeasureTest extends AppTestBase {
    private static final String PHONE = "13912345678", PWD = "abc12345", MAC = "C0:11:22:33:44:55";
    /**
     * A new simulated device is built before each test, so battery, heart rate and the command log
     * start fresh every time.
     */
    private MagitorCell cell;

    @Before
    public void device() {
        cell = new MagitorCell(MAC);
    }

    /** Opens the screen the app started, as Android does: the screens it covers stop. */
    private <T extends Activity> T front(Class<T> screen, Intent intent) {
        // The resumed screens are copied first, because leaving each one moves it out of the
        // RESUMED stage while the loop runs.
        for (Activity covered : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)))
            leave(covered);
        return open(screen, intent);
    }

    /** The screen goes to the back (covered, or the user left the app). */
    private static void leave(Activity screen) {
        // Pause before stop, in Android's order, then idle so work the screen posted on the way
        // out runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        idle();
    }

    /** Signs in; main_menu starts the Bluetooth service and the scan; its button opens current_ecg. */
    private current_ecg measuringScreen(int button) {
        signIn(PHONE, PWD);
        main_menu menu = front(main_menu.class, new Intent(app, main_menu.class));   // signIn saw it started
        // Lets the services that main_menu started (Bluetooth and the scan) run before the
        // measuring button is pressed.
        phone.run();
        click(menu, button);
        // Opening current_ecg with the exact intent main_menu started keeps its extras, which
        // decide between an own measurement and a friend run (titles differ).
        current_ecg ecg = front(current_ecg.class, started(current_ecg.class));
        phone.run();
        return ecg;
    }

    /** Start on current_ecg with the device switched on; it is found, bound, made ready and started. */
    private void start(current_ecg ecg) {
        // The start tap comes before power-on so the scan is already running when the device
        // appears; 500 ms covers finding, binding, readying and starting it.
        click(ecg, R.id.image_start);
        cell.powerOn();
        advance(500);
        assertTrue(cell.isMeasuring());
    }

    /** Stop and confirm; the dialog the app shows next, if any. */
    private AlertDialog stop(current_ecg ecg) {
        click(ecg, R.id.image_start);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认结束本次测量吗", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cell.isMeasuring());
        Dialog next = ShadowDialog.getLatestDialog();
        // With no new dialog the latest one is still the confirmation, so null means the run ended
        // without a message (the normal save path); too-short and invalid runs return their alert.
        return next != confirm && next.isShowing() ? (AlertDialog) next : null;
    }

    private static int icon(Activity screen, int id) {
        // The resource id the ImageView's drawable was built from, used to compare the battery and
        // signal icons.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<ECGData> rows() {
        return new ECGSQLiteOperate(app).selectById(PHONE);
    }

    @Test
    public void measurementWithMarkIsSavedAndOpensTheResult() throws Exception {
        current_ecg ecg = measuringScreen(R.id.button_start);
        assertEquals("心电监测", text(ecg, R.id.tv_title));
        click(ecg, R.id.image_start);
        assertTrue(current_ecg.mProgressDialog.isShowing());           // 正在扫描设备
        cell.setBattery(55);
        cell.setRssi(-75);
        cell.powerOn();
        advance(500);
        assertEquals("55:44:33:22:11:C0", Utils.getStringSharedPreference(app, "app_bind_device"));
        assertFalse(current_ecg.mProgressDialog.isShowing());
        assertArrayEquals(new byte[]{0x23, 0x01, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cell.commands().get(0));
        assertEquals("2.0.3", Utils.getStringSharedPreference(app, "firmware_version"));

        // After 20 s the screen shows the device's 72 bpm and a timer of 19 s; battery 55 maps to
        // battery_5 and RSSI -75 to signal_2.
        advance(20_000);
        assertEquals("72", text(ecg, R.id.heart_rate));
        assertEquals("00:00:19", text(ecg, R.id.tv_realtime));
        assertEquals(R.drawable.battery_5, icon(ecg, R.id.image_battery));
        assertEquals(R.drawable.signal_2, icon(ecg, R.id.image_singnal));
        assertEquals(View.VISIBLE, ecg.findViewById(R.id.relative_realheart).getVisibility());
        phone.run();
        assertNotNull(phone.get(KeepAliveService.class));

        // a mark: palpitation (bit 0) and coffee (bit 15)
        click(ecg, R.id.linear_mark);
        // The first box of the symptom group and the first of the diet group set bits 0 and 15, so
        // the stored mark is 1 | 1 << 15 = 32769.
        Dialog mark = ShadowDialog.getLatestDialog();
        ((CheckBox) ((ViewGroup) mark.findViewById(R.id.gl_symptom)).getChildAt(0)).setChecked(true);
        ((CheckBox) ((ViewGroup) mark.findViewById(R.id.gl_diet)).getChildAt(0)).setChecked(true);
        mark.findViewById(R.id.btn_confirm).performClick();
        idle();

        // screen off, or the app leaves the front: the service holds its notification, whose tap reopens the
        // measuring screen
        BluetoothLeService service = phone.get(BluetoothLeService.class);
        // The service leaves the foreground while the screen is on and the measuring screen is in
        // front. Screen-off brings it back to the foreground and starts SinglePixelActivity;
        // screen-on takes it out again. Leaving the screen brings it back, and its notification
        // reopens current_ecg as NEW_TASK | SINGLE_TOP.
        assertTrue(shadowOf(service).isForegroundStopped());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(shadowOf(service).isForegroundStopped());
        started(SinglePixelActivity.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        leave(ecg);
        assertFalse(shadowOf(service).isForegroundStopped());
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        idle();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started(current_ecg.class).getFlags());
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Restart, start and resume are called by hand, as Android does for the existing
        // single-top instance, after which the service leaves the foreground again.
        android.callActivityOnRestart(ecg);
        android.callActivityOnStart(ecg);
        android.callActivityOnResume(ecg);
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());

        // The 41 s more bring the run past 60 s, so it is saved: the confirmation is followed by
        // no message, and the stored time is at least 60.
        advance(41_000);
        assertNull(stop(ecg));
        // The last command sent is 0x23 0x00, and the keep-alive service has stopped.
        assertArrayEquals(new byte[]{0x23, 0x00}, cell.commands().get(cell.commands().size() - 1));
        phone.run();
        assertNull(phone.get(KeepAliveService.class));
        ECGData record = (ECGData) started(measure_result.class).getSerializableExtra("ecgdata");
        // Files are named by the record's date under CR_PATH/phone, matching the stored address.
        String base = appConfigure.CR_PATH + File.separator + PHONE + File.separator + record.getECGDATA_date();
        assertEquals(base, record.getECGDATA_address());
        for (String ext : new String[]{".dat", ".hea", ".qrs", ".xml", ".ann"})
            assertTrue(ext, new File(base + ext).exists());
        List<ECGData> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(record.getECGDATA_date(), rows.get(0).getECGDATA_date());
        assertEquals(1 | 1 << 15, rows.get(0).getECGDATA_mark());
        assertTrue(rows.get(0).getECGDATA_time() >= 60);
        // The .ann file is 40 bytes; its bytes 6 to 8 hold the mark little-endian: 32769 is 0x01,
        // 0x80, 0x00.
        byte[] ann = Files.readAllBytes(new File(base + ".ann").toPath());
        assertEquals(40, ann.length);
        assertEquals(52, ann[4]);
        assertEquals(1 | 1 << 15, (ann[6] & 0xFF) | (ann[7] & 0xFF) << 8 | (ann[8] & 0xFF) << 16);
    }

    @Test
    public void shortOrInvalidRunsLeaveNoRecordAndTheNextStartsAfresh() throws Exception {
        current_ecg ecg = measuringScreen(R.id.button_start);
        start(ecg);
        String firstStart = Utils.getStringSharedPreference(app, "measureStartTime");
        advance(30_000);
        AlertDialog tooShort = stop(ecg);
        assertEquals("您的有效测量时间过短，不会生成测量记录！", shadowOf(tooShort).getMessage().toString());
        tooShort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first run's file would be named by the start time stored when it began, under the
        // phone's directory.
        assertFalse(new File(appConfigure.CR_PATH + File.separator + PHONE, firstStart + ".dat").exists());

        cell.setHeartRate(0);                                      // electrodes off the skin: a flat line
        click(ecg, R.id.image_start);
        advance(61_000);
        assertEquals("无效的心电数据，请检查您的设备是否正确佩戴！", shadowOf(stop(ecg)).getMessage().toString());
        assertEquals(0, rows().size());

        cell.setHeartRate(60);
        Thread.sleep(1000);                                        // records are named by the wall clock's second
        click(ecg, R.id.image_start);
        advance(61_000);
        assertNull(stop(ecg));
        ECGData record = (ECGData) started(measure_result.class).getSerializableExtra("ecgdata");
        assertNotEquals(firstStart, record.getECGDATA_date());
        // The .dat file holds 2 bytes per sample at 250 samples per second, so 61 s gives 30500
        // bytes, read back as 61 seconds; 60 to 62 allows for start and stop timing.
        long seconds = new File(record.getECGDATA_address() + ".dat").length() / 2 / 250;
        assertTrue("seconds " + seconds, seconds >= 60 && seconds <= 62);
        assertEquals(1, rows().size());
        assertEquals("", Utils.getStringSharedPreference(app, "measureStartTime"));
    }

    @Test
    public void runEndedByAReconnectTimeoutLeavesTheNextRunTimedOnce() {
        current_ecg ecg = measuringScreen(R.id.button_start);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, current_ecg.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        start(ecg);
        advance(20_000);
        cell.powerOff();                                           // the device is gone for good
        advance(31 * 60_000);
        cell.powerOn();
        start(ecg);
        advance(10_000);
        assertEquals("00:00:10", text(ecg, R.id.tv_realtime));
    }

    @Test
    public void friendRunOpensTheResultButSavesNoRow() {
        // The friend button opens current_ecg titled for a friend with the mark control hidden;
        // the run still writes files and opens measure_result but adds no table row.
        current_ecg ecg = measuringScreen(R.id.button_frends);
        assertEquals("好友体验", text(ecg, R.id.tv_title));
        assertEquals(View.INVISIBLE, ecg.findViewById(R.id.linear_mark).getVisibility());
        start(ecg);
        advance(61_000);
        assertNull(stop(ecg));
        ECGData record = (ECGData) started(measure_result.class).getSerializableExtra("ecgdata");
        assertTrue(new File(record.getECGDATA_address() + ".xml").exists());
        assertEquals(0, rows().size());
    }

    @Test
    public void liveFramesAreRelayedToTheBroker() throws Exception {
        Broker broker = Broker.start();
        String url = appConfigure.MQTT_BROKER_URL;
        try {
            appConfigure.MQTT_BROKER_URL = broker.uri();
            server.addAccount(PHONE, PWD).put("isRtm", true);
            current_ecg ecg = measuringScreen(R.id.button_start);
            waitFor("MQTT connected", () -> {
                MqttAsyncClient client = ReflectionHelpers.getStaticField(MQTTService.class, "mClient");
                return client != null && client.isConnected();
            });
            start(ecg);
            advance(5_000);
            // Frames go to the topic named by the account's appuserId, and PHONE is the only
            // publisher on it.
            String topic = server.account(PHONE).getString("appuserId");
            waitFor("five frames", () -> broker.published(topic).size() >= 5);
            assertEquals(Collections.singletonList(PHONE), broker.publishers(topic));
            byte[] frame = broker.published(topic).get(4);
            // A frame is 252 little-endian 16-bit values: heart rate, battery, then 250 samples
            // from index 2 to 251.
            assertEquals(504, frame.length);
            assertEquals(72, (frame[0] & 0xFF) | frame[1] << 8);        // heart rate
            assertEquals(90, (frame[2] & 0xFF) | frame[3] << 8);        // battery
            int peak = 0;
            for (int i = 2; i < 252; i++) peak = Math.max(peak, (short) ((frame[2 * i] & 0xFF) | frame[2 * i + 1] << 8));
            // 1.2 × 81.24 is about 97.5, so the tallest sample must lie between 95 and 99.
            assertTrue("R peak " + peak, peak >= 95 && peak <= 99);    // 1.2 mV at 81.24 per mV
        } finally {
            phone.stopAll();
            broker.stop();
            appConfigure.MQTT_BROKER_URL = url;
        }
    }
}
