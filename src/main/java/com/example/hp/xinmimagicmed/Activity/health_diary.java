/*
 * Shows a logged-in user's health diary for a one-week window as three charts: a bar chart of
 * measurement counts per day, a scatter chart of each day's mean heart rate weighted by
 * measurement duration, and a custom view of each day's complaint tags. onCreate sets up the views
 * and charts and sets the initial window, ending at the end of today. onResume renews the server
 * session, and on success getDiaryData fetches the window. Its callback rebuilds the shared
 * per-day lists on the main thread, then mHandler redraws all three charts from them. The left and
 * right buttons move the window a week at a time and fetch again.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.example.hp.xinmimagicmed.View.ChiefScatterView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class health_diary extends BaseActivity implements ClientFeedback {

    private static final String TAG = health_diary.class.getSimpleName() + "TAG";
    private static final long dateSpace = 86400000L;

    int[] data={2,1,5,2,8,1,0};
    int[] index={5,6,7,8,9,10,11};
    int[] data2={98,82,76,80,89,90,87};
    private ChiefScatterView chief_view;
    private BarChart mTimesChart;
    private ScatterChart mHeartChar;
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private ImageView image_back,button_left,button_right;
    private TextView text_date;

    private int mIncreaseIndex = 0;
    /**
     * Epoch milliseconds. dateTody is today at 23:59:59 and dateCreat is the account creation
     * time. The button handlers move [dateStart, dateEnd] in one-week steps and never let it start
     * before dateCreat or end after dateTody.
     */
    private long dateStart,dateEnd,dateTody,dateCreat;
    private UserInfoBean mUserBean;
    private String createTime;

    private HttpMethod mHttpMethod;

    /**
     * Index-aligned per-day lists: each day key in a reply adds exactly one entry to each of
     * xIndex, timesList, HRList and chiefList, so chart position i belongs to day-of-month
     * xIndex.get(i). tagList holds the distinct complaint tags of the whole window.
     */
    private ArrayList<Integer> xIndex = new ArrayList<>();
    private ArrayList<Integer> timesList = new ArrayList<>();
    private ArrayList<Integer> HRList = new ArrayList<>();
    private ArrayList<String> chiefList = new ArrayList<>();
    private ArrayList<String> tagList = new ArrayList<>();

    /**
     * Read by ToastShow when its message is handled, not when showToast is called.
     */
    private String mToastMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_diary);

        // Must run first: it assigns mTimesChart, text_date and createTime, which the chart setup
        // and chartInit use.
        view_Init();

        measureTimesCharInit();
        MeanHeartCharInit();

        // Sets only the date window and its label; data is fetched later from onResume, after the
        // session has been renewed.
        chartInit();

    }


    private void view_Init(){

        // Account creation time as stored text; chartInit parses it as a millisecond count.
        createTime = Utils.getStringSharedPreference(health_diary.this,"app_create_data");
        Logger.i("用户创建时间 = " + createTime);

        chief_view = (ChiefScatterView) findViewById(R.id.chief_view);
        mTimesChart = (BarChart) findViewById(R.id.bc_times);


        //返回
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                health_diary.this.onBackPressed();
            }
        });

        text_date =(TextView) findViewById(R.id.tv_date);
        //点击时间轴
        button_left= (ImageView) findViewById(R.id.button_left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 604800000 ms is seven days. If the whole window fits after creation, both ends
                // shift back a week. If even the shifted end would fall before creation, nothing
                // is fetched. Otherwise the window is clamped to start at creation.
                if(dateStart - 604800000 >= dateCreat){
                    dateStart = dateStart - 604800000;
                    dateEnd = dateEnd - 604800000;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+TimeUtils.getString(dateEnd,"MM月dd日"));
                }else {
                    if(dateEnd - 604800000 < dateCreat){
                        Toast.makeText(health_diary.this,"已到最早日期！",Toast.LENGTH_SHORT).show();
                    }else {
                        dateStart = dateCreat;
                        // The clamped window ends one second short of a week after creation, e.g.
                        // creation at 00:00:00 gives an end six days later at 23:59:59. If that
                        // would pass today, the end is set to creation itself.
                        if(dateCreat + 604800000 - 1000 <= dateTody){
                            dateEnd = dateCreat + 604800000 - 1000;
                        }else {
                            dateEnd = dateCreat;
                        }
                        getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                        text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+TimeUtils.getString(dateEnd,"MM月dd日"));
                    }
                }
                Log.w(TAG, "view_Init_health_diary = \n" +
                        (mUserBean != null ? mUserBean.getCreateTime() : null) + "\n" +
                        TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss") + "\n" +
                        TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));
            }
        });
        button_right= (ImageView) findViewById(R.id.button_right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button: shift forward a whole week while the end stays within
                // today. Otherwise clamp the end to today, unless even the start would pass today.
                if(dateEnd + 604800000 <= dateTody){
                    dateEnd = dateEnd + 604800000;
                    dateStart = dateStart + 604800000;
                    getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                    text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+TimeUtils.getString(dateEnd,"MM月dd日"));
                }else {
                    if(dateStart + 604800000 > dateTody){
                        Toast.makeText(health_diary.this,"已经是最新记录！",Toast.LENGTH_SHORT).show();
                    }else {
                        dateEnd = dateTody;
                        // The clamped start is one week before today's 23:59:59 plus one second,
                        // i.e. 00:00:00 six days earlier, but not before creation.
                        if(dateTody - 604800000 + 1000 >= dateCreat){
                            dateStart = dateTody - 604800000 + 1000;
                        }else {
                            dateStart = dateCreat;
                        }
                        getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                        text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+TimeUtils.getString(dateEnd,"MM月dd日"));
                    }
                }
                Log.w(TAG, "view_Init_health_diary = \n" +
                        createTime + "\n" +
                        TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss") + "\n" +
                        TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));
            }
        });

        // The user row is looked up by the stored login id. It is used only for logging and may be
        // null.
        mUserBean = UserSQLiteOperate.getInstance(health_diary.this)
                .selectById(Utils.getStringSharedPreference(health_diary.this,"user_userid_login"));

        if(mUserBean != null){
            Logger.i("用户创建日期 = " + mUserBean.getCreateTime());
        }

        // The activity itself is passed as the ClientFeedback listener, whose methods here do
        // nothing; the diary and session requests use their own callbacks instead.
        mHttpMethod = HttpMethod.getHttpInstance(health_diary.this,this);

    }

    private void chartInit(){

        // The date text and " 23:59:59" are rebuilt into the same pattern dateToStamp parses,
        // giving the last second of today in the default time zone.
        dateTody = Long.valueOf(dateToStamp(TimeUtils.getString(System.currentTimeMillis(),"yyyy-MM-dd") + " 23:59:59"));
        Logger.i("当前日期 = " + dateTody);

        // createTime must hold a decimal millisecond count; Long.valueOf throws on anything else,
        // including null.
        dateCreat = Long.valueOf(createTime);

        dateEnd = dateTody;
        // Going back 604800000 ms from 23:59:59 and adding 1000 ms lands on 00:00:00 six days
        // earlier, so the window covers seven calendar days including today, or fewer if the
        // account is newer.
        dateStart = dateEnd - 604800000 + 1000;
        if(dateStart < dateCreat){
            dateStart = dateCreat;
        }

        text_date.setText(TimeUtils.getString(dateStart,"MM月dd日")+"-"+TimeUtils.getString(dateEnd,"MM月dd日"));

        Log.w(TAG, "view_Init_health_diary = \n" +
                createTime + "\n" +
                TimeUtils.getString(dateStart,"yyyy-MM-dd HH:mm:ss") + "\n" +
                TimeUtils.getString(dateEnd,"yyyy-MM-dd HH:mm:ss"));

    }


    /**
     * Requests diary records between two millisecond timestamps passed as text. The callback runs
     * off the main thread, so all list and view work is posted to the main thread, and messages go
     * through showToast.
     */
    private void getDiaryData(String startDate,String endDate){
        mHttpMethod.GetHealthData(sp_manager.getLoginUserID(this), startDate, endDate, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络！");
                Log.w(TAG, "DiaryDataOnResponse = " + call.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    // The body can be read only once, so it is kept in diary for logging and
                    // parsing.
                    String diary = response.body().string();
                    Logger.i(diary);
                    com.alibaba.fastjson.JSONObject FBStr;

                    try {
                        FBStr = JSON.parseObject(diary);
                    }catch (Exception e){
                        Log.w(TAG, "DiaryDataOnResponse = 数据返回格式错误");
                        return;
                    }

                    // result 0 is success, and 2 gets the re-login message. Any other code shows
                    // the server's msg text.
                    if( FBStr.getInteger("result") == 0){

                        Logger.i("健康日志获取成功");

                        // The lists are cleared only after a parseable reply with result 0, so a
                        // failed request leaves the previous week's data in place. They are filled
                        // on the main thread, which draws the charts from them.
                        runOnUiThread(new Runnable() { @Override public void run() {
                        xIndex.clear();
                        timesList.clear();
                        HRList.clear();
                        chiefList.clear();
                        tagList.clear();

                        ArrayList<String> activityList = new ArrayList<String>();
                        ArrayList<String> dietList = new ArrayList<String>();
                        ArrayList<String> symptomList = new ArrayList<String>();

                        com.alibaba.fastjson.JSONArray datas = FBStr.getJSONArray("data");
                        for (int i = 0; i < datas.size(); i++){
                            com.alibaba.fastjson.JSONObject data = datas.getJSONObject(i);
                            for(Map.Entry<String,Object> entry : data.entrySet()){
                                // Each key is a day's timestamp in ms; it is formatted as
                                // yyyy-MM-dd and the third part is taken, so a key on the 5th of a
                                // month gives 5.
                                xIndex.add(Integer.valueOf(TimeUtils.getString(Long.valueOf(entry.getKey()),"yyyy-MM-dd").trim().split("-")[2]));
                                com.alibaba.fastjson.JSONArray records = data.getJSONArray(entry.getKey());
                                // A day with no records is stored as -1 rather than 0.
                                if(records.size() == 0){
                                    timesList.add(-1);
                                }else {
                                    timesList.add(records.size());
                                }
                                int measureLength = 0;
                                int HRadd = 0;
                                String cheif = "";
                                for(int j = 0; j < records.size(); j++){
                                    com.alibaba.fastjson.JSONObject record = records.getJSONObject(j);
                                    // Only records with both fields set count. The mean heart rate
                                    // is weighted by duration, so hrOverallAvg is multiplied by
                                    // measureSecondLength before summing.
                                    if(!TextUtils.isEmpty(record.getString("hrOverallAvg")) && !TextUtils.isEmpty(record.getString("measureSecondLength"))){
                                        measureLength += record.getInteger("measureSecondLength");
                                        HRadd += record.getInteger("hrOverallAvg") * record.getInteger("measureSecondLength");
                                    }
                                    // Complaints are split on the full-width comma "，". The day
                                    // string cheif skips any piece it already contains as a
                                    // substring, and an empty piece is never added because every
                                    // string contains "". The window-wide lists skip duplicates
                                    // and empty pieces.
                                    String[] tempActivity = record.getString("chiefComplaint_activity").trim().split("，");
                                    if(tempActivity != null && tempActivity.length > 0){
                                        for(int m = 0; m < tempActivity.length; m++){
                                            if(!cheif.contains(tempActivity[m])){
                                                cheif +=  tempActivity[m] + "/";
                                            }
                                            if(!activityList.contains(tempActivity[m]) && !TextUtils.isEmpty(tempActivity[m])){
                                                activityList.add(tempActivity[m]);
                                            }

                                        }
                                    }
                                    String[] tempDiet = record.getString("chiefComplaint_diet").trim().split("，");
                                    if(tempDiet != null && tempDiet.length > 0){
                                        for(int m = 0; m < tempDiet.length; m++){
                                            if(!cheif.contains(tempDiet[m])){
                                                cheif += tempDiet[m] + "/";
                                            }
                                            if(!dietList.contains(tempDiet[m]) && !TextUtils.isEmpty(tempDiet[m])){
                                                dietList.add(tempDiet[m]);
                                            }
                                        }
                                    }
                                    String[] tempsymptom = record.getString("chiefComplaint_symptom").trim().split("，");
                                    if(tempsymptom != null && tempsymptom.length > 0){
                                        for(int m = 0; m < tempsymptom.length; m++){
                                            if(!cheif.contains(tempsymptom[m])){
                                                cheif += tempsymptom[m] + "/";
                                            }
                                            if(!symptomList.contains(tempsymptom[m]) && !TextUtils.isEmpty(tempsymptom[m])){
                                                symptomList.add(tempsymptom[m]);
                                            }
                                        }
                                    }
                                }
                                Log.w(TAG, "DiaryDataOnResponse = " + entry.getKey() + " : " + cheif);
                                chiefList.add(cheif);
                                Logger.d(chiefList);
                                // -1 marks a day with no usable measurement. Otherwise integer
                                // division, e.g. 80 bpm for 60 s and 90 bpm for 30 s give (4800 +
                                // 2700) / 90 = 83.
                                if(measureLength == 0){
                                    HRList.add(-1);
                                }else {
                                    HRList.add(HRadd / measureLength);
                                }
                            }
                        }

                        // Tags are ordered as all symptoms, then diet, then activities, each in
                        // first-seen order.
                        tagList.addAll(symptomList);
                        tagList.addAll(dietList);
                        tagList.addAll(activityList);
                        Logger.d(tagList);

                        // The charts are redrawn through mHandler, which belongs to the thread that
                        // built this activity.
                        mHandler.sendMessage(new Message());
                        }});

                    }else if(FBStr.getInteger("result") == 2){
                        showToast("网络请求失败，请重新登录后再次尝试！");
                    }
                    else {
                        showToast(FBStr.getString("msg"));
                        Logger.i("DiaryDataOnResponse = " + FBStr.getString("msg"));
                    }
                } else {
                    showToast("网络请求失败，请重新登录后再次尝试！");
                    Log.w(TAG, "DiaryDataOnResponse = " + "获取数据失败！");
                }
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        Logger.i("请求服务器，获取健康日子");
        SessionExtend();
    }

    /**
     * Renews the server session under the stored account id. Only after the server replies with
     * result 0 does it fetch the diary for the current window, so onResume data always follows a
     * renewal.
     */
    private void SessionExtend(){
        mHttpMethod.ExtendSession(Utils.getStringSharedPreference(health_diary.this,"appaccountId"), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The first Set-Cookie header is stored before the status is checked, so it is
                // saved even from an unsuccessful reply.
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() > 0) {
                    String session = cookies.get(0);
                    // Only the part before the first ';' is kept, i.e. name=value without cookie
                    // attributes, e.g. "SESSION=abc; Path=/" becomes "SESSION=abc". A header
                    // without ';' is kept whole.
                    sp_manager.storeSession(health_diary.this, session.split(";")[0]);
                }

                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Logger.json(str);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try {
                        FBStr = JSON.parseObject(str);
                    }catch (Exception e){
                        Log.w(TAG, "DiaryDataOnResponse = session数据返回格式错误");
                        return;
                    }

                    // Any other result code only leaves the logs; no data is fetched and no
                    // message is shown.
                    if( FBStr.getInteger("result") == 0){
                        Logger.i("session 延时成功，请求服务器，获取健康日志");
                        getDiaryData(String.valueOf(dateStart),String.valueOf(dateEnd));
                        Log.w(TAG, "DiaryDataOnResponse = session延时成功");
                    }
                } else {
                    showToast("网络请求失败，请重新登录后再次尝试！");
                }
            }
        });
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch milliseconds as text. It
     * returns "" when parsing fails.
     */
    private String dateToStamp(String s){
        String res="";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null){
            res = String.valueOf(date.getTime());
        }
        return res;
    }


    /**
     * Fixed look of the bar chart: touch, zoom and legend are off, the right axis is hidden, and
     * the left axis starts at 0. The shared axis fields point at this chart's axes only until
     * MeanHeartCharInit reassigns them.
     */
    private void measureTimesCharInit(){
        mTimesChart.setDrawGridBackground(false);
        mTimesChart.setDrawBarShadow(false);
        mTimesChart.setHighlightFullBarEnabled(false);
        mTimesChart.setScaleEnabled(false);
        mTimesChart.setDoubleTapToZoomEnabled(false);
        mTimesChart.setClickable(false);
        mTimesChart.setDrawBorders(false);
        mTimesChart.setDescription(null);
        mTimesChart.setAnimation(null);
        mTimesChart.setTouchEnabled(false);

        Legend legend = mTimesChart.getLegend();
        legend.setEnabled(false);

        leftAxis = mTimesChart.getAxisLeft();
        rightAxis = mTimesChart.getAxisRight();
        xAxis =  mTimesChart.getXAxis();

//X轴设置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#666666"));

//坐标轴设置
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if((int) value < 0 || (int) value >= xIndex.size()){
                    return ""+(int)value;
                }else {
                    return "" + xIndex.get((int)value);
                }
            }
        });
//右侧坐标数字不显示
        rightAxis.setEnabled(false);
//左侧坐标设置
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_item));
        leftAxis.setTextColor(Color.parseColor("#f7931e"));
        leftAxis.setTextSize(12);

    }


    /**
     * Builds one bar per entry of yValue at x = its index. xValue is used only for its size, which
     * sets the label count.
     */
    private void RefreshTimesChar( ArrayList<Integer> xValue, ArrayList<Integer> yValue){
        ArrayList<BarEntry> yEntries = new ArrayList<>();
        for (int i = 0; i < yValue.size(); i++) {
            //y轴的数据
            yEntries.add(new BarEntry(i,  yValue.get(i)));
        }

        int tempMax = getMax(yValue);
        // Rounds the maximum up to the next multiple of 5 above it, with 6 as the floor: max 7
        // gives 10, max 10 gives 15, and max 0 or 3 gives 5, which is raised to 6.
        if(tempMax + 5 - tempMax%5 >= 6){
            mTimesChart.getAxisLeft().setAxisMaximum(tempMax + 5 - tempMax%5);
        }else {
            mTimesChart.getAxisLeft().setAxisMaximum(6);
        }

        BarDataSet barDataSet = new BarDataSet(yEntries, " ");
//bar的颜色
        barDataSet.setColor(Color.parseColor("#04d0ff"));
        barDataSet.setHighLightColor(Color.parseColor("#04d0ff"));
//不显示Y值

        barDataSet.setDrawValues(false);

        //集合引入数据
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

//BarData(数据集合)
        BarData data = new BarData(dataSets);

//设置子柱形的宽度
        data.setBarWidth(0.5f);
//设置X轴总显示数据数量
        mTimesChart.getXAxis().setLabelCount(xValue.size(), false);

        mTimesChart.setData(data);
        mTimesChart.notifyDataSetChanged();
        mTimesChart.invalidate();
    }

    /**
     * Same fixed setup as the bar chart, applied to the heart-rate scatter chart, which this
     * method looks up itself.
     */
    private void MeanHeartCharInit(){
        mHeartChar = (ScatterChart) findViewById(R.id.sc_heartrate);
        mHeartChar.setDrawGridBackground(false);
        mHeartChar.setScaleEnabled(false);
        mHeartChar.setDoubleTapToZoomEnabled(false);
        mHeartChar.setClickable(false);
        mHeartChar.setDrawBorders(false);
        mHeartChar.setDescription(null);
        mHeartChar.setAnimation(null);
        mHeartChar.setTouchEnabled(false);

        Legend legend = mHeartChar.getLegend();
        legend.setEnabled(false);

        // The shared axis fields are reassigned here, so after onCreate they refer to the scatter
        // chart. The refresh methods fetch each chart's axes directly instead.
        leftAxis = mHeartChar.getAxisLeft();
        rightAxis = mHeartChar.getAxisRight();
        xAxis =  mHeartChar.getXAxis();

//X轴设置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.parseColor("#666666"));


        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if((int) value < 0 || (int) value >= xIndex.size()){
                    return ""+(int)value;
                }else {
                    return "" + xIndex.get((int)value);
                }
            }
        });
//右侧坐标数字不显示
        rightAxis.setEnabled(false);
//左侧坐标设置
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_item));
        leftAxis.setTextColor(Color.parseColor("#f7931e"));
        leftAxis.setTextSize(12);

    }

    /**
     * Plots one point per day at x = index, including -1 placeholders, with the same day-of-month
     * labels as the bar chart.
     */
    private void RefreshHeartChar( ArrayList<Integer> xValue, ArrayList<Integer> yValue){
        ArrayList<Entry> yEntries = new ArrayList<>();
        for (int i = 0; i < yValue.size(); i++) {
            //y轴的数据
            yEntries.add(new Entry(i,  yValue.get(i)));
        }

        // A negative maximum means no day in the window has a heart rate, so the axis is fixed at
        // 0–100. Otherwise the chart picks its own maximum.
        int tempMax = getMax(yValue);
        if(tempMax < 0){
            mHeartChar.getAxisLeft().setAxisMaximum(100);
        }else {
            mHeartChar.getAxisLeft().resetAxisMaximum();
        }

        ScatterDataSet scatterDataSet = new ScatterDataSet(yEntries, " ");
//设置点得形状
        scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
//设置点的大小
        scatterDataSet.setScatterShapeSize(15f);
//设置点得颜色
        scatterDataSet.setColor(Color.parseColor("#04d0ff"));
        scatterDataSet.setHighLightColor(Color.parseColor("#04d0ff"));

        scatterDataSet.setDrawValues(false);

        //集合引入数据
        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(scatterDataSet);
        ScatterData data = new ScatterData(dataSets);


        mHeartChar.getXAxis().setLabelCount(xValue.size(), false);
        mHeartChar.setData(data);
        mHeartChar.notifyDataSetChanged();
        mHeartChar.invalidate();
    }


    /**
     * Passes the per-day complaint strings and window tags to the custom view, and sizes its
     * height to the number of tags.
     */
    private void RefreshChiefDisChar( ArrayList<Integer> xValue, ArrayList<String> yValue, ArrayList<String> tagList){
        Log.w(TAG, "ChiefScatterChartLayout = setParagram");

        int height;
        if(tagList.size() <= 0){
            height = DensityUtil.dip2px(health_diary.this,220);
        }else {
            // Height is the view's margins plus one line space per gap between tags, e.g. 3 tags
            // give top + bottom + 2 × line space. With no tags it is 220 dp.
            height = chief_view.getTop_Margin() + chief_view.getBottom_Margin() + chief_view.getLine_Space() * (tagList.size() - 1);
        }
        ViewGroup.LayoutParams p = chief_view.getLayoutParams();
        p.height = height;

        chief_view.setData(xValue, yValue, tagList);
        chief_view.setmHeight(height);
        chief_view.setLayoutParams(p);

    }

    /**
     * Returns the largest element, or 0 for a null or empty list. With all entries at -1 it
     * returns -1, which the refresh methods use.
     */
    private int getMax(ArrayList<Integer> data){
        int max = 0;
        if(data == null || data.size() < 1){
            return max;
        }
        max = data.get(0);

        for(int i = 0; i<data.size(); i++){
            if (max < data.get(i)){
                max = data.get(i);
            }
        }
        return max;
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread. The message content is ignored: any message redraws all three charts from the shared
     * lists.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshTimesChar(xIndex,timesList);
            RefreshHeartChar(xIndex,HRList);
            RefreshChiefDisChar(xIndex,chiefList,tagList);
            Log.w(TAG, "ChiefScatterChartLayout = setParagram");
        }
    };

    /**
     * Also bound to the main thread. It lets network callbacks show a toast with the text left in
     * mToastMessage.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(health_diary.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Can be called from any thread; the text is handed over through a field and the toast is
     * shown on the main thread.
     */
    private void showToast(String str){
        mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    /**
     * Required by ClientFeedback; replies delivered through these two methods are ignored.
     */
    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject msg) {

    }

    @Override
    public void ClientReturnMsg(String msg) {

    }


}
