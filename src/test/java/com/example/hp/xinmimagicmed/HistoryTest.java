/*
 * Drives the ECG history list (ecghistory_list) and the service list (service_details) as a
 * signed-in user would. Each test first signs in, then seeds the local table with record() and,
 * where needed, the server with upload(). upload() chains two requests through reply(), which
 * waits until the callback has stored a body. history() opens a fresh list from main_menu, so the
 * list reads the table again. Checks read texts through row() and rows(), which scroll each holder
 * into view, then compare the table through dates(), the files on disk and the server's
 * taskStatus.
 */
package com.example.hp.xinmimagicmed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.ecghistory_list;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.Activity.service_details;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The history list and the service list, over records in tb_ecgdata and on the server stand-in. */
public class HistoryTest extends AppTestBase {
    /**
     * The account every test signs in as; one record is written under a different number so the
     * list can be shown to hide rows of other phones.
     */
    static final String PHONE = "13900000009";
    /**
     * The suffixes of a record's files: record() writes one file per suffix, and the delete test
     * checks that each is gone.
     */
    static final String[] EXT = {".dat", ".ann", ".hea", ".qrs", ".xml"};

    /** A record of the phone in tb_ecgdata, written as the app writes it; with its files (placeholders) if asked. */
    static ECGData record(Context app, String phone, String date, int filepost, int diagdoc, String unicode, boolean files) throws IOException {
        ECGData d = new ECGData();
        d.setECGDATA_id(phone);
        d.setECGDATA_date(date);
        d.setECGDATA_filepost(filepost);
        d.setECGDATA_diagdoc(diagdoc);
        d.setEcgDataUnicode(unicode);
        // The address is CR_PATH/phone/date without a suffix, so each file of the record is the
        // address plus one entry of EXT.
        d.setECGDATA_address(appConfigure.CR_PATH + File.separator + phone + File.separator + date);
        // The row is inserted whether or not files are written; with files false the row points at
        // files that do not exist, which the list test uses to reach the "file deleted" path.
        new ECGSQLiteOperate(app).insertEcgData(d);
        if (files) {
            // The phone/date directory must exist before Files.write; each file holds only the
            // bytes of its own suffix.
            new File(d.getECGDATA_address()).getParentFile().mkdirs();
            for (String ext : EXT)
                Files.write(new File(d.getECGDATA_address() + ext).toPath(), ext.getBytes());
        }
        return d;
    }

    /** The app's reply to one of its requests (HttpMethod with a callback), once it arrived. */
    static JSONObject reply(Consumer<Callback> request) {
        // The callback runs on the HTTP client's thread, so the body is handed over through an
        // atomic reference; a failure stores an empty object so the wait still ends and the caller
        // finds no keys.
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new Callback() {
            @Override public void onFailure(Call call, IOException e) { body.set("{}"); }
            @Override public void onResponse(Call call, Response response) throws IOException { body.set(response.body().string()); }
        });
        waitFor("server reply", () -> body.get() != null);
        return JSON.parseObject(body.get());
    }

    /** The app uploads a record as measure_result does: its measure info, then (flag 1 cloud, 0 doctor; -1 none) its files. */
    static String upload(Context app, ECGData d, int flag) {
        MesureInfoBean bean = new MesureInfoBean();
        // The record's dash-separated date is turned into the server's start-time form; the
        // server's reply carries the new measure id under "data".
        bean.setMeasureStartTime(TimeUtils.getNormalDate(d.getECGDATA_date()));
        String id = reply(cb -> HttpMethod.getHttpInstance(app, null).PostMeasureInfo(bean, cb)).getString("data");
        // A negative flag skips the file upload and leaves a server entry with measure info only,
        // which the server-history test expects to show as not uploaded.
        if (flag >= 0)
            assertEquals(0, (int) reply(cb -> HttpMethod.getHttpInstance(app, null)
                    .PostECGFile(id, flag, d.getECGDATA_address(), cb, (p, l) -> { })).getInteger("result"));
        // The measure id is returned so the test can store it as the record's unicode or look it
        // up on the server.
        return id;
    }

    private ecghistory_list history() {
        // Each call goes through main_menu's history button and returns the list that was started,
        // so records written before the call are shown.
        main_menu menu = open(main_menu.class);
        click(menu, R.id.button_history);
        return next(ecghistory_list.class);
    }

    /** The row at the position, scrolled into view. */
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Scrolling and then advancing 500 ms lets the RecyclerView lay out and bind the holder;
        // an unbound off-screen position would give no view holder here.
        list.scrollToPosition(position);
        advance(500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows' texts, read as a user scrolls to the end and back down from the top. */
    private static List<String> rows(Activity screen, int listId, int textId) {
        // The first advance lets the list finish loading. Scrolling to the end and then reading
        // each position from the top rebinds every holder, so a label left over from a recycled
        // row shows up in the result. On an empty list the loop does not run, and an empty list is
        // returned.
        advance(500);
        List<String> out = new ArrayList<>();
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        advance(500);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(screen, listId, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> rows(ecghistory_list screen) {
        // The history list's date column, shown as "yyyy-MM-dd HH:mm:ss" while stored as
        // "yyyy-MM-dd-HH-mm-ss".
        return rows(screen, R.id.ecg_recyclerview, R.id.text_date);
    }

    private List<String> dates() {
        // The stored dates of PHONE in the order selectById returns them; the assertions expect
        // ascending date order.
        List<String> out = new ArrayList<>();
        for (ECGData d : new ECGSQLiteOperate(app).selectById(PHONE))
            out.add(d.getECGDATA_date());
        return out;
    }

    @Test
    public void listShowsOwnRecordsNewestFirstAndOpensThem() throws IOException {
        signIn(PHONE, "abc123");
        ecghistory_list empty = history();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_reminder).getVisibility());
        assertEquals(0, rows(empty).size());

        record(app, PHONE, "2024-03-01-08-00-00", 1, 0, "", true);
        record(app, PHONE, "2024-03-02-09-30-00", 1, 0, "", false);
        record(app, "13900000010", "2024-03-04-10-00-00", 1, 0, "", true);
        ECGData newest = record(app, PHONE, "2024-03-03-20-15-05", 1, 0, "", true);
        ecghistory_list list = history();
        assertEquals(View.GONE, list.findViewById(R.id.tv_reminder).getVisibility());
        assertEquals(Arrays.asList("2024-03-03 20:15:05", "2024-03-02 09:30:00", "2024-03-01 08:00:00"), rows(list));
        assertEquals("查看心电", ((TextView) row(list, R.id.ecg_recyclerview, 0).findViewById(R.id.button_report)).getText());

        // Tapping the image opens measure_result with the whole record serialized under "ecgdata".
        row(list, R.id.ecg_recyclerview, 0).findViewById(R.id.image).performClick();
        Intent opened = started(measure_result.class);
        assertEquals(newest.getECGDATA_date(), ((ECGData) opened.getSerializableExtra("ecgdata")).getECGDATA_date());

        // Row 1 is the 03-02 record written without files, so tapping it shows the toast and must
        // not start measure_result; the loop drains every started intent to prove that.
        row(list, R.id.ecg_recyclerview, 1).findViewById(R.id.button_report).performClick();
        assertToast("文件已删除，您可以查看测量报告！");
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(measure_result.class.getName(), String.valueOf(i.getComponent()));
    }

    @Test
    public void favouriteBoxTogglesCollect() throws IOException {
        // Each click on the box flips ECGDATA_collect, from 0 to 1 and back to 0, with a matching
        // toast; the row is reread from the table after each click.
        signIn(PHONE, "abc123");
        record(app, PHONE, "2024-03-01-08-00-00", 1, 0, "", true);
        ecghistory_list list = history();
        View box = row(list, R.id.ecg_recyclerview, 0).findViewById(R.id.check_collect);
        box.performClick();
        assertToast("心电已收藏");
        assertEquals(1, new ECGSQLiteOperate(app).selectById(PHONE).get(0).getECGDATA_collect());
        box.performClick();
        assertToast("收藏已取消");
        assertEquals(0, new ECGSQLiteOperate(app).selectById(PHONE).get(0).getECGDATA_collect());
    }

    @Test
    public void filterMenuSwitchesBetweenAllReportAndDiagnosed() throws IOException {
        signIn(PHONE, "abc123");
        record(app, PHONE, "2024-03-01-08-00-00", 1, 0, "", true);
        record(app, PHONE, "2024-03-02-08-00-00", 2, 0, "u2", true);
        record(app, PHONE, "2024-03-03-08-00-00", 2, 1, "u3", true);
        record(app, PHONE, "2024-03-04-08-00-00", 2, 2, "u4", true);
        ecghistory_list list = history();
        int[] filters = {R.id.tv_remarrecord, R.id.tv_diagrecord, R.id.tv_allrecord};
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("2024-03-03 08:00:00", "2024-03-02 08:00:00"),
                Arrays.asList("2024-03-04 08:00:00"),
                Arrays.asList("2024-03-04 08:00:00", "2024-03-03 08:00:00", "2024-03-02 08:00:00", "2024-03-01 08:00:00"));
        for (int i = 0; i < filters.length; i++) {
            click(list, R.id.image_find);
            // The popup exists only after image_find was clicked, so it is fetched anew on each
            // pass.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(filters[i]).performClick();
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
            assertEquals(expected.get(i), rows(list));
        }
        row(list, R.id.ecg_recyclerview, 0).findViewById(R.id.button_report).performClick();
        assertEquals("https://mobile.ecg-reports.example/#/report/u4", started(report_acquire.class).getStringExtra("urlhtml5"));
    }

    @Test
    public void deleteRemovesTheRowItsFilesAndTheRightEntry() throws IOException {
        signIn(PHONE, "abc123");
        List<String> shown = new ArrayList<>(), kept = new ArrayList<>();
        ECGData ninth = null;
        // Twelve records from the 10th to the 21st; newest first, the 13th sits at position 8 (21
        // at 0, 20 at 1, down to 13 at 8).
        for (int day = 10; day <= 21; day++) {
            ECGData d = record(app, PHONE, "2024-03-" + day + "-08-00-00", 1, 0, "", true);
            if (day == 13) { ninth = d; continue; }
            // Inserting at the front builds the newest-first order the list shows, while kept
            // stays in the table's ascending order.
            shown.add(0, "2024-03-" + day + " 08:00:00");
            kept.add(d.getECGDATA_date());
        }
        ecghistory_list list = history();
        row(list, R.id.ecg_recyclerview, 8).findViewById(R.id.image_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除心电记录？", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the delete posted by the dialog's positive button run before the toast and
        // the rows are checked.
        idle();
        assertToast("心电记录已删除");
        assertEquals(shown, rows(list));
        assertEquals(kept, dates());
        for (String ext : EXT)
            assertFalse(new File(ninth.getECGDATA_address() + ext).exists());
    }

    @Test
    public void serverHistoryJoinsTheLocalTableAndDeleteMarksTheServerRecord() throws IOException {
        signIn(PHONE, "abc123");
        // an older record that only the server still has (measured before the app was installed again)
        ECGData old = record(app, PHONE, "2024-02-01-07-00-00", 1, 0, "", true);
        String oldId = upload(app, old, 1);
        new ECGSQLiteOperate(app).deleteID(old);
        ECGData uploaded = record(app, PHONE, "2024-02-05-07-00-00", 1, 0, "", true);
        // upload returns the server id, which becomes the local unicode; the table row must be
        // updated because record() already inserted it with an empty one.
        uploaded.setEcgDataUnicode(upload(app, uploaded, -1));
        new ECGSQLiteOperate(app).updateECGDataUnicode(uploaded);
        record(app, PHONE, "2024-01-10-07-00-00", 1, 0, "", true);

        ecghistory_list list = history();
        click(list, R.id.image_find);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_historylist).performClick();
        // The server list arrives asynchronously, so rows() is polled until both server dates are
        // shown.
        waitFor("server list", () -> rows(list).equals(Arrays.asList("2024-02-05 07:00:00", "2024-02-01 07:00:00")));
        // the row of a record with measure info only keeps no label of the local row it was bound over
        assertEquals("未上传", ((TextView) row(list, R.id.ecg_recyclerview, 0).findViewById(R.id.button_report)).getText());
        assertEquals("云诊断报告", ((TextView) row(list, R.id.ecg_recyclerview, 1).findViewById(R.id.button_report)).getText());
        // The server entry of 02-01 is now back in the table, between the two local records in
        // date order.
        assertEquals(Arrays.asList("2024-01-10-07-00-00", "2024-02-01-07-00-00", "2024-02-05-07-00-00"), dates());
        // Index 1 of the ascending table is 02-01, and it must carry the server's measure id.
        assertEquals(oldId, new ECGSQLiteOperate(app).selectById(PHONE).get(1).getEcgDataUnicode());

        // deleted from the local list again: the server record of that row is marked, not the one at its position
        click(list, R.id.image_find);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_allrecord).performClick();
        // Under "all" the order is 02-05, 02-01, 01-10, so position 1 is the record restored from
        // the server.
        row(list, R.id.ecg_recyclerview, 1).findViewById(R.id.image_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("2024-02-05 07:00:00", "2024-01-10 07:00:00"), rows(list));
        // The mark is sent to the server asynchronously, so the test waits for it.
        waitFor("server delete mark", () -> server.measureInfo(oldId).getIntValue("taskStatus") == 3);
        assertEquals(1, server.measureInfo(uploaded.getEcgDataUnicode()).getIntValue("taskStatus"));
        assertEquals(Arrays.asList("2024-01-10-07-00-00", "2024-02-05-07-00-00"), dates());
    }

    @Test
    public void serviceListShowsDoctorRequestsAndOpensTheirReports() throws IOException {
        signIn(PHONE, "abc123");
        record(app, PHONE, "2024-03-01-08-00-00", 2, 0, "u1", true);
        record(app, PHONE, "2024-03-02-08-00-00", 2, 2, "u2", true);
        record(app, PHONE, "2024-03-03-08-00-00", 2, 1, "u3", true);
        service_details services = open(service_details.class);
        assertEquals(Arrays.asList("2024-03-03 08:00:00", "2024-03-02 08:00:00"),
                rows(services, R.id.service_detail_recyclerview, R.id.tv_start_data));
        assertEquals(Arrays.asList("诊断中", "查看"), rows(services, R.id.service_detail_recyclerview, R.id.tv_check));
        row(services, R.id.service_detail_recyclerview, 1).findViewById(R.id.tv_check).performClick();
        assertEquals("https://mobile.ecg-reports.example/#/report/u2", started(report_acquire.class).getStringExtra("urlhtml5"));
        click(services, R.id.tv_history);
        started(ecghistory_list.class);
    }
}
