package com.example.hp.xinmimagicmed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Activity.doctor_manger;
import com.example.hp.xinmimagicmed.Activity.health_center;
import com.example.hp.xinmimagicmed.Activity.health_diary;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.purchase_record;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.View.ChiefScatterChart;
import com.example.hp.xinmimagicmed.View.ChiefScatterView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health centre and purchase-record web screens, the health diary, and the doctor service cards. */
public class HealthTest extends AppTestBase {
    private static final String PHONE = "13800001111", PSW = "abc123";
    /**
     * The addresses the two web screens are expected to load and to set the session cookie for.
     */
    private static final String PORTAL = "http://mobile.health-portal.example", RECORDS = "http://portal.example";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Test
    public void healthCenterShowsPortalScansAndLogsInAgain() {
        signIn(PHONE, PSW);
        main_menu menu = open(main_menu.class);
        click(menu, R.id.button_health);
        health_center hc = next(health_center.class);
        WebView web = hc.findViewById(R.id.wv_health_center);
        String session = sp_manager.getSession(app);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        // The cookie set for the portal is the stored session text itself.
        assertEquals(session, CookieManager.getInstance().getCookie(PORTAL));
        // Plays the page reporting its title; the screen copies the title into its title bar once
        // the looper runs.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的健康");
        idle();
        assertEquals("我的健康", text(hc, R.id.tv_title));

        // the page's bridge: scan, and the code goes back to the page
        health_center bridge = (health_center) shadowOf(web).getJavascriptInterface("webkit");
        bridge.ScanAction();
        scan(hc, "HC\"42");
        // The code's quote is escaped before it goes into the JavaScript string, so the code HC"42
        // is passed on as "HC\"42".
        assertEquals("javascript:setScanCode(\"HC\\\"42\")", shadowOf(web).getLastLoadedUrl());

        // the portal lost the session: a silent login with the saved account, the new session, a reload
        bridge.SessionException();
        // The reload comes only after the silent login's reply, so it is awaited.
        waitFor("reload", () -> shadowOf(web).getReloadInvocations() == 1);
        String renewed = sp_manager.getSession(app);
        assertNotEquals(session, renewed);
        assertEquals(renewed, CookieManager.getInstance().getCookie(PORTAL));
        // The silent login stored the account's user id again under the login key.
        assertEquals(server.account(PHONE).getString("appuserId"), Utils.getStringSharedPreference(app, "user_userid_login"));

        // a part of the page from a site with no cookie gets the session; the portal keeps its own
        WebResourceRequest part = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://cdn.example/app.js"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The returned response is ignored; only the effect on the cookie is checked.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, part);
        assertEquals(renewed, CookieManager.getInstance().getCookie(PORTAL));
        // paying: without WeChat the page says so; after the payment only back returns to the portal's home
        shadowOf(app).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        assertToast("未检测到微信");
        String paid = PORTAL + "/pay?redirect_url=" + PORTAL + "/paid";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, paid);
        // A key other than back leaves the page as it is.
        hc.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(paid, shadowOf(web).getLastLoadedUrl());
        hc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());

        click(hc, R.id.image_back);
        // The back image closes the screen; a fresh instance then checks that the home image
        // closes it too.
        assertTrue(hc.isFinishing());
        health_center again = open(health_center.class);
        click(again, R.id.img_home);
        assertTrue(again.isFinishing());
    }

    @Test
    @Config(shadows = ResultTest.Surface.class)
    public void healthDiaryShowsWeeksFromCreationToToday() {
        // The account dates from ten days ago; two uploads fall on today and one on nine days ago.
        long now = System.currentTimeMillis(), created = now - 10 * DAY;
        signIn(PHONE, PSW);
        server.account(PHONE).put("createTime", String.valueOf(created));  // the account is ten days old
        // Logging in again hands the app the changed creation time along with the account.
        login(PHONE, PSW);
        String today = TimeUtils.getString(now, "yyyy-MM-dd");
        upload(today + " 08:00:00", 80, 60, "心悸", "咖啡因", "跑步");
        upload(today + " 09:00:00", 90, 30, "心悸，胸闷", "", "");
        upload(TimeUtils.getString(now - 9 * DAY, "yyyy-MM-dd") + " 08:00:00", 70, 60, "", "", "");

        health_diary diary = open(health_diary.class);
        BarChart times = diary.findViewById(R.id.bc_times);
        ScatterChart rates = diary.findViewById(R.id.sc_heartrate);
        TextView date = diary.findViewById(R.id.tv_date);
        // The current week is the seven days ending today, from now minus six days through now.
        String week = TimeUtils.getString(now - 6 * DAY, "MM月dd日") + "-" + TimeUtils.getString(now, "MM月dd日");
        assertEquals(week, date.getText().toString());
        // Days with no measurement hold -1, and today holds its two uploads; the counts come from
        // a server reply, so they are awaited.
        waitFor("this week's counts", () -> ys(times).equals(Arrays.asList(-1f, -1f, -1f, -1f, -1f, -1f, 2f)));
        // Each day's rate is averaged by measuring seconds: 7500 / 90 is 83.3, shown as 83.
        assertEquals(Arrays.asList(-1f, -1f, -1f, -1f, -1f, -1f, 83f), ys(rates));   // (80*60+90*30)/90
        // Labels are the day of the month, so index 6 shows today's.
        assertEquals(TimeUtils.getString(now, "d"), times.getXAxis().getFormattedLabel(6));
        ChiefScatterView chief = diary.findViewById(R.id.chief_view);
        // Each tag is listed once, grouped as symptoms, then diets, then activities across all
        // uploads; "心悸，胸闷" counts as two symptoms.
        assertEquals(Arrays.asList("心悸", "胸闷", "咖啡因", "跑步"), ReflectionHelpers.getField(chief, "tagList"));
        // Today's entry joins its tags with a "/" after each, in the reverse of the tag list's
        // order.
        assertEquals("跑步/咖啡因/心悸/胸闷/", ((List<?>) ReflectionHelpers.getField(chief, "yValue")).get(6));
        // Four tag rows need three line spaces between them, plus the top and bottom margins.
        assertEquals(chief.getTop_Margin() + chief.getBottom_Margin() + 3 * chief.getLine_Space(), chief.getLayoutParams().height);
        // the screen draws its charts and the complaint rows
        View screen = diary.getWindow().getDecorView();
        // Draws the whole window into a bitmap of its own size; no assertion follows, so drawing
        // must simply finish without an exception.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        // rows of a reply with no days, and of a complaint with no tag rows
        ArrayList<Integer> noDays = new ArrayList<>(), day = new ArrayList<>(Arrays.asList(9));
        ArrayList<String> none = new ArrayList<>(), complaint = new ArrayList<>(Arrays.asList("心悸/"));
        // An empty reply: no days, no complaints and no tags.
        chief.setData(noDays, none, none);
        screen.draw(canvas);
        // Day 9 with one complaint but an empty tag list.
        chief.setData(day, complaint, none);
        screen.draw(canvas);
        // the same rows drawn on a surface: before the surface exists, then on it
        ChiefScatterChart chart = new ChiefScatterChart(diary, null);
        int wide = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // Each round re-measures at exactly 400 px and lets 300 ms of looper time pass, so work
        // the chart posts can run.
        Runnable laidOut = () -> { chart.requestLayout(); chart.measure(wide, wide); advance(300); };
        chart.setData(day, complaint, new ArrayList<>(Arrays.asList("心悸")));
        laidOut.run();
        // The chart gets its bounds once, after its first data set has been measured.
        chart.layout(0, 0, 400, chart.getMeasuredHeight());
        chart.setData(noDays, none, none);
        laidOut.run();
        chart.setData(day, complaint, none);
        laidOut.run();

        // The diary is already on the newest week, so right does not move it.
        click(diary, R.id.button_right);
        assertToast("已经是最新记录！");
        // back: the first week starts at the creation time
        click(diary, R.id.button_left);
        // The first week runs from the creation time to seven days minus one second after it.
        assertEquals(TimeUtils.getString(created, "MM月dd日") + "-" + TimeUtils.getString(created + 7 * DAY - 1000, "MM月dd日"),
                date.getText().toString());
        // Creation is ten days back, so the first week covers days -10 to -3 and holds only the
        // upload from nine days ago: a 1 and no 2.
        waitFor("the first week's counts", () -> ys(times).size() == 8 && ys(times).contains(1f) && !ys(times).contains(2f));
        click(diary, R.id.button_left);
        // The first week is the earliest, so left stops there with a toast.
        assertToast("已到最早日期！");
        click(diary, R.id.button_right);
        assertEquals(week, date.getText().toString());
        // Back on the current week, which has seven days again.
        waitFor("this week again", () -> ys(times).size() == 7 && ys(times).contains(2f));
    }

    @Test
    public void serviceCardShowsItsServicesOrTheFailedScan() {
        // The good card expires in 30 days; the old one expired a day ago.
        long valid = System.currentTimeMillis() + 30 * DAY;
        // The counts after the community id fill the six service fields in order, as the loop
        // below checks.
        server.addServiceCard("CARD-OK", valid, "", 10, 2, 3, 4, 5, 6);
        server.addServiceCard("CARD-OLD", System.currentTimeMillis() - DAY, "", 10);
        signIn(PHONE, PSW);
        doctor_manger dm = open(doctor_manger.class);
        View failed = dm.findViewById(R.id.gp_scan_failed), bond = dm.findViewById(R.id.btn_bond);

        // Continue opens the scanner.
        click(dm, R.id.btn_continue);
        scan(dm, "CARD-OLD");
        waitFor("the failed scan", () -> failed.getVisibility() == View.VISIBLE);
        // A failed scan hides the tips and the bond button.
        assertEquals(View.INVISIBLE, dm.findViewById(R.id.gp_tips).getVisibility());
        assertEquals(View.INVISIBLE, bond.getVisibility());

        click(dm, R.id.btn_scan_again);
        scan(dm, "CARD-OK");
        waitFor("the card", () -> bond.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, failed.getVisibility());
        // The member info names the card's expiry as TimeUtils.getRealTime formats it.
        assertTrue(text(dm, R.id.tv_vip_info).contains(TimeUtils.getRealTime(0, valid)));
        int[] ids = {R.id.tv_advice_time, R.id.tv_health_mgmt_time, R.id.tv_tel_counsel_time,
                R.id.tv_outpatient_appointment_time, R.id.tv_surgery_appointment_time, R.id.heart_evalue_time};
        String[] counts = {"10", "2", "3", "4", "5", "6"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(counts[i], text(dm, ids[i]));
        assertEquals(View.VISIBLE, dm.findViewById(R.id.gp_user_notes).getVisibility());

        // A code the server does not know fails the same way as an expired card.
        click(dm, R.id.btn_scan_again);
        scan(dm, "NO-SUCH-CARD");
        waitFor("the failed scan again", () -> failed.getVisibility() == View.VISIBLE);

        // the card bonded, but the page left before the reply: the closed page shows no dialog
        click(dm, R.id.btn_scan_again);
        scan(dm, "CARD-OK");
        waitFor("the card again", () -> failed.getVisibility() == View.INVISIBLE);
        ((CheckBox) dm.findViewById(R.id.checkBox)).setChecked(true);
        String session = sp_manager.getSession(app);
        bond.performClick();
        // Finishes the screen right after the bond click, before the reply arrives.
        dm.finish();
        // A new session shows that the reply arrived and the silent login ran even though the page
        // was closed.
        waitFor("the silent login after the bond", () -> !session.equals(sp_manager.getSession(app)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void doctorBindingNeedsTheNotesAndOpensPurchaseRecords() {
        // This card carries the community id hospital-7, which the account takes on once it is
        // bound.
        server.addServiceCard("CARD-OK", System.currentTimeMillis() + 30 * DAY, "hospital-7", 10);
        signIn(PHONE, PSW);
        String session = sp_manager.getSession(app);
        doctor_manger dm = open(doctor_manger.class);
        assertEquals(View.VISIBLE, dm.findViewById(R.id.gp_tips).getVisibility());
        assertTrue(text(dm, R.id.tv_tip).startsWith("1.请确认您已购买心蜜设备"));
        click(dm, R.id.btn_continue);
        scan(dm, "CARD-OK");
        waitFor("the card", () -> dm.findViewById(R.id.btn_bond).getVisibility() == View.VISIBLE);

        click(dm, R.id.btn_bond);
        // Binding is refused locally until the user-notes box is ticked.
        assertToast("请阅读并同意用户须知！");
        ((CheckBox) dm.findViewById(R.id.checkBox)).setChecked(true);
        click(dm, R.id.btn_bond);
        waitFor("the bond dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server records the card code on the account.
        assertEquals("CARD-OK", server.account(PHONE).getString("relateCode"));
        // the silent login stored the account as it now is
        waitFor("the new account info", () -> "hospital-7".equals(Utils.getStringSharedPreference(app, "communityId")));
        // The session changed because the app logged in again after binding.
        assertNotEquals(session, sp_manager.getSession(app));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("医生绑定成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog starts purchase_record and closes the binding screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        started(purchase_record.class);
        assertTrue(dm.isFinishing());
    }

    @Test
    public void purchaseRecordShowsPageScansAndLogsInAgain() {
        signIn(PHONE, PSW);
        String session = sp_manager.getSession(app);
        purchase_record pr = open(purchase_record.class);
        WebView web = pr.findViewById(R.id.wv_purchase_records);
        assertEquals(RECORDS, shadowOf(web).getLastLoadedUrl());
        assertEquals(session, CookieManager.getInstance().getCookie(RECORDS));

        // The scan icon leads to the doctor binding screen, not to the scanner.
        click(pr, R.id.img_scan);
        started(doctor_manger.class);

        purchase_record bridge = (purchase_record) shadowOf(web).getJavascriptInterface("webkit");
        bridge.ScanAction();
        scan(pr, "PR-7");
        // A code with no quote passes through unchanged.
        assertEquals("javascript:setScanCode(\"PR-7\")", shadowOf(web).getLastLoadedUrl());

        // Both the new session and then the page's cookie are awaited, and the cookie must end up
        // equal to the new session.
        bridge.SessionException();
        waitFor("the new session", () -> !session.equals(sp_manager.getSession(app)));
        waitFor("the new cookie", () -> sp_manager.getSession(app).equals(CookieManager.getInstance().getCookie(RECORDS)));
    }

    // ---------------------------------------------------------------- helpers

    /** The scanner the screen started: the user types the code and confirms; the screen gets the result. */
    private void scan(Activity screen, String code) {
        // Takes the scanner intent the screen started, so the result can be delivered against that
        // same request.
        Intent request = started(CaptureActivity.class);
        CaptureActivity capture = open(CaptureActivity.class, request);
        // The scanner's content view is expected to hold the code field at child 1 and the confirm
        // button at child 2; a different layout breaks this helper.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(code);
        ((Button) root.getChildAt(2)).performClick();
        // Hands the scanner's result code and intent back to the waiting screen, as Android does
        // when the scanner finishes.
        shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    /** A measurement's info, uploaded as measure_result does. */
    private void upload(String start, int hr, int seconds, String symptom, String diet, String activity) {
        MesureInfoBean bean = new MesureInfoBean();
        bean.setMeasureStartTime(start);
        bean.setHrOverallAvg(String.valueOf(hr));
        bean.setMeasureSecondLength(String.valueOf(seconds));
        bean.setChiefComplaint_symptom(symptom);
        bean.setChiefComplaint_diet(diet);
        bean.setChiefComplaint_activity(activity);
        // Holds 0 while waiting, 1 for a reply containing "result":0, and 2 for any other reply; a
        // failure leaves it at 0.
        AtomicInteger done = new AtomicInteger();
        HttpMethod.getHttpInstance(app, null).PostMeasureInfo(bean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                done.set(response.body().string().contains("\"result\":0") ? 1 : 2);
            }
        });
        // Only 1 ends the wait, so a failed or refused upload times out after ten seconds.
        waitFor("the upload", () -> done.get() == 1);
    }

    /** The y values of a chart's entries. */
    private static List<Float> ys(View chart) {
        List<Float> ys = new ArrayList<>();
        ChartData<?> data = ReflectionHelpers.getField(chart, "mData");
        // No data yet gives an empty list, so waits that compare lists keep polling.
        if (data != null)
            for (Entry e : data.getDataSets().get(0).getEntries())
                ys.add(e.getY());
        return ys;
    }
}
