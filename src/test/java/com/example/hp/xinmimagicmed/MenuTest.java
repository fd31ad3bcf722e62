/*
 * Robolectric tests that drive the main menu, the profile screen, device management and the
 * information pages through their real views, using clicks, fake drags, picker values and dialog
 * buttons. Each test then checks what the screen shows, which activity it starts, and what it
 * leaves in shared preferences, the local SQLite tables and the test server's account. frames and
 * swipe step scrolling widgets forward by simulated frames so a drag or drawer has settled before
 * anything is asserted, and dot reads the carousel's page indicator. The tests share only the
 * account constants and the helpers inherited from AppTestBase.
 */
package com.example.hp.xinmimagicmed;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.about_heart;
import com.example.hp.xinmimagicmed.Activity.about_us;
import com.example.hp.xinmimagicmed.Activity.current_ecg;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.device_manage;
import com.example.hp.xinmimagicmed.Activity.ecghistory_list;
import com.example.hp.xinmimagicmed.Activity.fast_operate;
import com.example.hp.xinmimagicmed.Activity.health_center;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.PlainPage;
import com.example.hp.xinmimagicmed.Activity.modify_psw;
import com.example.hp.xinmimagicmed.Activity.privacy_item;
import com.example.hp.xinmimagicmed.Activity.suggest_feed;
import com.example.hp.xinmimagicmed.Activity.user_agreement;
import com.example.hp.xinmimagicmed.Activity.user_notes;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.example.hp.xinmimagicmed.HistoryTest.record;
import static com.example.hp.xinmimagicmed.HistoryTest.reply;
import static com.example.hp.xinmimagicmed.HistoryTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** main_menu, the profile (customer_paper), device_manage and the information pages. */
public class MenuTest extends AppTestBase {
    /**
     * The account signed in by the tests that need a session; the device and information page
     * tests run without signing in.
     */
    private static final String PHONE = "13800000010", PSW = "abc123";

    /** The display's frames: Robolectric draws nothing, and a settling scroll (pager, drawer) moves on as it draws. */
    private static void frames(View view) {
        // 60 steps of 16 ms, just under a second of simulated time, so a pager or drawer that
        // started settling reaches its end before the caller asserts.
        for (int i = 0; i < 60; i++) {
            // computeScroll moves a pending scroll one step, and advance lets the clock move on so
            // the next step sees time pass.
            view.computeScroll();
            advance(16);
        }
    }

    private static void swipe(ViewPager pager, float pages) {
        // A fake drag by a fraction of the pager's width: a positive fraction drags the content
        // right, toward the previous page, and a negative one toward the next; the tests use 0.6
        // and expect the release to land on the neighbouring page.
        pager.beginFakeDrag();
        pager.fakeDragBy(pages * pager.getWidth());
        pager.endFakeDrag();
        frames(pager);
    }

    /** The dot that is off marks the current page. */
    private static int dot(main_menu menu) {
        // Walks every indicator dot; the assertion inside the loop fails if more than one dot is
        // disabled, and -1 comes back if none is.
        ViewGroup dots = menu.findViewById(R.id.main_linear);
        int off = -1;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (!dots.getChildAt(i).isEnabled()) {
                assertEquals(-1, off);
                off = i;
            }
        return off;
    }

    @Test
    public void carouselWrapsAndOpensTheFourFunctions() {
        signIn(PHONE, PSW);
        main_menu menu = open(main_menu.class);
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // The first function sits at item 2, with wrap pages before it, so here dot equals item
        // minus 2 (item 2 gives dot 0 and item 3 gives dot 1).
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, dot(menu));
        // Swiping back from item 2 is expected to end on item 5 with dot 3, which is the last of
        // the four functions and not a wrap page.
        swipe(pager, 0.6f);                 // back from the first function onto its wrap page
        assertEquals(5, pager.getCurrentItem());
        assertEquals(3, dot(menu));
        // A swipe on from the last function comes round to item 2 and dot 0 again.
        swipe(pager, -0.6f);                // on from the last one
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, dot(menu));
        swipe(pager, -0.6f);
        assertEquals(1, dot(menu));

        // The start and friends buttons open the same current_ecg screen and differ only in the
        // friend tag they store first: 0 for start, 1 for friends.
        click(menu, R.id.button_start);
        started(current_ecg.class);
        assertEquals(0, sp_manager.getFriendTag(app));
        click(menu, R.id.button_frends);
        started(current_ecg.class);
        assertEquals(1, sp_manager.getFriendTag(app));
        click(menu, R.id.button_history);
        started(ecghistory_list.class);
        click(menu, R.id.button_health);
        started(health_center.class);
    }

    @Test
    public void drawerAndHeartIconOpenTheirScreens() {
        signIn(PHONE, PSW);
        main_menu menu = open(main_menu.class);
        click(menu, R.id.image_slidingmenu);
        frames(menu.findViewById(R.id.drawer_layout));
        ListView entries = menu.findViewById(R.id.list_menu);
        // The drawer entries in list order; entry i must start screens.get(i).
        List<Class<? extends Activity>> screens = Arrays.asList(customer_paper.class, fast_operate.class,
                device_manage.class, modify_psw.class, suggest_feed.class, about_us.class);
        for (int i = 0; i < screens.size(); i++) {
            // performItemClick needs a row view, so one is built from the adapter; the position
            // and the id are both i.
            entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            started(screens.get(i));
        }
        assertEquals("Powered by Examplecorp", text(menu, R.id.tv_version));
        click(menu, R.id.image_heart);
        started(about_heart.class);
    }

    @Test
    public void backClosesTheDrawerThenAsksForASecondPress() {
        signIn(PHONE, PSW);
        main_menu menu = open(main_menu.class);
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        click(menu, R.id.image_slidingmenu);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press is expected to close the open drawer and leave the activity
        // running.
        menu.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(menu.isFinishing());
        // With the drawer closed, one back press only shows the press-again toast; the activity
        // still isn't finishing.
        menu.onBackPressed();
        assertToast("再按一次将退出心蜜");
        assertFalse(menu.isFinishing());
    }

    @Test
    public void startPollsDiagnosesTheDoctorRelationAndThePurchaseLink() throws IOException {
        signIn(PHONE, PSW);
        // a doctor card without limit, related as doctor_manger does; two records sent to the doctor
        server.addServiceCard("CARD-7", System.currentTimeMillis() + 86400000L, null, -1);
        // The relate call is expected to answer result 0 before the menu is opened.
        assertEquals(0, (int) reply(cb -> HttpMethod.getHttpInstance(app, null).appuserRelateDoctor("CARD-7", cb)).getInteger("result"));
        ECGSQLiteOperate db = new ECGSQLiteOperate(app);
        // Two records a day apart, so the local table holds two rows for this phone.
        for (String date : new String[]{"2024-04-01-08-00-00", "2024-04-02-08-00-00"}) {
            ECGData d = record(app, PHONE, date, 2, 1, "", true);
            // Each record is uploaded and the server's id is written back to its row; measure
            // state 4 is set on the server for that id.
            d.setEcgDataUnicode(upload(app, d, 1));
            db.updateECGDataUnicode(d);
            assertEquals(0, (int) reply(cb -> HttpMethod.getHttpInstance(app, null)
                    .UpdateMeasureState(d.getEcgDataUnicode(), 4, cb)).getInteger("result"));
        }
        // Only the first row's record gets a diagnosis, so after polling only that row should move
        // to diagdoc 2 while the second stays at 1.
        server.diagnose(db.selectById(PHONE).get(0).getEcgDataUnicode(), "窦性心律");

        // Opening the menu starts the polling; each result below is awaited because it arrives
        // asynchronously.
        open(main_menu.class);
        waitFor("diagnosis", () -> db.selectById(PHONE).get(0).getECGDATA_diagdoc() == 2);
        waitFor("relation", () -> Utils.getIntSharedPreference(app, "bond_doc") == -1);
        assertTrue(Utils.getBooleanSharedPreference(app, "super_vip"));
        // The stored purchase link is the server's purchase path with this account's appuserId as
        // a query parameter.
        waitFor("purchase link", () -> (server.url() + "/EcgCloud/purchase?appuserId=" + server.account(PHONE).getString("appuserId"))
                .equals(Utils.getStringSharedPreference(app, "purchase_link")));
        assertEquals(1, db.selectById(PHONE).get(1).getECGDATA_diagdoc());
    }

    @Test
    public void profileLoadsFromTheLocalTable() {
        signIn(PHONE, PSW);
        UserInfoBean user = new UserInfoBean();
        // The row is keyed by the logged-in user's id; gender "1" and smoke "2" are expected to
        // show as the man and no-smoke buttons checked.
        user.setId(sp_manager.getLoginUserID(app));
        user.setName("李四");
        user.setBirthday("1990-05-07");
        user.setHeight("180");
        user.setWeight("75");
        user.setGender("1");
        user.setSmoke("2");
        // Two illnesses joined by a full-width comma, which the profile should split into the two
        // tags counted at the end.
        user.setIllness("高血压，糖尿病");
        assertTrue(UserSQLiteOperate.getInstance(app).updateAccount(user));

        customer_paper profile = open(customer_paper.class);
        assertEquals(PHONE, text(profile, R.id.tv_phonenum));
        assertEquals("李四", text(profile, R.id.et_name));
        assertEquals("1990-05-07", text(profile, R.id.et_birthday));
        DatePicker date = profile.findViewById(R.id.date_picker);
        // DatePicker months run from 0, so "1990-05-07" gives month 4.
        assertEquals(Arrays.asList(1990, 4, 7), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
        assertEquals("180", text(profile, R.id.et_heigh));
        assertEquals(180, ((NumberPicker) profile.findViewById(R.id.heigh_picker)).getValue());
        assertEquals(75, ((NumberPicker) profile.findViewById(R.id.num_picker)).getValue());
        assertTrue(((CompoundButton) profile.findViewById(R.id.rb_man)).isChecked());
        assertTrue(((CompoundButton) profile.findViewById(R.id.rb_nosmoke)).isChecked());
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.tag_view)).getAdapter().getItemCount());
    }

    @Test
    public void profilePickersTagsNameCheckAndSave() {
        signIn(PHONE, PSW);
        // A tag added through the dialog on a profile that is then left unsaved; the tag count of
        // 2 checked later shows it was not kept.
        customer_paper left = open(customer_paper.class);         // a tag added, then the page left unsaved
        click(left, R.id.iv_addhistory);
        Dialog unsaved = ShadowDialog.getLatestDialog();
        ((TextView) unsaved.findViewById(R.id.et_illness)).setText("贫血");
        unsaved.findViewById(R.id.btn_add).performClick();
        unsaved.findViewById(R.id.btn_confirm).performClick();
        left.finish();
        customer_paper profile = open(customer_paper.class);
        click(profile, R.id.et_birthday);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_datepicker).getVisibility());
        ((DatePicker) profile.findViewById(R.id.date_picker)).updateDate(1985, 10, 3);
        click(profile, R.id.tv_date_confirm);
        assertEquals("1985-11-03", text(profile, R.id.et_birthday));
        assertEquals(View.GONE, profile.findViewById(R.id.rl_datepicker).getVisibility());
        click(profile, R.id.et_heigh);
        ((NumberPicker) profile.findViewById(R.id.heigh_picker)).setValue(172);
        click(profile, R.id.tv_heigh_confirm);
        click(profile, R.id.et_weight);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_num_picker).getVisibility());
        ((NumberPicker) profile.findViewById(R.id.num_picker)).setValue(64);
        click(profile, R.id.tv_num_confirm);
        assertEquals("172cm", text(profile, R.id.et_heigh));
        assertEquals("64kg", text(profile, R.id.et_weight));
        // The woman and smoke buttons are saved as gender "2" and smoke "1", the opposite codes of
        // the ones loaded in the previous test.
        click(profile, R.id.rb_woman);
        click(profile, R.id.rb_smoke);

        click(profile, R.id.iv_addhistory);
        Dialog illness = ShadowDialog.getLatestDialog();
        ViewGroup boxes = illness.findViewById(R.id.gl_illness);
        // Checks the preset box whose text matches; together with the typed illness this gives the
        // two tags and the saved "高血压，哮喘".
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (((TextView) boxes.getChildAt(i)).getText().toString().equals("高血压"))
                boxes.getChildAt(i).performClick();
        ((TextView) illness.findViewById(R.id.et_illness)).setText("哮喘");
        illness.findViewById(R.id.btn_add).performClick();
        illness.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.tag_view)).getAdapter().getItemCount());

        // One character is below the 2-character minimum, and a trailing digit is outside letters
        // and Chinese characters; both must be refused with the same toast.
        for (String wrong : new String[]{"李", "王小明1"}) {
            type(profile, R.id.et_name, wrong);
            click(profile, R.id.button_confirm);
            assertToast("请填写正确的名字（2-12个汉字或字母）");
        }
        type(profile, R.id.et_name, "王小明");
        // The session is expired on the server and replies switch to plain cookies, so the save
        // first meets a refusal and has to renew its session.
        server.expireSession(sp_manager.getSession(app));          // the session is renewed with a bare cookie
        server.plainCookies();
        // performClick is used so the button's saving text can be checked straight after the
        // click.
        profile.findViewById(R.id.button_confirm).performClick();     // the refusal may come back at once
        assertEquals("正在保存", text(profile, R.id.button_confirm));
        waitForToast("信息保存成功！");
        started(main_menu.class);
        assertTrue(profile.isFinishing());
        // Expected values in the order name, birthday, height, weight, gender, smoke and illness,
        // compared both with the server account and with the local row.
        List<String> saved = Arrays.asList("王小明", "1985-11-03", "172", "64", "2", "1", "高血压，哮喘");
        JSONObject account = server.account(PHONE);
        assertEquals(saved, Arrays.asList(account.getString("name"), account.getString("birthday"), account.getString("height"),
                account.getString("weight"), account.getString("gender"), account.getString("smoke"), account.getString("illness")));
        UserInfoBean stored = UserSQLiteOperate.getInstance(app).selectById(sp_manager.getLoginUserID(app));
        assertEquals(saved, Arrays.asList(stored.getName(), stored.getBirthday(), stored.getHeight(), stored.getWeight(),
                stored.getGender(), stored.getSmoke(), stored.getIllness()));
    }

    @Test
    public void deviceManageShowsTheDeviceSetsReconnectTimeAndUnbinds() {
        // With no bound device the page shows the no-device text and hides the unbind button.
        device_manage none = open(device_manage.class);
        assertEquals("无设备信息", text(none, R.id.textview_devicenum));
        assertEquals(View.INVISIBLE, none.findViewById(R.id.button_freebind).getVisibility());

        Utils.setStringSharedPreference(app, "app_bind_device", "FF:EE:DD:CC:BB:AA");
        Utils.setStringSharedPreference(app, "firmware_version", "1.0.3");
        device_manage device = open(device_manage.class);
        assertEquals("MAC地址：FF:EE:DD:CC:BB:AA", text(device, R.id.textview_devicenum));
        assertEquals("固件版本：1.0.3", text(device, R.id.tv_firmware));
        // The reconnect time is expected to show 30 minutes while none has been stored.
        assertEquals("重连时长：30分钟", text(device, R.id.tv_reconnect_time));

        // Tapping the time swaps the device info for the picker, and confirming swaps them back.
        click(device, R.id.tv_reconnect_time);
        assertEquals(View.VISIBLE, device.findViewById(R.id.rl_time_picker).getVisibility());
        assertEquals(View.GONE, device.findViewById(R.id.rl_device_info).getVisibility());
        ((NumberPicker) device.findViewById(R.id.num_picker)).setValue(5);
        click(device, R.id.tv_time_confirm);
        assertEquals("重连时长：60分钟", text(device, R.id.tv_reconnect_time));
        assertEquals(60, Utils.getIntSharedPreference(app, "reconnect_time"));
        // Byte 2 of MagitorMonitorControl's static start command is expected to carry the
        // reconnect minutes; 60 fits in a signed byte.
        assertEquals(60, ((byte[]) ReflectionHelpers.getStaticField(MagitorMonitorControl.class, "mStartCMD"))[2]);
        assertEquals(View.VISIBLE, device.findViewById(R.id.rl_device_info).getVisibility());

        // Unbinding empties the stored MAC and puts the page back in its no-device state without
        // reopening it.
        click(device, R.id.button_freebind);
        assertEquals("", Utils.getStringSharedPreference(app, "app_bind_device"));
        assertEquals("无设备信息", text(device, R.id.textview_devicenum));
        assertEquals(View.INVISIBLE, device.findViewById(R.id.button_freebind).getVisibility());
    }

    @Test
    public void informationPagesShowTheirTextAndGoBack() {
        // Collects the PlainPage texts; a failed add means two pages show the same text.
        Set<String> texts = new HashSet<>();
        for (Class<? extends Activity> page : Arrays.asList(fast_operate.class, about_us.class, about_heart.class,
                user_agreement.class, privacy_item.class, user_notes.class)) {
            Activity screen = open(page);
            // Only PlainPage screens are checked for text; every page in the list must finish on
            // its back arrow.
            if (screen instanceof PlainPage) {
                assertTrue(page.getSimpleName(), texts.add(text(screen, R.id.tv_page_text)));
                assertFalse(page.getSimpleName(), text(screen, R.id.tv_page_text).isEmpty());
            }
            click(screen, R.id.image_back);
            assertTrue(page.getSimpleName(), screen.isFinishing());
        }
    }
}
