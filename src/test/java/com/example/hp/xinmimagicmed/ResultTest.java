/*
 * Robolectric tests of measure_result on records that the app's own EcgAlgorithm produces from a
 * synthetic ECG built in record. The Surface shadow gives every SurfaceView a holder whose canvas
 * keeps the last posted frame, so frame and dot can read what the heart-rate views drew. The tests
 * open a record, drive the seek bar, drags, event buttons and dialogs, then compare the static
 * waveform window, the row in the local table, and the test server's measure info, files and
 * account. uploaded must run before anything that needs the server id, because the measure info
 * goes up automatically after the screen opens.
 */
package com.example.hp.xinmimagicmed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.purchase_service;
import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.Bean.ECGBlock;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.FileUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.mgcmonitor.EcgAlgorithm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * measure_result on records made by the app's recording pipeline (EcgAlgorithm and the engine)
 * from a synthetic ECG: the record's views and browsing, its events, the automatic upload of the measure
 * info, the chief complaint and the cloud report, the doctor report, and the refusals.
 */
@Config(shadows = ResultTest.Surface.class)
public class ResultTest extends AppTestBase {
    /**
     * REPORT is the base URL that every report intent is expected to carry, with the server's
     * ecgDataId appended.
     */
    private static final String PHONE = "13800000008", PSW = "abc123", REPORT = "http://mobile.vendor.example/#/report/";
    /**
     * Samples of the last synthetic record, 250 per second; assertWindow compares measure_result's
     * window against slices of it.
     */
    private short[] mEcg;

    /** The phone's surfaces: a SurfaceView's holder hands out a canvas of the view's size and keeps the frame posted last. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @RealObject private SurfaceView mView;
        /**
         * The canvas handed to unlockCanvasAndPost most recently; frame reads it through its
         * shadow to see what was drawn.
         */
        private Canvas mFrame;
        private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override public Canvas lockCanvas() { return lockCanvas(null); }
            @Override public Canvas lockCanvas(Rect dirty) {
                // Until the view has been laid out its width is 0 and no canvas is returned; after
                // that each lock gets a fresh bitmap of the view's size.
                return mView.getWidth() == 0 ? null
                        : new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888));
            }
            // Only the last posted canvas is kept, so frame sees the most recent drawing.
            @Override public void unlockCanvasAndPost(Canvas canvas) { mFrame = canvas; }
        };
        @Implementation protected SurfaceHolder getHolder() { return mHolder; }
    }

    /** A measurement through EcgAlgorithm as the device's packets drive it; bpm[s] is the rate of the beats in second s. */
    private ECGData record(int... bpm) {
        // The algorithm is a shared instance, so it is initialised again for each record before
        // any block is pushed.
        EcgAlgorithm alg = EcgAlgorithm.getInstance(app);
        alg.ecgAlgorithmInit();
        alg.ecgMeasureXmlInit();
        // 250 samples per second: 70 seconds give 17500 samples, the seek bar's maximum in the
        // browsing test.
        mEcg = new short[bpm.length * 250];
        // Beats start half a second in, and each gap is 15000 / bpm samples for the second the
        // beat falls in: 75 bpm gives 200 samples (0.8 s), 120 gives 125, and 20 gives 750, a 3 s
        // pause.
        for (int t = 125; t < mEcg.length; t += 15000 / bpm[t / 250])
            for (int d = 0; d < 12 && t + d < mEcg.length; d++)
                mEcg[t + d] = (short) (100 * (6 - Math.abs(6 - d)) / 6);
        // Fed in 50-sample blocks with rising sequence ids; the length is a multiple of 250, so no
        // sample is left over.
        for (int p = 0; p < mEcg.length / 50; p++) {
            ECGBlock b = new ECGBlock();
            int[] block = new int[50];
            for (int i = 0; i < 50; i++) block[i] = mEcg[p * 50 + i];
            b.setSeqID(p);
            b.setECG(block);
            alg.pushDataToAglorithm(b);
        }
        // Saving must succeed; the record is then read from EcgAlgorithm's static ecgdata.
        assertTrue(alg.ecgMeasureXmlSave());
        return EcgAlgorithm.ecgdata;
    }

    private static int[] rates(int bpm) {
        // 70 seconds at a constant rate, which callers may alter second by second before
        // recording.
        int[] r = new int[70];
        Arrays.fill(r, bpm);
        return r;
    }

    /** The record opened as current_ecg and the history open it; its data is drawn 100 ms after resume. */
    private measure_result show(ECGData data) {
        measure_result screen = open(measure_result.class, new Intent(app, measure_result.class).putExtra("ecgdata", data));
        // 200 ms covers the 100 ms delay before the record's data is drawn.
        advance(200);
        return screen;
    }

    private ECGData row(ECGData d) {
        // selectById returns the rows for this id, and the date picks out this record; null comes
        // back when no row matches.
        for (ECGData e : new ECGSQLiteOperate(app).selectById(d.getECGDATA_id()))
            if (e.getECGDATA_date().equals(d.getECGDATA_date())) return e;
        return null;
    }

    /** The server's ecgDataId, once the automatic upload stored it. */
    private String uploaded(ECGData d) {
        // filepost 1 marks the measure info as uploaded; the row's unicode is then the server's
        // id.
        waitFor("measure info uploaded", () -> row(d).getECGDATA_filepost() == 1);
        return row(d).getEcgDataUnicode();
    }

    /** A related service card with the consults; a community other than null becomes the account's. */
    private void credits(String community, int consults) {
        // The account is edited directly on the server's JSON; the card expires in 30 days.
        JSONObject a = server.account(PHONE);
        server.addServiceCard("CARD", System.currentTimeMillis() + 30 * 86400000L, community, consults);
        a.put("relateCode", "CARD");
        a.put("leftTimes", consults);
        if (community != null) {
            a.put("communityId", community);
            // Only a community other than null is stored, both on the account and in the local
            // preference.
            Utils.setStringSharedPreference(app, "communityId", community);   // as login_page stores it
        }
    }

    /** The waveform shows the record's samples from the given one. */
    private void assertWindow(int from) {
        // The expected window is cut at the record's end, so a window that starts late may be
        // shorter than LimitCount.
        assertArrayEquals(Arrays.copyOfRange(mEcg, from, Math.min(mEcg.length, from + measure_result.LimitCount)), measure_result.ECGdata);
    }

    private static ShadowLegacyCanvas frame(measure_result screen, int id) {
        // The view's Surface shadow gives the last frame, and its canvas shadow records the drawn
        // circles and paths.
        return Shadow.extract(((Surface) Shadow.extract(screen.findViewById(id))).mFrame);
    }

    /** The heart-rate point the dot is drawn at. */
    private static int dot(measure_result screen) {
        float x = frame(screen, R.id.hr_heartpoint).getDrawnCircle(0).centerX;
        // Maps the circle's x onto the curve's points: with 7 points, x at 4/6 of the width gives
        // point 4.
        return Math.round(x * (measure_result.rawHRdata.length - 1) / screen.findViewById(R.id.hr_heartpoint).getWidth());
    }

    private static void drag(View view, int from, int to) {
        // DOWN, MOVE and UP share one timestamp and a y of 10, and only x differs; idle then runs
        // whatever the drag posted.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 10, 0));
        idle();
    }

    @Test
    public void recordShowsItsStatisticsAndIsBrowsed() {
        signIn(PHONE, PSW);
        ECGData data = record(rates(75));
        measure_result screen = show(data);

        assertEquals("正常", text(screen, R.id.iv_healthword));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_abnormallist).getVisibility());
        int[] stats = {R.id.tv_zdxl, R.id.tv_zxxl, R.id.tv_pjxl, R.id.tv_yhbj, R.id.tv_fcfh, R.id.tv_fczccx,
                R.id.tv_tbcs, R.id.tv_tbfw, R.id.tv_sxxdgs, R.id.tv_ssxxdgs, R.id.tv_sxzb, R.id.tv_ssxzb};
        String[] shown = new String[stats.length];
        for (int i = 0; i < stats.length; i++) shown[i] = text(screen, stats[i]);
        // A steady 75 bpm gives 75 for the highest, lowest and average rate and zeros or the
        // lowest rating for every other statistic.
        assertArrayEquals(new String[]{"75", "75", "75", "0", "0%", "0s", "0", "0s~0s", "0", "0", "极少", "极少"}, shown);
        // the heart-rate curve (a point per 10 s), its dot and value; the waveform from the start
        assertArrayEquals(new int[]{75, 75, 75, 75, 75, 75, 75}, measure_result.rawHRdata);
        assertEquals("75", text(screen, R.id.heart_rate));
        assertEquals(0, dot(screen));
        // 70 s times 250 samples gives the maximum of 17500.
        assertEquals(17500, measure_result.mSeekBar.getMax());
        assertTrue(measure_result.LimitCount > 250 && measure_result.LimitCount < 2500);
        assertWindow(0);
        long start = TimeUtils.dateToStamp(TimeUtils.getNormalDate(data.getECGDATA_date()));
        assertEquals(TimeUtils.getRealTime(0, start), text(screen, R.id.text_realtime));

        // the seek bar holds the window's right edge and moves the dot and the time
        measure_result.mSeekBar.setProgress(10000);
        idle();
        assertWindow(10000 - measure_result.LimitCount);
        assertEquals(4, dot(screen));
        assertEquals(TimeUtils.getRealTime(40 * 1000, start), text(screen, R.id.text_realtime));
        // dragging the waveform to the left goes on 10 samples per grid square, the curve to the right 100
        float grid = ((MapBackgroundView) screen.findViewById(R.id.mapmin)).getMapSpace();
        // Dragging 100 px left moves on 100 / grid squares at 10 samples each, 1000 / grid
        // samples, within one sample of rounding.
        drag(screen.findViewById(R.id.historyView), 200, 100);
        int progress = measure_result.mSeekBar.getProgress();
        assertEquals(10000 + 1000 / grid, progress, 1);
        assertWindow(progress - measure_result.LimitCount);
        // Dragging the curve 200 px right moves 200 / grid squares at 100 samples each, 20000 /
        // grid samples, and is expected to move the dot to point 5.
        drag(screen.findViewById(R.id.hr_heartpoint), 100, 300);
        assertEquals(progress + 20000 / grid, measure_result.mSeekBar.getProgress(), 1);
        assertEquals(5, dot(screen));
    }

    @Test
    public void rhythmEventsAreListedAndShown() {
        signIn(PHONE, PSW);
        int[] bpm = rates(75);
        // At 120 bpm the beat gap drops to 125 samples for seconds 30 to 49.
        Arrays.fill(bpm, 30, 50, 120);   // tachycardia from 30 s to 50 s
        // A beat that falls in second 61 waits 750 samples, 3 s, before the next one.
        bpm[61] = 20;                    // a 3 s pause in the last 10 s
        measure_result screen = show(record(bpm));

        assertEquals("异常", text(screen, R.id.iv_healthword));
        assertEquals("出现以下异常，请精心呵护，及时就医！", text(screen, R.id.normaltext));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_abnormallist).getVisibility());
        ViewGroup events = screen.findViewById(R.id.rg_abnomaltag);
        RadioButton tachy = null, pause = null;
        for (int i = 0; i < events.getChildCount(); i++) {
            RadioButton b = (RadioButton) events.getChildAt(i);
            if (b.getText().toString().equals("心动过速")) tachy = b;
            if (b.getText().toString().equals("停搏")) pause = b;
        }
        // checking an event marks it on the curve and shows the waveform from its start
        tachy.performClick();
        idle();
        assertTrue(frame(screen, R.id.hr_heartmark).hasDrawnPath());
        // Checking an event sets the progress to its start plus LimitCount, so the window begins
        // at 30 s, sample 7500.
        assertEquals(30 * 250 + measure_result.LimitCount, measure_result.mSeekBar.getProgress());
        assertWindow(30 * 250);
        // 30 s lies in curve point 3 (10 s per point), whose rate must be above 100 and shown as
        // the heart rate.
        assertEquals(3, dot(screen));
        assertTrue(measure_result.rawHRdata[3] > 100);
        assertEquals(String.valueOf(measure_result.rawHRdata[3]), text(screen, R.id.heart_rate));
        // an event in the last heart-rate point
        pause.performClick();
        idle();
        // The pause starts at 61 s, sample 15250, which lies in point 6, the curve's last.
        assertEquals(61 * 250 + measure_result.LimitCount, measure_result.mSeekBar.getProgress());
        assertWindow(61 * 250);
        assertEquals(6, dot(screen));
    }

    @Test
    public void measureInfoIsUploadedOnOpeningWithARenewedSession() {
        signIn(PHONE, PSW);
        ECGData data = record(rates(75));
        String session = sp_manager.getSession(app);
        // The session is expired before opening, so the automatic upload is refused once and must
        // sign in again to succeed.
        server.expireSession(session);
        show(data);

        JSONObject info = server.measureInfo(uploaded(data));
        assertEquals(TimeUtils.dateToStamp(TimeUtils.getNormalDate(data.getECGDATA_date())), info.getLongValue("measureStartTime"));
        // 70 s of samples, sent as a string, together with the 75 average rate and task status 1.
        assertEquals("70", info.getString("measureSecondLength"));
        assertEquals("75", info.getString("hrOverallAvg"));
        assertEquals(1, info.getIntValue("taskStatus"));
        // The stored session is expected to have changed after the renewal.
        assertNotEquals(session, sp_manager.getSession(app));
    }

    @Test
    public void chiefComplaintGoesUpWithTheCloudReport() throws Exception {
        signIn(PHONE, PSW);
        ECGData data = record(rates(75));
        measure_result screen = show(data);
        String id = uploaded(data);

        // 心悸, 咖啡因, 跑步 and a text
        click(screen, R.id.tv_chiefdisplay);
        Dialog mark = ShadowDialog.getLatestDialog();
        // The first symptom, the first diet box and the second activity box, saved as bits 0, 15
        // and 18 of the mark: 1 + 32768 + 262144.
        for (int[] box : new int[][]{{R.id.gl_symptom, 0}, {R.id.gl_diet, 0}, {R.id.gl_activity, 1}})
            ((CheckBox) ((ViewGroup) mark.findViewById(box[0])).getChildAt(box[1])).setChecked(true);
        ((TextView) mark.findViewById(R.id.et_other)).setText("饭后");
        mark.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(1 | 1 << 15 | 1 << 18, row(data).getECGDATA_mark());
        assertEquals("饭后", row(data).getECGDATA_cheifother());

        // the session has expired: the upload is refused and its progress closes; signed in again, it goes up
        server.expireSession(sp_manager.getSession(app));
        click(screen, R.id.tv_cloureport);
        waitForToast("登录已过期，请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login(PHONE, PSW);

        // the files go up with their progress, then the report opens
        click(screen, R.id.tv_cloureport);
        // The progress dialog shown by the second request, read before idle lets the upload
        // finish.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowProgressDialog shown = Shadow.extract(progress);
        assertEquals("正在上传文件：", shown.getTitle().toString());
        Intent report = started(report_acquire.class);
        assertEquals(REPORT + id, report.getStringExtra("urlhtml5"));
        idle();
        // Once idle has let the upload finish, the dialog has closed and its last message is a
        // percentage from 0 to 100.
        assertFalse(progress.isShowing());
        assertTrue(shown.getMessage().toString(), shown.getMessage().toString().matches("文件已上传 (\\d|\\d\\d|100)%"));
        // Files up: the row's filepost becomes 2, the server's task status 2, and the chief
        // complaint label switches to viewing.
        assertEquals(2, row(data).getECGDATA_filepost());
        assertEquals(2, server.measureInfo(id).getIntValue("taskStatus"));
        assertEquals("查看主诉", text(screen, R.id.tv_chiefdisplay));
        Map<String, byte[]> files = server.files(id);
        // Each of the four files on the server must match the local file byte for byte.
        for (String ext : new String[]{"hea", "dat", "xml", "qrs"})
            assertArrayEquals(Files.readAllBytes(new File(data.getECGDATA_address() + "." + ext).toPath()), files.get("ecg." + ext));
        String xml = new String(files.get("ecg.xml"), "UTF-8");
        // The uploaded XML carries the chosen boxes and the typed text.
        assertTrue(xml, xml.contains("<Symptom>心悸</Symptom>") && xml.contains("<Diet>咖啡因</Diet>")
                && xml.contains("<Activity>跑步</Activity>") && xml.contains("<Other>饭后</Other>"));
        report_acquire page = open(report_acquire.class, report);
        assertEquals(REPORT + id, shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
        // asked again, the report opens at once
        click(screen, R.id.tv_cloureport);
        assertEquals(REPORT + id, started(report_acquire.class).getStringExtra("urlhtml5"));
    }

    @Test
    public void doctorIsAskedWithTheFilesAndTheReportOpensOnceDiagnosed() {
        signIn(PHONE, PSW);
        // Two consults with the constant community; main_menu-style counting should put 2 into
        // bond_doc before the doctor is asked.
        credits(measure_result.COMMUNITY_ID_YOUZAN, 2);
        ECGData data = record(rates(75));
        measure_result screen = show(data);
        String id = uploaded(data);
        waitFor("consults counted", () -> Utils.getIntSharedPreference(app, "bond_doc") == 2);

        // Asking the doctor uploads the files, sets task status 4, marks the row diagdoc 1 and
        // uses one consult on the server and locally.
        click(screen, R.id.tv_docreport);
        waitFor("doctor asked", () -> row(data).getECGDATA_diagdoc() == 1);
        idle();
        assertEquals("等待医生服务", text(screen, R.id.tv_docreport));
        assertEquals(2, row(data).getECGDATA_filepost());
        assertEquals(4, server.measureInfo(id).getIntValue("taskStatus"));
        assertEquals(1, server.account(PHONE).getIntValue("leftTimes"));
        assertEquals(1, Utils.getIntSharedPreference(app, "bond_doc"));

        // Before a diagnosis exists, asking again only shows the wait toast; after diagnose the
        // report opens and the row moves to diagdoc 2.
        click(screen, R.id.tv_docreport);
        waitForToast("还未诊断,请稍后查询");
        assertTrue(server.diagnose(id, "窦性心律，未见异常"));
        click(screen, R.id.tv_docreport);
        assertEquals(REPORT + id, started(report_acquire.class).getStringExtra("urlhtml5"));
        assertEquals(2, row(data).getECGDATA_diagdoc());
        // A diagnosed record opens the report on every further click.
        click(screen, R.id.tv_docreport);
        assertEquals(REPORT + id, started(report_acquire.class).getStringExtra("urlhtml5"));
    }

    @Test
    public void makersCommunityAsksTheDoctorOnceTheFilesAreUp() {
        signIn(PHONE, PSW);
        // One consult with no community: the first click only uploads the files, and the second
        // asks the doctor.
        credits(null, 1);
        ECGData data = record(rates(75));
        measure_result screen = show(data);
        String id = uploaded(data);

        click(screen, R.id.tv_docreport);
        waitFor("files up", () -> row(data).getECGDATA_filepost() == 2);
        assertEquals(0, row(data).getECGDATA_diagdoc());
        assertEquals(2, server.measureInfo(id).getIntValue("taskStatus"));
        // The second click moves diagdoc to 1 and task status to 4 and uses the only consult.
        click(screen, R.id.tv_docreport);
        waitForToast("请等待医生诊断后，查看医生报告。。。");
        assertEquals(1, row(data).getECGDATA_diagdoc());
        assertEquals(4, server.measureInfo(id).getIntValue("taskStatus"));
        assertEquals(0, server.account(PHONE).getIntValue("leftTimes"));
    }

    @Test
    public void refusals() throws Exception {
        signIn(PHONE, PSW);
        // a record whose files are gone
        ECGData gone = record(rates(75));
        // With its files deleted, creating the screen must show the missing-file toast and finish
        // at once.
        FileUtil.deleteFile(gone.getECGDATA_address());
        ActivityController<measure_result> c = Robolectric.buildActivity(measure_result.class,
                new Intent(app, measure_result.class).putExtra("ecgdata", gone)).create();
        assertToast("文件不存在，请删除记录！");
        assertTrue(c.get().isFinishing());
        c.destroy();

        // no consults left: the purchase is offered (at the link main_menu stored)
        Utils.setStringSharedPreference(app, "purchase_link", server.url() + "/EcgCloud/purchase");
        advance(1100);
        ECGData data = record(rates(75));
        measure_result screen = show(data);
        uploaded(data);
        // The consult check runs asynchronously; the field reaching 4 is the state in which the
        // click offers a purchase.
        waitFor("consult check", () -> (int) ReflectionHelpers.getField(screen, "isCanConsult") == 4);
        click(screen, R.id.tv_docreport);
        android.support.v7.app.AlertDialog buy = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("积分不足，请充值", ((TextView) buy.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts purchase_service at the stored link, and the record is not
        // sent to a doctor.
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.url() + "/EcgCloud/purchase", started(purchase_service.class).getStringExtra("urlhtml5"));
        assertEquals(0, row(data).getECGDATA_diagdoc());

        // the sign dates
        long day = 86400000L;
        // A sign start date tomorrow (one day of milliseconds ahead) refuses the doctor report;
        // the start is cleared before the end date is tested.
        sp_manager.saveUserSignStartDate(app, TimeUtils.getString(System.currentTimeMillis() + day, "yyyy-MM-dd"));
        click(screen, R.id.tv_docreport);
        assertToast("签约日期还未到，不能获取医生报告！");
        sp_manager.saveUserSignStartDate(app, "");
        // An end date yesterday refuses the report with the expired toast.
        sp_manager.saveUserSignEndDate(app, TimeUtils.getString(System.currentTimeMillis() - day, "yyyy-MM-dd"));
        click(screen, R.id.tv_docreport);
        assertToast("签约已到期，不能获取医生报告！");

        // its XML cut short, the record is refused too
        Files.write(new File(data.getECGDATA_address() + ".xml").toPath(), "<MAGICMED><XMLInfo>".getBytes());
        c = Robolectric.buildActivity(measure_result.class, new Intent(app, measure_result.class).putExtra("ecgdata", data)).create();
        assertTrue(c.get().isFinishing());
    }
}
