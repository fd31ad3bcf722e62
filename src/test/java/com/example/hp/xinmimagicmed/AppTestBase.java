package com.example.hp.xinmimagicmed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.example.hp.xinmimagicmed.Activity.BaseActivity;
import com.example.hp.xinmimagicmed.Activity.current_ecg;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.start_page;
import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.Common.XMLParserStandard;
import com.example.hp.xinmimagicmed.CommonUtils.ScreenManager;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning;
import com.example.hp.xinmimagicmed.mgcmonitor.EcgAlgorithm;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.magicmed.mgclib.MgcMeasure;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import device.PhoneServices;
import server.CloudServer;
import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone: the app under Robolectric with the cloud server stand-in up on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The application Robolectric created for this test, set in startHost.
     */
    protected Application app;
    protected CloudServer server;
    protected PhoneServices phone;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Resets statics before the server starts, so no earlier test's clients, singletons or
        // counters carry over into this one.
        freshProcess();
        phone = new PhoneServices();
        server = CloudServer.start();
        Phone.settings(server);
    }

    /** The app's statics as a new app process has them (Robolectric keeps one process for all the tests). */
    private void freshProcess() {
        Timer scan = ReflectionHelpers.getStaticField(ProfileScanning.class, "mLeScanTimer");
        // A Timer runs on its own thread, so a scan timer left by an earlier test is cancelled
        // here; nulling a field would not stop it.
        if (scan != null) scan.cancel();
        // Cleared before the array below is built, so ToastUtils.getInstanc(app) inside the array
        // makes a new instance bound to this test's app.
        ReflectionHelpers.setStaticField(ToastUtils.class, "mInstance", null);
        // The array holds triples of class, static field name and value; an entry missing a part
        // shifts every later triple and breaks the casts in the loop.
        Object[] fresh = {Utils.class, "mLastClickTime", 0L, BaseActivity.class, "mStartedCount", 0,
                NetWorkStateReceiver.class, "wifiNetWorkState", false, NetWorkStateReceiver.class, "dataNetWorkState", false,
                start_page.class, "upgradeFlag", false, customer_paper.class, "mlist", null, measure_result.class, "LimitCount", 0,
                XMLParserStandard.class, "json", null, ProfileScanning.class, "mContext", app,
                ProfileScanning.class, "mToastUtil", ToastUtils.getInstanc(app), ProfileScanning.class, "bindDeviceAddress", null,
                BluetoothLeService.class, "mBluetoothGatt", null, BluetoothLeService.class, "mConnectionState", 0,
                BluetoothLeService.class, "mServiceReceiver", null, BluetoothLeService.class, "remoteRSSI", 0,
                MagitorMonitorControl.class, "magitorMonitorControl", null, MagitorMonitorControl.class, "mMonitorStatus", 0,
                MagitorMonitorControl.class, "mMonitorIsWorking", false, EcgAlgorithm.class, "ecgAlgorithm", null,
                EcgAlgorithm.class, "isMgcMeasureInit", false, EcgAlgorithm.class, "markTags", 0, MgcMeasure.class, "sInstance", null,
                current_ecg.class, "startBtnStatus", false, current_ecg.class, "packetCount", 0, MQTTService.class, "mClient", null,
                ScreenManager.class, "mScreenManager", null};
        for (int i = 0; i < fresh.length; i += 3)
            ReflectionHelpers.setStaticField((Class<?>) fresh[i], (String) fresh[i + 1], fresh[i + 2]);
        ((byte[]) ReflectionHelpers.getStaticField(MagitorMonitorControl.class, "mStartCMD"))[2] = 30;
    }

    @After
    public void stopHost() {
        phone.stopAll();
        server.stop();
    }

    /** The phone reports its Wi-Fi connected or lost, as Android does on a connectivity change. */
    protected void wifi(boolean connected) {
        Phone.wifi(connected);
        idle();
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the phone's clock run on. */
    protected static void advance(long ms) {
        // Moves the looper clock ahead by ms and runs each task that falls due on the way; no wall
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the condition holds (server replies arrive on OkHttp threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, about 500 rounds of idle plus a 20 ms sleep, while the
        // OkHttp threads run for real.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Idling first lets posted replies run before the condition is checked.
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Waits for the app to start the given screen, and opens it as Android would. */
    protected <T extends Activity> T next(Class<T> screen) {
        // Opening with the started intent keeps any extras the app put in it.
        return open(screen, started(screen));
    }

    /** Waits for the app to start the given screen; the intent it started it with. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Intents for other screens, and those with no component, are taken off the queue and
            // lost, so a later started() cannot find them.
            while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())))
                intent = shadowOf(app).getNextStartedActivity();
            // A one-element array carries the intent out of the lambda, which can only capture
            // effectively final locals.
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    /** A user with an account on the server signs in with the password on login_page, which starts main_menu. */
    protected void signIn(String phone, String password) {
        server.addAccount(phone, password);
        login(phone, password);
    }

    /** Signs in on login_page (once more: a later start of the app); login_page starts main_menu. */
    protected void login(String phone, String password) {
        login_page login = open(login_page.class);
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_psw, password);
        tap(login, R.id.button_login);
        started(main_menu.class);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        idle();
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails at once on a wrong id instead of with a NullPointerException.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** A tap after the last one's guard time (Utils.isFastClick reads the wall clock, not the phone's) on an enabled button. */
    protected static void tap(Activity screen, int id) {
        waitFor("enabled button", () -> screen.findViewById(id).isEnabled());
        // Resetting the last click time lets the app's fast-click guard pass this click at once.
        ReflectionHelpers.setStaticField(Utils.class, "mLastClickTime", 0L);
        click(screen, id);
    }

    /** Waits until no OkHttp thread is held in a Looper: a callback that loops there never returns. */
    protected static void callbacksReturn() {
        // Looks through the stack of every live thread for one named OkHttp… that has Looper.loop
        // among its frames.
        waitFor("the callback threads to return", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread ->
                thread.getKey().getName().startsWith("OkHttp") && Arrays.stream(thread.getValue()).anyMatch(frame ->
                        frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop"))));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so if it already shows this text the wait ends at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void assertToast(String text) {
        // Checks without waiting, for toasts the app shows on the main thread during the action
        // itself.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
