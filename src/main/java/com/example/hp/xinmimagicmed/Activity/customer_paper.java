/*
 * Shows and edits the logged-in user's profile: name, birthday, height, weight, sex, smoking and a
 * list of illness tags. Each time the screen resumes, dataInit reads the locally stored record for
 * the user id kept in shared preferences and fills the fields and pickers from it. Tapping
 * birthday, height or weight opens one of three picker overlays, and each overlay's confirm view
 * writes a formatted value back into its field. SaveUserInfo builds a UserInfoBean, disables the
 * save button and sends the bean through HttpMethod. The result comes back through the
 * ClientFeedback methods: on success the bean is written to SQLite and the screen moves on; on a
 * session result it extends the session once and resends; otherwise mHandler re-enables the
 * button.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.TagAdapter;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.medical_history;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the click listener for every tappable view and as the ClientFeedback target for
 * HttpMethod; the NumberPicker scroll hook is implemented but does nothing.
 */
public class customer_paper extends BaseActivity implements View.OnClickListener,NumberPicker.OnScrollListener ,ClientFeedback{
    private final static String TAG = customer_paper.class.getSimpleName();

    private TextView tv_phonenum;
    private ImageView image_back;
    private EditText et_name;
    private TextView et_heigh;
    private TextView et_birthday;
    private Button button_confirm;
    private Button btn_upload;

    private RadioGroup rg_sex_check;
    private RadioGroup rg_smoke_check;
    private RecyclerView tag_view;

    private ImageView iv_addhistory;

    private DatePicker date_picker;
    private NumberPicker heigh_picker;
    private NumberPicker num_picker;

    private TextView tv_date_confirm;
    private TextView tv_heigh_confirm;
    private TextView tv_num_confirm;
    private TextView et_weight;

    private RelativeLayout rl_datepicker;
    private RelativeLayout rl_num_picker;
    private RelativeLayout rl_heigh_picker;

    private UserSQLiteOperate mUserOperate;

    /**
     * The only message code that mHandler handles; it restores the save button after a failed
     * attempt.
     */
    private final static int msg_savefailed = 1;
    private HttpMethod mHttpMethod;
    /**
     * Holds the bean built by the latest SaveUserInfo call; ClientReturnMap writes it to SQLite
     * and resends it after a session extension, so it stays null until the first valid save.
     */
    private UserInfoBean bean = null;

    private boolean session_extend_state = false;

    /**
     * These are static so that setTagdata can be called without an instance. The adapter and an
     * empty list are set by the most recently created activity.
     */
    private static ArrayList<String> mlist;
    private static TagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_paper);
        viewinit();
        // This activity is passed as the feedback target, so the outcome of SetUserInfo arrives in
        // ClientReturnMap or ClientReturnMsg.
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
        mUserOperate = UserSQLiteOperate.getInstance(this);
    }

    private void viewinit(){
        tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setOnClickListener(this);
        et_heigh = (TextView) findViewById(R.id.et_heigh);
        et_heigh.setOnClickListener(this);
        et_birthday = (TextView) findViewById(R.id.et_birthday);
        et_birthday.clearFocus();
        et_birthday.setOnClickListener(this);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(this);
        // 出生年月日界面控件
        date_picker = (DatePicker) findViewById(R.id.date_picker);
        // The default date is 1 January 2000 because DatePicker months are zero-based; dataInit
        // re-inits the picker when a stored birthday exists.
        date_picker.init(2000, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        // Capping the picker at the current time keeps future birthdays out.
        date_picker.setMaxDate(System.currentTimeMillis());

        rl_datepicker = (RelativeLayout) findViewById(R.id.rl_datepicker);

        tv_date_confirm = (TextView) findViewById(R.id.tv_date_confirm);
        tv_date_confirm.setOnClickListener(this);

        // 体重身高选择器布局
        heigh_picker = (NumberPicker) findViewById(R.id.heigh_picker);
        heigh_picker.setOnScrollListener(this);
        // Height ranges from 120 to 240 with 165 preselected and weight from 35 to 140 with 70
        // preselected; dataInit moves both pickers to the stored values.
        heigh_picker.setMinValue(120);
        heigh_picker.setMaxValue(240);
        heigh_picker.setValue(165);
        num_picker = (NumberPicker) findViewById(R.id.num_picker);
        num_picker.setOnScrollListener(this);
        num_picker.setMinValue(35);
        num_picker.setMaxValue(140);
        num_picker.setValue(70);

        tv_heigh_confirm = (TextView) findViewById(R.id.tv_heigh_confirm);
        tv_heigh_confirm.setOnClickListener(this);
        tv_num_confirm = (TextView) findViewById(R.id.tv_num_confirm);
        tv_num_confirm.setOnClickListener(this);

        et_weight = (TextView) findViewById(R.id.et_weight);
        et_weight.setOnClickListener(this);

        rl_num_picker = (RelativeLayout) findViewById(R.id.rl_num_picker);
        rl_heigh_picker = (RelativeLayout) findViewById(R.id.rl_heigh_picker);

        iv_addhistory = (ImageView) findViewById(R.id.iv_addhistory);
        iv_addhistory.setOnClickListener(this);

        // 性别、吸烟
        rg_sex_check = (RadioGroup) findViewById(R.id.rg_sex_check);
        rg_smoke_check = (RadioGroup) findViewById(R.id.rg_smoke_check);

        // 疾病名称的TagView
        tag_view = (RecyclerView) findViewById(R.id.tag_view);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tag_view.setLayoutManager(manager);
        // Each new activity replaces both statics with a fresh empty list and a new adapter bound
        // to it.
        mAdapter = new TagAdapter(this,mlist = new ArrayList<String>());
        tag_view.setAdapter(mAdapter);
    }

    UserInfoBean infobean = null;
    /**
     * Runs on every resume, so all fields are reset from the stored record each time the screen
     * comes back to the front; with no stored record the layout defaults stay.
     */
    private void dataInit(){
        Logger.i(Utils.getStringSharedPreference(this,"user_userid_login"));
        infobean = mUserOperate.selectById(Utils.getStringSharedPreference(this,"user_userid_login"));
        tv_phonenum.setText(Utils.getStringSharedPreference(this,"user_userphone_login"));
        if(infobean != null) {
            Logger.i("从本地获取用户档案");
            // Any exception, such as a non-numeric height or a null gender, stops the remaining
            // fills; fields already set keep their values.
            try {
                et_name.setText(infobean.getName());
                et_birthday.setText(infobean.getBirthday());
                if (!TextUtils.isEmpty(infobean.getBirthday())) {
                    String str = infobean.getBirthday().trim();
                    // Expects the yyyy-MM-dd text written by tv_date_confirm; "1990-05-07" becomes
                    // init(1990, 4, 7), since the month must be zero-based, and the null listener
                    // replaces the empty one.
                    String[] data = str.split("-");
                    if (data.length >= 3) {
                        date_picker.init(Integer.valueOf(data[0]), Integer.valueOf(data[1]) - 1, Integer.valueOf(data[2]), null);
                    }
                }

                et_heigh.setText(infobean.getHeight());
                if (!TextUtils.isEmpty(infobean.getHeight())) {
                    // Stored heights carry no unit because SaveUserInfo strips "cm", so "172" sets
                    // the picker to 172; text of any other shape throws and is caught below.
                    heigh_picker.setValue(Integer.valueOf(infobean.getHeight()));
                }
                et_weight.setText(infobean.getWeight());
                if (!TextUtils.isEmpty(infobean.getWeight())) {
                    num_picker.setValue(Integer.valueOf(infobean.getWeight()));
                }
                // Gender codes are "1" for man and "2" for woman, and smoking uses "1" and "2" the
                // same way; any other code leaves the radio group unchanged.
                if (infobean.getGender().equals("1")) {
                    rg_sex_check.check(R.id.rb_man);
                } else if (infobean.getGender().equals("2")) {
                    rg_sex_check.check(R.id.rb_woman);
                }
                if (infobean.getSmoke().equals("1")) {
                    rg_smoke_check.check(R.id.rb_smoke);
                } else if (infobean.getSmoke().equals("2")) {
                    rg_smoke_check.check(R.id.rb_nosmoke);
                }
                // The stored illness text is split on the full-width comma that SaveUserInfo joins
                // with, so "A，B" gives the tags A and B; the shared list is replaced only when at
                // least one tag results.
                if (!TextUtils.isEmpty(infobean.getIllness().trim())) {
                    ArrayList<String> datalist = new ArrayList<>();
                    String illness = infobean.getIllness().trim();
                    String[] tag = illness.split("，");
                    if (tag != null) {
                        for (int i = 0; i < tag.length; i++) {
                            datalist.add(tag[i]);
                        }
                        if (datalist.size() > 0) {
                            mlist = datalist;
                            mAdapter.setData(mlist);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so it can be called without an instance; it swaps in the given list and refreshes the
     * adapter of the most recently created activity, which must exist first or mAdapter is null.
     */
    public static void setTagdata(ArrayList<String> list){
        mlist = list;
        mAdapter.setData(mlist);
        mAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 触摸模式下可能没有获得焦点的控件（getCurrentFocus()为null），用窗口的token
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back: // 返回
                onBackPressed();
                break;
            case R.id.button_confirm: // 完成输入,保存用户信息
                SaveUserInfo();
                break;
            case R.id.iv_addhistory:
                // The dialog receives the same list object that SaveUserInfo later joins into the
                // illness string.
                medical_history mdialog = new medical_history(this,mlist);
                mdialog.show();
                break;
            case R.id.et_birthday: // 出生年月日
                hideKeyboard();
                try {
                    // Waits 200 ms on the calling thread after asking the keyboard to hide, before
                    // the overlay is shown.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                et_birthday.setFocusable(true);
                et_birthday.requestFocus();
                rl_datepicker.setVisibility(View.VISIBLE);
                rl_num_picker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.et_heigh: // 身高
                hideKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                rl_heigh_picker.setVisibility(View.VISIBLE);
                rl_datepicker.setVisibility(View.GONE);
                rl_num_picker.setVisibility(View.GONE);
                break;
            case R.id.et_weight: // 体重
                hideKeyboard();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                et_weight.requestFocus();
                rl_num_picker.setVisibility(View.VISIBLE);
                rl_datepicker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.tv_date_confirm: // 出生年月日菜单确定
                // The "00" pattern pads month and day to two digits; year 1995, month index 2 and
                // day 9 give "1995-03-09", the format that dataInit parses.
                DecimalFormat de = new DecimalFormat("00");
                int year = date_picker.getYear();
                int month = date_picker.getMonth() + 1;
                int day = date_picker.getDayOfMonth();
                et_birthday.setText(year + "-" + de.format(month) + "-" + de.format(day));
                rl_datepicker.setVisibility(View.GONE);
                break;
            case R.id.tv_heigh_confirm: // 身高确定
                int height = heigh_picker.getValue();
                // The "cm" suffix is only for display and is removed again in SaveUserInfo; weight
                // does the same with "kg".
                et_heigh.setText(height + "cm");
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.tv_num_confirm: // 体重确定
                int num = num_picker.getValue();
                et_weight.setText(num + "kg");
                rl_num_picker.setVisibility(View.GONE);
                break;
            default:
                // Reached by taps on views that have no case of their own, such as the name field,
                // which closes any open picker.
                rl_datepicker.setVisibility(View.GONE); // 其他区域时为不显示状态
                rl_num_picker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
        }
    }
    private String mToastMessage = "";
    /**
     * Bound to the thread that constructs the activity, so showToast can be called from network
     * callbacks; the toast shows mToastMessage as it is at handling time, so two quick calls can
     * both show the second text.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(customer_paper.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };

    private void showToast(String str){
        mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    /**
     * Re-enables the save button after a failure; it is reached through sendEmptyMessage so that
     * the callbacks do not touch the view directly.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msg_savefailed:
                    button_confirm.setTextColor(getResources().getColor(R.color.white));
                    button_confirm.setText("保存");
                    button_confirm.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    // 保存用户信息
    private void SaveUserInfo(){
        // The name must still be at least two characters after Utils.replaceBlank and must pass
        // Utils.isLegalName; the bean below stores the raw field text, not the blank-replaced
        // text.
        int lenght = Utils.replaceBlank(et_name.getText().toString()).length();
        String name = Utils.replaceBlank(et_name.getText().toString());
        if(lenght >= 2 && Utils.isLegalName(name)){
            bean = new UserInfoBean();
            bean.setId(sp_manager.getLoginUserID(this));
            bean.setName(et_name.getText().toString());
            bean.setBirthday(et_birthday.getText().toString());
            // Strips the display units, so "172cm" is stored as "172"; a field never confirmed is
            // stored with whatever text it holds.
            bean.setHeight(et_heigh.getText().toString().replace("cm",""));
            bean.setWeight(et_weight.getText().toString().replace("kg",""));
            // Writes the same 1/2 codes that dataInit reads, with "0" when nothing is checked; the
            // smoking block below follows the same scheme.
            if(rg_sex_check.getCheckedRadioButtonId() == R.id.rb_man){
                bean.setGender("1");
            }else if(rg_sex_check.getCheckedRadioButtonId() == R.id.rb_woman){
                bean.setGender("2");
            }else {
                bean.setGender("0");
            }
            if(rg_smoke_check.getCheckedRadioButtonId() == R.id.rb_smoke){
                bean.setSmoke("1");
            }else if(rg_smoke_check.getCheckedRadioButtonId() == R.id.rb_nosmoke){
                bean.setSmoke("2");
            }else {
                bean.setSmoke("0");
            }
            // Joins the tags with the full-width comma and no trailing separator, so ["A","B","C"]
            // becomes "A，B，C" and an empty list becomes "".
            if(mlist != null) {
                String illness = "";
                for(int i = 0; i < mlist.size(); i++){
                    if(i + 1 == mlist.size()){
                        illness += mlist.get(i);
                    }else {
                        illness += mlist.get(i) + "，";
                    }
                }
                bean.setIllness(illness);
            }else {
                bean.setIllness("");
            }
            // The button stays disabled until a result arrives; mHandler re-enables it on failure,
            // and on success the activity finishes.
            button_confirm.setTextColor(getResources().getColor(R.color.gray));
            button_confirm.setText("正在保存");
            button_confirm.setEnabled(false);
            Logger.i("请求服务器，设置用户信息");
            // Cleared before each new save so that a session result during this save can trigger
            // one ExtendSession.
            session_extend_state = false;
            mHttpMethod.SetUserInfo(bean);
            Logger.i("SaveUserInfoLoger = " + bean.getId() + "\n"
                    + bean.getName() + "\n"
                    + bean.getBirthday() + "\n"
                    + bean.getHeight() + "\n"
                    + bean.getWeight() + "\n"
                    + bean.getGender() + "\n"
                    + bean.getSmoke() + "\n"
                    + bean.getEmergencyName() + "\n"
                    + bean.getEmergencyPhone() + "\n"
                    + bean.getIllness());
        }else {
            Toast.makeText(this,"请填写正确的名字（2-12个汉字或字母）",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed(){
        // A back press first closes any open picker overlay; the activity closes only when none is
        // visible.
        if (rl_datepicker.getVisibility() == View.VISIBLE ||
                rl_num_picker.getVisibility() == View.VISIBLE ||
                rl_heigh_picker.getVisibility() == View.VISIBLE){
            rl_datepicker.setVisibility(View.GONE);
            rl_num_picker.setVisibility(View.GONE);
            rl_heigh_picker.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }

    @Override
    public void ClientReturnMap(JSONObject msg) {
        if(msg != null){
            if(msg.getInteger("result") == 0){
                // The local record is updated if this id already exists and inserted otherwise, so
                // the table holds one row per user id.
                if(mUserOperate.isExisteById(bean.getId())){
                    mUserOperate.updateAccount(bean);
                    Logger.i("信息上传成功，更新本地账户信息");
                }else {
                    mUserOperate.insertAccount(bean);
                    Logger.i("信息上传成功，创建新的账户");
                }
                showToast("信息保存成功！");
                // After a successful save the user is sent to main_menu and this screen is closed.
                Intent intent = new Intent(this,main_menu.class);
                startActivity(intent);
                finish();
            }else if(msg.getInteger("result") == 2){
                mHandler.sendEmptyMessage(msg_savefailed);
                // At most one ExtendSession call per save, because the flag is set here and cleared
                // only when the user saves again. Any later result 2 only re-enables the button.
                if(!session_extend_state){
                    session_extend_state = true;
                    // The callback methods report errors only through showToast, which posts the
                    // toast through ToastShow.
                    mHttpMethod.ExtendSession(Utils.getStringSharedPreference(this,"appaccountId"),new okhttp3.Callback(){

                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only the first Set-Cookie header is kept, cut at the first
                            // semicolon; "JSESSIONID=x1; Path=/" is stored as "JSESSIONID=x1".
                            List<String> cookies = response.headers().values("Set-Cookie");
                            if(cookies.size() > 0){
                                String session = cookies.get(0);
                                String sessionId = session.split(";")[0];
                                sp_manager.storeSession(customer_paper.this,sessionId);
                            }

                            if(response.isSuccessful()){
                                final String str = response.body().string();
                                Log.w(TAG, "ClientReturnMap = " +str );
                                JSONObject msg;
                                try {
                                    msg = JSON.parseObject(str);
                                }catch (Exception e){
                                    showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }
                                // On success the same bean is sent again and its result comes back
                                // into ClientReturnMap; a second result of 2 will not extend
                                // again, because the flag is still set.
                                if(msg.getInteger("result") == 0){
                                    mHttpMethod.SetUserInfo(bean);
                                }else{
                                    showToast("设置信息失败，请重新登录后再次设置！");
                                }

                            }else {
                                // The body is read here only for the log line.
                                Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                                showToast("设置信息失败，请重新登录后再次设置！");
                            }
                        }
                    });
                }
            }
            else {
                mHandler.sendEmptyMessage(msg_savefailed);
                showToast(msg.getString("msg"));
            }
            // Logged for every non-null response, whatever the result code.
            Log.w(TAG, "ClientReturnMap = " + msg.get("result")+ "  " + msg.get("msg"));
        }else {
            mHandler.sendEmptyMessage(msg_savefailed);
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {
        mHandler.sendEmptyMessage(msg_savefailed);
        if(msg.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络连接！");
        }else if(msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }else if(msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }
}
