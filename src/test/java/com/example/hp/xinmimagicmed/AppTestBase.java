package com.example.hp.xinmimagicmed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;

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
import java.util.function.BooleanSupplier;

import server.CloudServer;
import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The phone: the app under Robolectric with the cloud server stand-in up on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected CloudServer server;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        server = CloudServer.start();
        Phone.settings(server);
        // a fresh app process: no button was tapped yet
        ReflectionHelpers.setStaticField(Utils.class, "mLastClickTime", 0L);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** The phone reports its network, as Android does on a connectivity change. */
    protected void networkUp() {
        Phone.networkUp();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the phone's clock run on. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the condition holds (server replies arrive on OkHttp threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    /** Waits for the app to start the given screen, and opens it as Android would. */
    protected <T extends Activity> T next(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Waits for the app to start the given screen; the intent it started it with. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()))
                intent = shadowOf(app).getNextStartedActivity();
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    /** A user with an account on the server signs in with the password on login_page, which starts main_menu. */
    protected void signIn(String phone, String password) {
        server.addAccount(phone, password);
        login_page login = open(login_page.class);
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_psw, password);
        click(login, R.id.button_login);
        started(main_menu.class);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        idle();
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
