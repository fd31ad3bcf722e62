/*
 * Exercises three jobs: the app-version check made on start_page, the firmware check that
 * downloads a newer image and later prompts once a device is ready, and the rebuilding of a
 * recording cut off by the app dying into files and a database row at the next login. Network
 * access is switched with wifi(), the server's advertised versions and files are set per case, and
 * launch advances past start_page's one-second delay on every call. Some of the state is static,
 * such as start_page.upgradeFlag and the recorder singletons, which interruptedRecording clears by
 * reflection.
 */
package com.example.hp.xinmimagicmed;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Activity.login_page;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.start_page;
import com.example.hp.xinmimagicmed.Bean.ECGBlock;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.mgcmonitor.EcgAlgorithm;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.magicmed.mgclib.MgcMeasure;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import device.MagitorCell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app-update check, the firmware check and its prompt, the recovery of an interrupted recording. */
public class UpdateTest extends AppTestBase {
    /**
     * PHONE names the folder under CR_PATH that recordings go to; PWD is used to sign in for the
     * firmware test.
     */
    private static final String PHONE = "13700000012", PWD = "abc12345";

    /**
     * Opening with a MAIN intent and then advancing 1000 ms lets start_page's delay run out, after
     * which it either shows a dialog or starts its next screen.
     */
    private start_page launch() {
        start_page start = open(start_page.class, new Intent(Intent.ACTION_MAIN).setClass(app, start_page.class));
        advance(1000);
        return start;
    }

    @Test
    public void newerAppVersionOffersTheUpdateOthersGoOn() {
        server.setAppVersion("1.1", server.url() + "/app-1.1.apk");
        // With no network the check is skipped: no dialog, and the guide opens as on a first run.
        launch();                                                  // no network: no check, straight on
        next(guide_page.class);
        assertNull(ShadowDialog.getLatestDialog());

        wifi(true);
        start_page start = launch();
        // The check does not finish synchronously, so the test waits for the dialog instead of
        // asserting at once.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新心蜜", shadowOf(update).getTitle().toString());
        assertEquals("升级到最新版本", shadowOf(update).getMessage().toString());
        assertFalse(start.isFinishing());
        // While the offer is shown, start_page neither finishes nor starts another screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        wifi(false);                                               // the Wi-Fi is lost: no check again
        launch();
        next(guide_page.class);
        wifi(true);
        // Both 1.0 and 1.0.0 must count as not newer than the installed version.
        for (String same : new String[]{"1.0", "1.0.0"}) {            // the same version: on to the guide
            server.setAppVersion(same, server.url() + "/app-" + same + ".apk");
            launch();
            next(guide_page.class);
        }
        Utils.setBooleanSharedPreference(app, "app_first_start", true);  // the guide was seen
        // A failed check still lets start-up continue, here to login_page because the guide flag
        // is set.
        server.stop();                                              // the version server cannot be reached
        launch();
        next(login_page.class);
    }

    @Test
    public void newerFirmwareIsFetchedAndOfferedWhenTheDeviceIsReady() throws Exception {
        // The image is 15 bytes of text; its length is what the download wait compares against.
        byte[] image = "01 0A 02 03 04\n".getBytes();
        // A null file makes the server answer 404 for the image while still advertising 2.0.4.
        server.setFirmware("2.0.4", null);                          // offered, but its file answers 404
        Utils.setStringSharedPreference(app, "firmware_version", "2.0.3");   // read from the device earlier
        launch();
        File file = new File(appConfigure.CR_PATH, "2.0.4.cyacd");
        waitFor("firmware asked", () -> start_page.upgradeFlag);
        // Once the flag shows the check ran, a second's wait gives the failed download time to
        // finish; no file may be left behind.
        Thread.sleep(1000);
        assertFalse(file.exists());
        server.setFirmware("2.0.4", image);
        launch();
        // The file is written over time, so the wait is on its full length before its bytes are
        // compared.
        waitFor("firmware download", () -> file.length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // upgradeFlag is static and stays set after start_page has gone.
        assertTrue(start_page.upgradeFlag);

        signIn(PHONE, PWD);
        open(main_menu.class);
        // The task list reports main_menu on top before the device appears, since the test expects
        // the prompt over that screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, main_menu.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        phone.run();
        // The cell reports 2.0.3, older than the 2.0.4 image now on disk, so its readiness must
        // raise the upgrade prompt.
        MagitorCell cell = new MagitorCell("C0:11:22:33:44:12");
        cell.setFirmware("2.0.3");
        cell.powerOn();
        advance(500);
        assertTrue(MagitorMonitorControl.getInstance(app).isMonitorReady());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("固件升级提示：", shadowOf(prompt).getTitle().toString());
        assertEquals("发现新版本", shadowOf(prompt).getMessage().toString());
    }

    /** A recording as the measuring screen makes it, for the given seconds of a 75 bpm ECG; then the app dies. */
    private String interruptedRecording(int seconds) {
        EcgAlgorithm recorder = EcgAlgorithm.getInstance(app);
        recorder.ecgAlgorithmInit();
        // 250 samples a second in blocks of 50, numbered by seqID: 30 s gives 7500 samples in 150
        // blocks, 70 s gives 17500 in 350.
        for (int n = 0; n < seconds * 250; n += 50) {
            int[] ecg = new int[50];
            for (int i = 0; i < 50; i++) {
                // A period of 200 samples is 0.8 s, that is 75 beats a minute; d runs from -0.4 to
                // 0.396 s around the peak.
                double d = ((n + i) % 200 - 100) / 250.0;           // seconds from the R peak
                // A narrow peak of height 97 at d = 0 plus a wider bump of height 24 at d = 0.25
                // s, rounded to whole samples.
                ecg[i] = (int) Math.round(97 * Math.exp(-d * d / 0.0002) + 24 * Math.exp(-(d - 0.25) * (d - 0.25) / 0.0032));
            }
            ECGBlock block = new ECGBlock();
            block.setSeqID(n / 50);
            block.setECG(ecg);
            recorder.pushDataToAglorithm(block);
        }
        // Triples of class, static field and value: clearing the singletons and the init flag ends
        // the recording without its normal finish, so measureStartTime stays saved.
        Object[] died = {EcgAlgorithm.class, "ecgAlgorithm", null, EcgAlgorithm.class, "isMgcMeasureInit", false, MgcMeasure.class, "sInstance", null};
        for (int i = 0; i < died.length; i += 3)
            ReflectionHelpers.setStaticField((Class<?>) died[i], (String) died[i + 1], died[i + 2]);
        // The saved start time is also the file name of the recording.
        return Utils.getStringSharedPreference(app, "measureStartTime");
    }

    @Test
    public void interruptedRecordingBecomesARecordAtLogin() throws Exception {
        // The saved login phone picks the folder the recovered record is written to.
        sp_manager.saveLoginPhone(app, PHONE);
        String shortRun = interruptedRecording(30);
        open(login_page.class);
        waitFor("pref cleared", () -> Utils.getStringSharedPreference(app, "measureStartTime").isEmpty());
        // A 30-second recording is dropped: the preference is cleared but no record is written.
        assertFalse(new File(appConfigure.CR_PATH + "/" + PHONE + "/" + shortRun + ".xml").exists());

        String start = interruptedRecording(70);
        String base = appConfigure.CR_PATH + "/" + PHONE + "/" + start;
        assertFalse(new File(base + ".xml").exists());
        open(login_page.class);
        waitFor("pref cleared", () -> Utils.getStringSharedPreference(app, "measureStartTime").isEmpty());
        // The header names one signal at 250 Hz with 17500 samples, 70 × 250, stored in the .dat
        // file beside it.
        assertEquals(start + " 1  250 17500\n" + start + ".dat 16 81.239998 16 0 0 0 0 ECG_II\n",
                new String(Files.readAllBytes(new File(base + ".hea").toPath())));
        String xml = new String(Files.readAllBytes(new File(base + ".xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("MAGICMED") && xml.contains("MagitorCare_B0"));
        List<ECGData> rows = new ECGSQLiteOperate(app).selectById(PHONE);
        // Exactly one row, dated by the start time, pointing at the path without extension and
        // lasting 70 seconds.
        assertEquals(1, rows.size());
        assertEquals(start, rows.get(0).getECGDATA_date());
        assertEquals(base, rows.get(0).getECGDATA_address());
        assertEquals(70, rows.get(0).getECGDATA_time());
    }
}
