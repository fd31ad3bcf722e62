/*
 * Shows one stored ECG recording and drives its report requests. onCreate loads the ECGData passed
 * in the intent, opens the recording through MgcMeasure and parses its XML summary, either as
 * versioned ("2.") JSON or as an older map layout. Drawing waits for the delayed msg_reflashdata
 * message posted in onResume, which fills the waveform, the heart-rate trend, the abnormal-event
 * list and the summary table, then builds the upload bean and starts a session call that uploads
 * the measure info. The two report buttons step through server calls whose progress is kept in the
 * ECGData flags filepost (0 nothing, 1 info uploaded, 2 file uploaded) and diagdoc (0 not
 * requested, 1 requested, 2 ready), each change written to SQLite. Results of the okhttp callbacks
 * mostly reach the screen as messages to mHandler or ToastShow.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hp.xinmimagicmed.Bean.CheifTag;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;
import com.example.hp.xinmimagicmed.Common.DataConvert;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.FileUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.XMLParser;
import com.example.hp.xinmimagicmed.Common.XMLParserStandard;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.mark_dialog;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.FilePostListener;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.View.HeartRateBack;
import com.example.hp.xinmimagicmed.View.HeartRateMark;
import com.example.hp.xinmimagicmed.View.HeartRatePoint;
import com.example.hp.xinmimagicmed.View.HistoryECGView;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.View.RadioGroupEx;
import com.magicmed.mgclib.MgcMeasure;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for its own buttons, and ClientFeedback; the activity is passed as
 * both arguments to HttpMethod.getHttpInstance.
 */
public class measure_result extends BaseActivity implements View.OnClickListener, ClientFeedback
{
    private final static String TAG = "measure_result";
    private ImageView image_back;
    /**
     * Public and static, so the reference outlives the activity; viewInit replaces it each time
     * the screen is created.
     */
    public static HistoryECGView mHistoryView;
    public static TextView text_realtime;
    /**
     * Window of samples last read by rcdReadData for the waveform; replaced on every seek and on
     * every refresh.
     */
    public static short[] ECGdata;
    /**
     * QRS bytes for the same window as ECGdata, read with the same start and count so the two stay
     * aligned when drawn.
     */
    public static byte[] rawQRSdata;
    private TextView text_measuretime;//测量时间
    /**
     * Empty until msg_reflashdata copies the ECGData date in; the time labels and the table header
     * derive from it.
     */
    private static String mMeasureStartTime = "";
    /**
     * Filled only for the "2." XML layout, from MeasureInfo/MeasureTime.
     */
    public static String mMeasureTime = "";
    /**
     * Shared singleton; rcdOpen(path) in getMeasureResult must run before rcdGetSampleCount,
     * rcdReadData or rcdGetQRS give data for this recording.
     */
    public static MgcMeasure mMgcMeasure;
    private MapBackgroundView mapmin;
    private HeartRateBack mHeartRateBack;
    public static HeartRatePoint mHeartRatePoint;
    private HeartRateMark mHeartRateMark;
    private RadioGroupEx mAbnormalTag;
    private TextView text_finish;
    public static TextView heart_rate;
    private Button heart_analyze;
    private Button measureResult;
    private RelativeLayout rl_represult;
    private RelativeLayout rl_measresult;
    private RelativeLayout rl_hearteducation;
    private LinearLayout abnormalList;
    private LinearLayout ll_state;
    private TextView normaltext;
    /**
     * Heart-rate series, one value per hrInterval step; the seek position picks an entry as
     * progress / (hrInterval * 250).
     */
    public static int[] rawHRdata;
    /**
     * Sample index of the right edge of the visible window: reads start at CurrentIndex -
     * LimitCount and take LimitCount samples.
     */
    private int CurrentIndex = 0;
    /**
     * Index into rawHRdata for the heart-rate marker; clamped to the last entry in
     * heartRateViewInit.
     */
    private int pointIndex = 0;
    private int hrDataLen = 0;
    private int hrInterval = 0;
    /**
     * Number of samples the waveform view can hold. It is static and set only while it is 0, so
     * the value from the first creation stays in use for later instances of this screen in the
     * same process.
     */
    public static int LimitCount = 0;
    /**
     * Seconds value derived from the ECGData date, passed to TimeUtils.getRealTime when the user
     * starts dragging.
     */
    public static int secondsNow = 0;
    private TextView tv_zdxl;//最大心率
    private TextView tv_zxxl;//最小心率
    private TextView tv_pjxl;//平均心率
    private TextView tv_yhbj;//用户标记数目
    private TextView tv_fcfh;//房颤负荷百分比
    private TextView tv_fczccx;//房颤最长持续时间
    private TextView tv_tbcs;//停搏次数
    private TextView tv_tbfw;//停搏范围
    private TextView tv_sxxdgs;//室性心动过速
    private TextView tv_ssxxdgs;//室上性心动过速
    private TextView tv_sxzb;//室性占比
    private TextView tv_ssxzb;//室上性占比
    private TextView iv_healthword;
    private ImageView iv_healthstate;
    private TextView getClouReport;//获取云端报告
    private TextView getDocReport;//获取医生报告
    private TextView chiefDisplay;//主诉展示
    private ProgressDialog mProgressDialog;
    public static ECGData mECGData;//测量文件信息类
    private static ECGSQLiteOperate mecgOperate;
    private String path;
    public static Context mContext;
    public static SeekBar mSeekBar;
    /**
     * Total sample count of the recording; used as the seek bar maximum, so a progress value is a
     * sample index.
     */
    private int mSampleCount;
    private static ArrayList<String> mlist;
    /**
     * Customer type codes; viewInit picks one by matching the stored communityId preference
     * against the two community ID constants below.
     */
    public final static int CUSTOMER_TYPE_MAGICMED = 0;//厂商客户
    public final static int CUSTOMER_TYPE_YOUZAN = 1;//有赞客户
    public final static int CUSTOMER_TYPE_OTHERS = 2;//其他客户
    public final static String COMMUNITY_ID_MAGICMED = "4dba5ed9b4644462b614b25a62632a63";
    public final static String COMMUNITY_ID_YOUZAN = "5f5f2ce1b911428db0c657f5a65dd408";

    /**
     * what codes for mHandler. ToastShow is a separate handler that ignores what, so the what of 1
     * used by showToast does not reach msg_reflashtime.
     */
    private static final int msg_refreshprogress = 2;
    private static final int msg_startprogressdia = 5;
    private static final int msg_setchiefbuttontext = 3;
    private static final int msg_setreportbutton = 4;
    private static final int msg_reflashdata = 0;
    private static final int msg_reflashtime = 1;
    private static final int msg_updateReportState = 6;
    private static final int msg_consult_failed = 8;
    private static final int msg_consult_success = 7;
    /**
     * Single slot read by ToastShow; showToast writes it just before posting, and the toast shows
     * whatever the slot holds when the message is handled.
     */
    private String mToastMessage = "";
    /**
     * Set by getMaxAndMin; (maxNum + minNum) / 2 in integer math is the mean passed to the three
     * heart-rate views.
     */
    private int maxNum = 0;
    private int minNum = 0;
    /**
     * Upload percentage written by the file-upload progress listener and shown by
     * msg_refreshprogress.
     */
    private long progressIndex = 0;

    /**
     * 异常事件
     */
    ArrayList<RhyBlockBean> mRhyBeanList;//Rhy Event
    /**
     * Filled only in the old XML layout; its size is shown as the user-mark count.
     */
    ArrayList<Map<String, Object>> mUserTirgList;//User Trig
    /**
     * MeasureInfo node of the "2." layout; read by showSignificanceItems and setMeasureInfoBean,
     * and null when that layout is not used or the node is absent.
     */
    private JSONObject mMeasureInfoJson;
    private JSONObject mHeartRateJson;
    private JSONObject mRhythmEventJson;
    /**
     * Whole parsed XML as JSON from XMLParserStandard; all four JSON fields come from its MAGICMED
     * node.
     */
    private JSONObject mMAGICMEDJson;


    /**
     * Maps from XMLParser for the old layout: the whole document, its MeasureInfo node and its
     * HeartRate node.
     */
    Map<String, Object> mXmlDataMap;
    Map<String, Object> mMeasureInofMap;//Measure InfO
    Map<String, Object> mHeartDataMap;//HeartRate

    /**
     * Built by setMeasureInfoBean on the first refresh and null before that; onDestroy checks it
     * before retrying the upload.
     */
    private MesureInfoBean mMesureInfoBean;

    /**
     * Stays empty when the XMLInfo/Version read fails, which sends getMeasureResult to the
     * old-layout parser.
     */
    private String xmlVersion = "";
    /**
     * use Version to judge parse way
     */
    private String XML_VERSION_NEW = "2.0.1";
    /**
     * Set once in getMeasureResult; heartRateViewInit and showSignificanceItems choose JSON or map
     * reading by it.
     */
    private boolean XML_VERSION_FLAG = false;//true :setHeartRateData parse is new; false: setHeartRateData parse is old

    private boolean RHYTHM_EVENT_FLAG = false;//true :setHeartRateData has some events then set rhythmEvent button

    /**
     * 1 云报告
     * 0 医生报告
     */
    private int mReportType = 1; //云报告
    /**
     * Chosen in viewInit; decides whether the consult check applies and how diagdoc and the
     * remaining count change after a file upload.
     */
    private int mCustomerType = CUSTOMER_TYPE_MAGICMED; //0 厂商用户    1 有赞用户 2 其他客户


    /**
     * Result code of the isCanConsult query; stays -1 until the server answers, and isAccountvalid
     * lets -1 and unlisted codes through.
     */
    private int isCanConsult = -1;
    /**
     * Replaced in dataInit by the "purchase_link" preference; opened by the purchase button of
     * showAlertDialog.
     */
    private String purchaseUrl = "http://www.vendor.example";

    /**
     * Built with the default constructor while the activity is constructed on the main thread, so
     * its messages run on the UI thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // The start time must be copied before the two view inits read it, and
                // setMeasureInfoBean must run before extendSession, whose callback uploads
                // mMesureInfoBean.
                case msg_reflashdata:
                    mMeasureStartTime = mECGData.getECGDATA_date();
                    historyECGViewInit();
                    heartRateViewInit();
                    showHealthAnalysis();//设置心率分析界面
                    showSignificanceItems();
                    setMeasureInfoBean();//for upload
                    extendSession();//auto upload measureInfo
                    break;
                case msg_reflashtime:
                    // Start date turned into milliseconds; the offset divides CurrentIndex by 250
                    // before multiplying by 1000, so index 1999 gives 7000 ms and 2000 gives 8000
                    // ms.
                    long timeStamp = TimeUtils.dateToStamp(TimeUtils.getNormalDate(mMeasureStartTime));
                    String date = TimeUtils.getRealTime(CurrentIndex / 250 * 1000, timeStamp);
                    text_realtime.setText(date);
                    break;
                case msg_refreshprogress:
                    if (mProgressDialog != null)
                    {
                        // progressIndex is written on the upload thread; only this UI-thread step
                        // puts it into the dialog.
                        mProgressDialog.setMessage("文件已上传 " + progressIndex + "%");
                    }
                    break;
                case msg_startprogressdia:
                    // The dialog is created in viewInit; this message must be handled before
                    // progress messages for their text to show in a visible dialog.
                    mProgressDialog.setTitle("正在上传文件：");
                    mProgressDialog.setMessage("文件已上传 0%");
                    mProgressDialog.show();
                    break;
                case msg_setchiefbuttontext:
                    chiefDisplay.setText("查看主诉");
                    break;
                case msg_setreportbutton:
                    getClouReport.setEnabled(false);
                    break;
                case msg_updateReportState:
                    updateReportState();
                    break;
                case msg_consult_failed:
                    break;
                case msg_consult_success:

                    break;
            }
        }
    };

    /**
     * Restyles the two report buttons from the ECGData flags. The doctor button shows the waiting
     * style only for diagdoc 1 with the "bond_doc" count at 0 or more or "super_vip" set, and the
     * view style for diagdoc 2; other cases leave it as it was. The cloud button changes only for
     * filepost 2. Called from onResume and through msg_updateReportState.
     */
    private void updateReportState()
    {
        int remainTimes = Utils.getIntSharedPreference(measure_result.this, "bond_doc");
        boolean supserVip = Utils.getBooleanSharedPreference(measure_result.this, "super_vip");

        // Example: diagdoc 1, "bond_doc" -1, "super_vip" false matches neither branch, so the
        // doctor button keeps its earlier look.
        if (mECGData.getECGDATA_diagdoc() == 1 && (remainTimes >= 0 || supserVip))
        {
            getDocReport.setText("等待医生服务");
            getDocReport.setTextColor(getResources().getColor(R.color.yellow));
            getDocReport.setBackground(getResources().getDrawable(R.drawable.report_btn_back_yellow));
        }
        else if (mECGData.getECGDATA_diagdoc() == 2)
        {
            getDocReport.setText("查看医生报告");
            getDocReport.setTextColor(getResources().getColor(R.color.bule));
            getDocReport.setBackground(getResources().getDrawable(R.drawable.report_button_back));
        }

        /*文件上传购买报告*/
        if (mECGData.getECGDATA_filepost() == 2)
        {
            getClouReport.setText("查看云诊断报告");
            getClouReport.setTextColor(getResources().getColor(R.color.bule));
            getClouReport.setBackground(getResources().getDrawable(R.drawable.report_button_back));
        }
    }


    /**
     * Shows mToastMessage on the main thread whatever the message's what value, letting showToast
     * be called from network callbacks.
     */
    Handler ToastShow = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Toast.makeText(measure_result.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Routes every registered button; the three report-related cases first stop friend-trial
     * users, marked by friend tag 1.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.text_finish:
                onBackPressed();
                break;
            case R.id.tv_chiefdisplay:
                /*好友体验时*/
                if (sp_manager.getFriendTag(this) == 1)
                {
                    Toast.makeText(this, "好友体验，不能添加主诉！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Logger.i("测量过程中添加主诉");
                    // The dialog receives the current mark bits and free text; setTagdata is the
                    // static method that merges marks into mECGData and saves them.
                    mark_dialog mdialog = new mark_dialog(mContext, mECGData.getECGDATA_mark(), mECGData.getECGDATA_cheifother());
                    mdialog.show();
                }
                break;
            // The two tab buttons swap which of the two panels is visible and which button is
            // drawn in the selected colour.
            case R.id.tv_heartanalyze ://分析结果
                heart_analyze.setTextColor(getResources().getColor(R.color.bule));
                measureResult.setTextColor(getResources().getColor(R.color.gray));
                rl_represult.setVisibility(View.VISIBLE);
                rl_measresult.setVisibility(View.GONE);
                break;
            case R.id.tv_measureresult://测量原图
                heart_analyze.setTextColor(getResources().getColor(R.color.gray));
                measureResult.setTextColor(getResources().getColor(R.color.bule));
                rl_represult.setVisibility(View.GONE);
                rl_measresult.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_hearteducation://心脏健康科学
                Intent intent = new Intent(this, about_heart.class);
                startActivity(intent);
                break;
            // With filepost 2 the report opens at once; with 1 the file is uploaded first and the
            // callback opens the report; with 0 only a log line is written, since the info upload
            // runs from extendSession.
            case R.id.tv_cloureport://get_clou_report
                /*好友体验时*/
                if (sp_manager.getFriendTag(this) == 1)
                {
                    Toast.makeText(this, "好友体验不能获取云报告报告！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mReportType = 1;//云报告
                if (mECGData.getECGDATA_filepost() == 2)
                {
                    Logger.i("文件已上传，直接查看云报告");
                    getReportView();
                }
                else if (mECGData.getECGDATA_filepost() == 1)
                {
                    Logger.i("测量信息已上传，文件未上传，开始上传测量文件");
                    postMeasureFiles(mReportType);
                }
                else if (mECGData.getECGDATA_filepost() == 0)
                {
                    Logger.i("上传测量信息和文件");
                }
                break;
            case R.id.tv_docreport://get_doc_report
                /*好友体验时*/
                if (sp_manager.getFriendTag(this) == 1)
                {
                    Toast.makeText(this, "好友体验不能获取医生报告！", Toast.LENGTH_SHORT).show();
                    return;
                }
                /*判断签约日期*/
                String signEndDate = sp_manager.getUserSignEndDate(this).trim();
                String signStartDate = sp_manager.getUserSignStartDate(this).trim();

                if (!TextUtils.isEmpty(signStartDate) && TimeUtils.dateToStamp(signStartDate + " 23:59:59") > System.currentTimeMillis())
                {
                    Toast.makeText(this, "签约日期还未到，不能获取医生报告！", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (!TextUtils.isEmpty(signEndDate) && TimeUtils.dateToStamp(signEndDate + " 23:59:59") < System.currentTimeMillis())
                {
                    Toast.makeText(this, "签约已到期，不能获取医生报告！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Set before postMeasureFiles so its callback takes the doctor branch.
                mReportType = 0;//医生报告
                // diagdoc 2 opens the report, 1 asks the server whether the diagnosis is done, and
                // 0 starts a request.
                if (mECGData.getECGDATA_diagdoc() == 2)
                {
                    Logger.i("医生报告已生成，直接查看医生报告");
                    getReportView();
                }
                else if (mECGData.getECGDATA_diagdoc() == 1)
                {
                    Logger.i("已请求,医生报告还未生成.......,查看医生报告状态");
                    getDocResult(mECGData);
                }
                else if (mECGData.getECGDATA_diagdoc() == 0)
                {
                    Logger.i("还未请求医生报告......");
                    // Only the "others" customer type skips the consult check.
                    if (mCustomerType != CUSTOMER_TYPE_OTHERS)//其他账户忽略阈值判断
                    {
                        if (!isAccountvalid()) return;
                    }
                    // With the file already uploaded only the server state is changed; with
                    // filepost 1 the file is uploaded first, and the upload callback updates
                    // diagdoc according to customer type.
                    if (mECGData.getECGDATA_filepost() == 2)
                    {
                        Logger.i("文件已上传，修改文件状态");
                        updateMeasureState();
                    }
                    else if (mECGData.getECGDATA_filepost() == 1)
                    {
                        Logger.i("测量信息已上传，文件未上传，开始上传测量文件");
                        postMeasureFiles(mReportType);
                    }
                    else if (mECGData.getECGDATA_filepost() == 0)
                    {
                        Logger.i("上传测量信息和文件");
                    }
                }
                break;
        }
    }

    /**
     * Reads the cached result of the isCanConsult query: 4 and 9 open the purchase dialog and
     * return false; 0, -1 (no answer yet) and any other code return true.
     */
    private boolean isAccountvalid()
    {
        boolean flag = true;
        if (isCanConsult == 0)//成功
        {
            flag = true;
        }
        else if (isCanConsult == 4)//次数用完
        {
            showAlertDialog("积分不足，请充值");
            flag = false;
        }
        else if (isCanConsult == 9)//异常
        {
            showAlertDialog("程序异常");
            flag = false;
        }
        return flag;
    }

    /**
     * 查询账户是否可以请求医生服务
     */
    private void isCanConsult()
    {
        HttpMethod.getHttpInstance(measure_result.this, this).isCanConsult(-1, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    Logger.json(res);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    if (FBStr == null || FBStr.size() <= 0)
                    {
                        showToast("数据解析错误！");
                        return;
                    }
                    int result = FBStr.getInteger("result");
                    isCanConsult = result;

                    if (result == 0)
                    {
                        //成功
                        Logger.i("积分查询成功");
                    }
                    else
                    {
                        //失败
                        Logger.i("积分查询失败" + result);
                    }
                }
            }
        });
    }


    /**
     * Asks whether the diagnosis for this recording's server ID is done. Result 0 sets diagdoc 2,
     * saves it and opens the report; any other result shows a wait message. The ECGData passed in
     * is updated, and onClick passes mECGData.
     */
    private void getDocResult(final ECGData data)
    {
        String unicode = data.getEcgDataUnicode();
        HttpMethod.getHttpInstance(measure_result.this, this).GetDiagnoseResult(unicode, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    if (FBStr == null || FBStr.size() <= 0)
                    {
                        showToast("数据解析错误！");
                        return;
                    }
                    int result = FBStr.getInteger("result");
                    if (result == 0)
                    {
                        // Saved before the report opens so a later screen or restart sees the
                        // ready state.
                        data.setECGDATA_diagdoc(2);
                        mecgOperate.updateECGDiagdoc(data);
                        getReportView();
                        Logger.i("医生诊断已完成");
                    }
                    else
                    {
                        Logger.i("医生诊断" + FBStr.getString("msg"));
                        showToast("还未诊断,请稍后查询");
                    }
                }
                else
                {
                    showToast("网络请求失败，请重新登录！");
                    Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                }
            }
        });
    }


    /**
     * Non-cancelable dialog: "购买" opens the purchase page with purchaseUrl, and the negative
     * button only closes the dialog.
     */
    private void showAlertDialog(String tips)
    {
        AlertDialog.Builder tipsDialog = new AlertDialog.Builder(this);
        tipsDialog.setTitle("医生诊断服务：");
        tipsDialog.setMessage(tips);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveButton("购买", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                purchase_service(purchaseUrl);
            }
        });
        tipsDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        tipsDialog.show();
    }

    /**
     * The URL goes under the "urlhtml5" extra, the same key getReportView uses for the report
     * page.
     */
    private void purchase_service(String url)
    {
        Intent intentreport = new Intent(measure_result.this, purchase_service.class);
        intentreport.putExtra("urlhtml5", url);
        startActivity(intentreport);
    }


    /**
     * Shows the upload dialog, writes the chief complaint into the recording's XML and saves it,
     * then uploads the files at path under the server ID. The XML is saved first so the upload
     * carries the current complaint. On result 0 it sets filepost 2 and, depending on mReportType,
     * opens the cloud report or moves the doctor request forward; other results close the dialog
     * with a message.
     */
    private void postMeasureFiles(final int flag)
    {
        mHandler.sendEmptyMessage(msg_startprogressdia);//显示dialog

        Logger.i("更新主诉到XML并保存");
        // mgcxml_InitEdit must come before mgcxml_AddChiefComplaint and mgcxml_OnSave, which edit
        // and write the file opened here.
        mMgcMeasure.mgcxml_InitEdit(path);//mgcxml_InitEdit  添加 主诉
        // CheifTag splits the mark bits into three complaint strings; the free text comes from
        // ECGData as is.
        String cheifSymptom = CheifTag.getCheifSymptom(mECGData.getECGDATA_mark());
        String cheifDief = CheifTag.getCheifDief(mECGData.getECGDATA_mark());
        String cheifActivity = CheifTag.getCheifActivity(mECGData.getECGDATA_mark());
        String cheifother = mECGData.getECGDATA_cheifother();

        mMgcMeasure.mgcxml_AddChiefComplaint(cheifSymptom, cheifDief, cheifActivity, cheifother);
        mMgcMeasure.mgcxml_OnSave();//mgcxml_OnSave  保存

        // flag carries the report type (1 cloud, 0 doctor) to the server; both callers pass
        // mReportType.
        HttpMethod.getHttpInstance(measure_result.this, this).PostECGFile(mECGData.getEcgDataUnicode(), flag, path, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.w(TAG, "onFailurePostFiles = " + call.request().body().toString() + "  " + e.getMessage());
                mProgressDialog.dismiss();
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    Logger.json(res);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        mProgressDialog.dismiss();
                        showToast("返回数据格式错误，请联系客服！");
                        return;
                    }

                    //成功
                    if (FBStr.getInteger("result") == 0)
                    {
                        mProgressDialog.dismiss();
                        Logger.i("测量文件上传成功");
                        mHandler.sendEmptyMessage(msg_setchiefbuttontext);//修改主诉按钮title

                        // filepost 2 is saved before the report branch, so the next click on
                        // either button skips the upload.
                        mECGData.setECGDATA_filepost(2);//表示已上传测量文件
                        mecgOperate.updateECGFilepost(mECGData);

                        if (mReportType == 1)//云报告
                        {
                            Logger.i("查看云报告");
                            // Writes the current diagdoc back unchanged, then opens the cloud
                            // report.
                            mecgOperate.updateECGDiagdoc(mECGData);
                            getReportView();
                        }
                        else if (mReportType == 0)//医生报告
                        {
                            Logger.i("请求医生报告");
                            // Non-manufacturer customers go straight to diagdoc 1. Manufacturer
                            // customers keep diagdoc as it was, so their next doctor click with
                            // filepost 2 goes through updateMeasureState.
                            if (mCustomerType != CUSTOMER_TYPE_MAGICMED)//非厂商用户上传测量文件后直接修改诊断文件状态
                            {
                                mECGData.setECGDATA_diagdoc(1);
                            }
                            // For the second customer type the local "bond_doc" count drops by one
                            // here, since updateMeasureState is not called on this path.
                            if (mCustomerType == CUSTOMER_TYPE_YOUZAN)//有赞上传测量文件后直接修改剩余次数
                            {
                                upDateRemainTimes();
                            }
                            mecgOperate.updateECGDiagdoc(mECGData);
                            mHandler.sendEmptyMessage(msg_updateReportState);
                        }
                    }
                    else if (FBStr.getInteger("result") == 2)
                    {
                        mProgressDialog.dismiss();
                        showToast(FBStr.getString("msg"));
                    }
                    else if (FBStr.getInteger("result") == 6)
                    {
                        mProgressDialog.dismiss();//重复上传
                    }
                    else
                    {
                        mProgressDialog.dismiss();
                        showToast(FBStr.getString("msg"));
                        Logger.i("");
                    }
                }
                else
                {
                    mProgressDialog.dismiss();
                    showToast("网络请求失败，请重新登录！");
                    Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                }
            }
        }, new FilePostListener()
        {
            @Override
            public void RefreshProgress(long progress, long contentLength)
            {
                // Long division gives a whole percent, e.g. 512000 of 2048000 bytes gives 25.
                progressIndex = progress * 100 / contentLength;
                mHandler.sendEmptyMessage(msg_refreshprogress);//更新主线程
                Log.w(TAG, "ResponseCallback = 已上传 " + progress + "  " + contentLength + "  " + progress + "%");
            }
        });
    }


    /**
     * Lowers "bond_doc" by one with no floor, so 0 becomes -1, after which updateReportState shows
     * the waiting style only when "super_vip" is set.
     */
    private void upDateRemainTimes()
    {
        int remainTimes = Utils.getIntSharedPreference(measure_result.this, "bond_doc");
        remainTimes--;
        Utils.setIntSharedPreference(measure_result.this, "bond_doc", remainTimes);
    }


    /**
     * getMeasureResult runs first because it loads mECGData, which every later step reads, and
     * opens the recording that SeekBarChangeListener sizes the seek bar from. viewInit must
     * precede the button-state methods, which use the views it finds.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_result);
        mContext = this;
        getMeasureResult();
        viewInit();
        isAlreadyGetCloudReport();
        isRegisterCustomer();
        SeekBarChangeListener();
        dataInit();
        getRelatedTimes();
        isCanConsult();
    }

    /**
     * For communities other than the manufacturer one, fetches "leftTimes" and stores it as
     * "bond_doc", replacing any local decrement with the server's count.
     */
    private void getRelatedTimes()
    {
        String communityId = Utils.getStringSharedPreference(this, "communityId");
        //厂商以外的用户进行次数查询
        if (!COMMUNITY_ID_MAGICMED.equals(communityId))
        {
            HttpMethod.getHttpInstance(this, this).getRelatedTimes("servicePackage_ecg", new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Logger.i("次数查询失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String res = response.body().string();
                    Logger.json(res);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }

                    if (FBStr.getInteger("result") == 0)
                    {
                        Logger.i("查询次数成功");
                        com.alibaba.fastjson.JSONObject data = FBStr.getJSONObject("data");
                        int remain = data.getIntValue("leftTimes");
                        Logger.i("剩余次数 =" + remain);
                        // The count is written from the network thread into shared preferences;
                        // updateReportState reads it on its next run.
                        Utils.setIntSharedPreference(measure_result.this, "bond_doc", remain);
                    }
                }
            });
        }
    }

    private void dataInit()
    {
        // Replaces the field's default link with the stored one.
        purchaseUrl = Utils.getStringSharedPreference(this, "purchase_link");
    }

    //自动延时
    private void extendSession()
    {
        HttpMethod.getHttpInstance(this, this).ExtendSession(Utils.getStringSharedPreference(mContext, "appaccountId"), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                showToast("连接服务器超时，请检查网络连接！");
                Logger.i("session 延时失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The cookie is stored before the status check, so even an unsuccessful reply can
                // update the session.
                List<String> cookieList = response.headers().values("Set-Cookie");
                if (cookieList.size() > 0)
                {
                    String cookie = cookieList.get(0);
                    String session = cookie.split(";")[0];
                    sp_manager.storeSession(mContext, session);
                }
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    if (FBStr.getInteger("result") == 0)//请求成功
                    {
                        Logger.i("延时请求成功,自动上传测量信息");
                        // postMeasureInfo returns early unless filepost is 0, so later resumes do
                        // not post the info again once it is stored.
                        postMeasureInfo(mMesureInfoBean);//自动上传测量信息
                    }
                    else
                    {
                        Log.d(TAG, "ResponseCallback = 不成功 " + FBStr.getString("msg"));
                        showToast(FBStr.getString("msg"));
                    }
                }
                else
                {
                    showToast("网络请求失败，请重新登录！");
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }

    /**
     * Fills the four chief-complaint fields from ECGData at send time, replacing the blanks set in
     * setMeasureInfoBean. On result 0 it sets filepost 1 and takes the server's "data" value as
     * the recording's ID, saving both to SQLite.
     */
    private void postMeasureInfo(MesureInfoBean bean)
    {
        if (mECGData.getECGDATA_filepost() != 0)
        {
            Logger.i("测量信息已上传，不需要再重复上传");
            return;
        }
        else
        {
            bean.setChiefComplaint_symptom(CheifTag.getCheifSymptom(mECGData.getECGDATA_mark()));
            bean.setChiefComplaint_diet(CheifTag.getCheifDief(mECGData.getECGDATA_mark()));
            bean.setChiefComplaint_activity(CheifTag.getCheifActivity(mECGData.getECGDATA_mark()));
            bean.setChiefComplaint_other(mECGData.getECGDATA_cheifother());
        }
        HttpMethod mHttpMethod = HttpMethod.getHttpInstance(this, this);
        mHttpMethod.PostMeasureInfo(bean, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    Logger.json(res);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    if (FBStr.getInteger("result") == 0)
                    {
                        Logger.i("上传测量信息成功");
                        mECGData.setECGDATA_filepost(1);//表示已上传测量信息
                        // The ID returned here replaces any earlier one; file upload, state
                        // update, diagnosis query and report URL all use it.
                        mECGData.setEcgDataUnicode(FBStr.getString("data"));
                        mecgOperate.updateECGDataUnicode(mECGData);
                        mecgOperate.updateECGFilepost(mECGData);
                    }
                    else if (FBStr.getInteger("result") == 2)
                    {
                        showToast(FBStr.getString("msg"));
                    }
                    else
                    {
                        showToast(FBStr.getString("msg"));
                    }
                }
                else
                {
                    showToast("网络请求失败，请重新登录！");
                }
            }
        });
    }

    /**
     * Takes the ECGData from the "ecgdata" intent extra, returns if the XML check finished the
     * activity, opens the recording and parses the XML. A version containing "2." fills the JSON
     * fields and the event list; otherwise the old maps are read. Without a server ID, one is
     * requested asynchronously.
     */
    private void getMeasureResult()
    {
        mMgcMeasure = MgcMeasure.getInstance();
        mECGData = (ECGData) getIntent().getSerializableExtra("ecgdata");
        // If the XML is missing or cannot be read, the page is finished and nothing more is read.
        isFileExist(mECGData.getECGDATA_address());//if the files is not exist,finish the page
        if (isFinishing()) return;
        path = mECGData.getECGDATA_address();//Path
        // Computed once here from the stored date; used when dragging starts.
        secondsNow = TimeUtils.getSeconds(mECGData.getECGDATA_date());

        mMgcMeasure.rcdOpen(path);

        /**解析测量信息XML文件*/
        mMAGICMEDJson = XMLParserStandard.read_xml(path);
        try
        {
            // If any node on this path is missing the exception is caught, xmlVersion stays empty,
            // and the old layout is used.
            xmlVersion = mMAGICMEDJson.getJSONObject("MAGICMED").getJSONObject("XMLInfo").getString("Version");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A substring test rather than an exact match: "2.0.1" selects the JSON layout.
        if (xmlVersion.contains("2."))//新版本
        {
            XML_VERSION_FLAG = true;
            try
            {
                // The first missing node throws and leaves the later JSON fields null; the catch
                // keeps onCreate going.
                mMeasureInfoJson = mMAGICMEDJson.getJSONObject("MAGICMED").getJSONObject("MeasureInfo");
                mMeasureTime = mMeasureInfoJson.getString("MeasureTime");
                mHeartRateJson = mMAGICMEDJson.getJSONObject("MAGICMED").getJSONObject("HeartRate");
                mRhythmEventJson = mMAGICMEDJson.getJSONObject("MAGICMED").getJSONObject("RhythmEvent");
                hasExceptionEvents();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else //初版
        {
            XML_VERSION_FLAG = false;
            /**解析测量信息XML文件*/
            mXmlDataMap = XMLParser.getXmlData(path);
            mHeartDataMap = (Map<String, Object>) mXmlDataMap.get("HeartRate");
            mMeasureInofMap = (Map<String, Object>) mXmlDataMap.get("MeasureInfo");
            mUserTirgList = (ArrayList<Map<String, Object>>) mXmlDataMap.get("UserTrig");
            mRhyBeanList = (ArrayList<RhyBlockBean>) mXmlDataMap.get("RhythmEvent");
            Logger.d("心率异常事件" + mRhyBeanList);
        }
        // A recording without a server ID gets one from getEcgDataId; uploads before that reply
        // use the missing ID.
        if (mECGData.getEcgDataUnicode() == null)
        {
            getEcgDataId();
        }
    }

    /**
     * 无ID主动获取测量信息
     */
    private void getEcgDataId()
    {
        String measureTime = TimeUtils.getNormalDate(mECGData.getECGDATA_date());
        long timestamp = Long.valueOf(TimeUtils.dateToStamp(measureTime));
        String appuserId = sp_manager.getLoginUserID(measure_result.this);
        Logger.i("开始时间" + String.valueOf(timestamp) + "user id = " + appuserId);
        HttpMethod.getHttpInstance(this, this).getEcgDataId(appuserId, String.valueOf(timestamp), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Logger.i("连接服务器超时，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    Logger.json(FBStr.toString());
                    if (FBStr.getInteger("result") == 0)
                    {
                        String ecgDataId = FBStr.getString("data");
                        mECGData.setEcgDataUnicode(ecgDataId);
                        mecgOperate.updateECGDataUnicode(mECGData);
                    }
                }
                else
                {
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }

    /**
     * Sets RHYTHM_EVENT_FLAG and builds one RhyBlockBean per key of RhythmEvent. Inside each,
     * "Type" sets the type and every other key adds the next numbered event. Example: keys Type,
     * EVENT0, EVENT1 give a typed bean with two events. A JSONException ends that bean's events,
     * but the partly filled bean is still added.
     */
    private void hasExceptionEvents()
    {
        if (mRhythmEventJson.length() > 0)
        {
            Logger.i("RhythmEvent = " + mRhythmEventJson.length());
            RHYTHM_EVENT_FLAG = true;//set rhythm-map button
            mRhyBeanList = new ArrayList<>();
            Iterator iterator1 = mRhythmEventJson.keys();
            while (iterator1.hasNext())
            {
                String key1 = (String) iterator1.next();//Rhythm Event Type
                Logger.i("事件类型" + key1);
                RhyBlockBean bean = new RhyBlockBean();
                try
                {
                    JSONObject value1 = mRhythmEventJson.getJSONObject(key1);
                    int eventIndex = 0;

                    Iterator iterator2 = value1.keys();
                    while (iterator2.hasNext())
                    {
                        String key2 = (String) iterator2.next();
                        String value2 = value1.getString(key2);
                        if ("Type".equals(key2))
                        {
                            bean.setType(value2);
                        }
                        else
                        {
                            /*获取Event事件*/
                            String time = value1.getJSONObject("EVENT" + String.valueOf(eventIndex)).getString("Time");
                            String duration = value1.getJSONObject("EVENT" + String.valueOf(eventIndex)).getString("Duration");
                            Logger.i(time + " " + duration);
                            RhyBlockBean.Event event = new RhyBlockBean.Event();
                            event.setTime(time);
                            event.setDuration(duration);
                            bean.addEVENT(event);
                            eventIndex++;
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                mRhyBeanList.add(bean);
            }
        }
    }

    private void isFileExist(String path)
    {
        // The stored address is a base name; the recording's XML is expected at that name plus
        // ".xml", and must read as XML.
        File file = new File(path + ".xml");
        Log.w(TAG, "isFileExist = " + path + ".xml");
        if (!file.exists() || XMLParserStandard.read_xml(path) == null)
        {
            Toast.makeText(measure_result.this, "文件不存在，请删除记录！", Toast.LENGTH_SHORT).show();
            // Both onBackPressed and finish are called; getMeasureResult then checks isFinishing
            // and stops reading.
            onBackPressed();
            finish();
        }
    }


    /**
     * 搜索ID提供对象给布局中的控件
     */
    private void viewInit()
    {
        image_back = (ImageView) findViewById(R.id.image_back);
        mHistoryView = (HistoryECGView) findViewById(R.id.historyView);
        text_measuretime = (TextView) findViewById(R.id.text_measuretime);
        text_realtime = (TextView) findViewById(R.id.text_realtime);
        mapmin = (MapBackgroundView) findViewById(R.id.mapmin);
        mHeartRateBack = (HeartRateBack) findViewById(R.id.hr_background);
        mHeartRatePoint = (HeartRatePoint) findViewById(R.id.hr_heartpoint);
        mHeartRateMark = (HeartRateMark) findViewById(R.id.hr_heartmark);
        mAbnormalTag = (RadioGroupEx) findViewById(R.id.rg_abnomaltag);
        text_finish = (TextView) findViewById(R.id.text_finish);
        heart_rate = (TextView) findViewById(R.id.heart_rate);
        heart_analyze = (Button) findViewById(R.id.tv_heartanalyze);
        heart_analyze.setOnClickListener(this);
        measureResult = (Button) findViewById(R.id.tv_measureresult);
        measureResult.setOnClickListener(this);
        rl_represult = (RelativeLayout) findViewById(R.id.rl_represult);
        rl_measresult = (RelativeLayout) findViewById(R.id.rl_measresult);
        rl_hearteducation = (RelativeLayout) findViewById(R.id.rl_hearteducation);
        rl_hearteducation.setOnClickListener(this);
        abnormalList = (LinearLayout) findViewById(R.id.rl_abnormallist);
        ll_state = (LinearLayout) findViewById(R.id.ll_state);
        normaltext = (TextView) findViewById(R.id.normaltext);

        tv_zdxl = (TextView) findViewById(R.id.tv_zdxl);
        tv_zxxl = (TextView) findViewById(R.id.tv_zxxl);
        tv_pjxl = (TextView) findViewById(R.id.tv_pjxl);
        tv_yhbj = (TextView) findViewById(R.id.tv_yhbj);
        tv_fcfh = (TextView) findViewById(R.id.tv_fcfh);
        tv_fczccx = (TextView) findViewById(R.id.tv_fczccx);
        tv_tbcs = (TextView) findViewById(R.id.tv_tbcs);
        tv_tbfw = (TextView) findViewById(R.id.tv_tbfw);
        tv_sxxdgs = (TextView) findViewById(R.id.tv_sxxdgs);
        tv_ssxxdgs = (TextView) findViewById(R.id.tv_ssxxdgs);
        tv_sxzb = (TextView) findViewById(R.id.tv_sxzb);
        tv_ssxzb = (TextView) findViewById(R.id.tv_ssxzb);

        iv_healthstate = (ImageView) findViewById(R.id.iv_healthstate);
        iv_healthword = (TextView) findViewById(R.id.iv_healthword);

        /*获取云报告*/
        getClouReport = (TextView) findViewById(R.id.tv_cloureport);
        getClouReport.setOnClickListener(this);
        /*获取医生报告*/
        String communityId = Utils.getStringSharedPreference(this, "communityId");
        // The customer type depends only on the "communityId" preference: either of the two
        // constants picks its type, and anything else, including an empty value, picks "others".
        if (COMMUNITY_ID_MAGICMED.equals(communityId))
        {
            Logger.i("厂商账户");
            mCustomerType = CUSTOMER_TYPE_MAGICMED;
        }
        else if (COMMUNITY_ID_YOUZAN.equals(communityId))
        {
            Logger.i("有赞账户");
            mCustomerType = CUSTOMER_TYPE_YOUZAN;
        }
        else
        {
            Logger.i("其他账户");
            mCustomerType = CUSTOMER_TYPE_OTHERS;
        }
        getDocReport = (TextView) findViewById(R.id.tv_docreport);
        getDocReport.setOnClickListener(this);
        // Once the doctor report is ready, the cloud button is hidden.
        if (mECGData.getECGDATA_diagdoc() == 2)
        {
            getClouReport.setVisibility(View.GONE);
        }

        /*主诉Display*/
        chiefDisplay = (TextView) findViewById(R.id.tv_chiefdisplay);
        chiefDisplay.setOnClickListener(this);

        image_back.setOnClickListener(this);
        text_finish.setOnClickListener(this);
        // The database helper and progress dialog are created here, so viewInit must run before
        // any handler message or callback that uses them.
        mecgOperate = new ECGSQLiteOperate(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);//设置进度条不可取消

    }

    /**
     * The seek bar maximum is the recording's sample count, so progress is a sample index; moving
     * it redraws the window ending at that index and moves the heart-rate marker.
     */
    private void SeekBarChangeListener()
    {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar_progress);
        mSampleCount = (int) mMgcMeasure.rcdGetSampleCount();
        mSeekBar.setMax(mSampleCount);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Positions short of one full window snap back to 0 without redrawing; the
                // setProgress(0) call comes back into this method with 0 and takes the same
                // branch. Example: LimitCount 1500, progress 1000 resets to 0.
                if (progress < LimitCount)
                {
                    seekBar.setProgress(0);
                    CurrentIndex = 0;
                    mHandler.sendEmptyMessage(msg_reflashtime);

                }
                else
                {
                    CurrentIndex = progress;
                    mHandler.sendEmptyMessage(msg_reflashtime);
                    // Reads the LimitCount samples that end at CurrentIndex, so the view always
                    // shows a full window.
                    ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
                    rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
                    mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
                }
                // Before heartRateViewInit has loaded a series, only the waveform moves.
                if (rawHRdata == null || hrDataLen == 0)
                {
                    return;
                }
                // One heart-rate point covers hrInterval * 250 progress steps: with interval 5
                // that is 1250, so progress 3000 gives point 2.
                pointIndex = seekBar.getProgress() / (hrInterval * 250);

                if (pointIndex < rawHRdata.length)
                {
                    heart_rate.setText(rawHRdata[pointIndex] + "");
                    mHeartRatePoint.DrawHRPoint(hrDataLen, pointIndex, rawHRdata[pointIndex]);
                }

            }

            // Draws on first touch, so a tap without dragging still shows the window ending at
            // that position.
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                Logger.i("onStartTrackingTouch" + seekBar.getProgress());
                int progress = seekBar.getProgress();
                if (progress < LimitCount)
                    return;
                CurrentIndex = progress;
                mHandler.sendEmptyMessage(msg_reflashtime);
                text_realtime.setText(TimeUtils.getRealTime((CurrentIndex / 250), secondsNow, mMeasureStartTime));

                ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
                rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
                mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }


    /**
     * Relabels the complaint button once a cloud report or doctor request exists, and removes the
     * cloud button when docdownl is 1.
     */
    private void isAlreadyGetCloudReport()
    {
        /*测量已获取云报告或已请求医生*/
        if (mECGData.getECGDATA_report() == 1 || mECGData.getECGDATA_diagdoc() == 1)
        {
            Logger.i("以获取云报告");
            chiefDisplay.setText("查看主诉");
        }
        if (mECGData.getECGDATA_docdownl() == 1)
        {
            getClouReport.setEnabled(false);
            getClouReport.setVisibility(View.GONE);
        }
    }

    /*好友注册检查*/
    private void isRegisterCustomer()
    {
        // INVISIBLE keeps the buttons' layout space while hiding them for friend-trial users.
        if (sp_manager.getFriendTag(this) == 1)
        {
            getClouReport.setVisibility(View.INVISIBLE);
            getDocReport.setVisibility(View.INVISIBLE);
            chiefDisplay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so it acts on the mECGData and database helper of the latest instance. New marks are
     * ORed into the stored bits, so bits can be added but not cleared here: 0b0101 | 0b0010 gives
     * 0b0111. The free text is replaced and the record saved.
     */
    public static void setTagdata(int cheifList, String others)
    {
        int tag = mECGData.getECGDATA_mark() | cheifList;
        mECGData.setECGDATA_mark(tag);
        mECGData.setECGDATA_cheifother(others);
        mecgOperate.updateECGMark(mECGData);
    }

    /**
     * LimitCount comes from the view on first use. A recording no longer than CurrentIndex is
     * drawn whole from sample 0 with the seek bar at the end; otherwise the window ending at
     * CurrentIndex is drawn. Example: LimitCount 1500 and 1000 samples draws samples 0 to 1000.
     */
    private void historyECGViewInit()
    {
        mHistoryView.setSeekBar(mSeekBar);
        mHistoryView.setGridPixel(mapmin.getMapSpace());
        text_measuretime.setText(TimeUtils.getNormalDate(mMeasureStartTime));
        if (LimitCount == 0)
        {
            LimitCount = mHistoryView.getViewContainDataCount();
            CurrentIndex = LimitCount;
        }
        if (mSampleCount <= CurrentIndex)
        {
            mSeekBar.setProgress(mSampleCount);
            ECGdata = mMgcMeasure.rcdReadData(0, mSampleCount);
            rawQRSdata = mMgcMeasure.rcdGetQRS(0, mSampleCount);
            mHistoryView.DrawData(ECGdata, 0, rawQRSdata);
        }
        else
        {
            // On first entry CurrentIndex equals LimitCount, so the thumb sits at 0 while the
            // first full window is shown.
            mSeekBar.setProgress(CurrentIndex > LimitCount ? CurrentIndex : 0);
            ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
            rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
            mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
        }
    }

    private void heartRateViewInit()
    {
        /*初始化测量时间*/
        text_realtime.setText(TimeUtils.getNormalDate(mMeasureStartTime));
        /**
         *  rawHRdata;
         hr_DataLen;
         hr_Interval;
         */
        if (XML_VERSION_FLAG)//新版本
        {
            try
            {
                // The JSON layout stores the series as a decimal string parsed by StringToInt; the
                // old layout stores hex, parsed by hexStringToInt.
                rawHRdata = DataConvert.StringToInt(mHeartRateJson.getString("Data"));
                hrDataLen = Integer.valueOf(mHeartRateJson.getString("DataLen"));
                hrInterval = Integer.valueOf(mHeartRateJson.getString("Interval"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else //老版本
        {
            rawHRdata = DataConvert.hexStringToInt((String) mHeartDataMap.get("HR"));
            hrDataLen = Integer.valueOf((String) mHeartDataMap.get("DataLen"));
            hrInterval = Integer.valueOf((String) mHeartDataMap.get("Interval"));
        }

        getMaxAndMin(rawHRdata);
        // Integer mean of the extremes, e.g. 58 and 121 give 89; the same value goes to the
        // background, marker and point views.
        mHeartRateBack.setMeanHeat((maxNum + minNum) / 2);
        mHeartRateBack.DrawHRData(rawHRdata);

        // Keeps the marker inside the series when the saved index is past its end.
        if (pointIndex >= rawHRdata.length)
        {
            pointIndex = rawHRdata.length - 1;
        }

        heart_rate.setText(rawHRdata[pointIndex] + "");
        mHeartRateMark.setMeanHeat((maxNum + minNum) / 2);

        mHeartRatePoint.setSeekBar(mSeekBar);
        mHeartRatePoint.setGridPixel(mapmin.getMapSpace());
        mHeartRatePoint.setMeanHeat((maxNum + minNum) / 2);
        mHeartRatePoint.DrawHRPoint(hrDataLen, pointIndex, rawHRdata[pointIndex]);
    }

    /**
     * The abnormal view appears when RHYTHM_EVENT_FLAG is set and the event list is null or
     * non-empty; the flag is set only by hasExceptionEvents. Each event type becomes a 130x30 dp
     * radio button, and checking one draws its events on the heart-rate mark view.
     */
    private void showHealthAnalysis()
    {
        if (RHYTHM_EVENT_FLAG == true && (mRhyBeanList == null || mRhyBeanList.size() > 0))//有异常
        {
            iv_healthstate.setImageDrawable(getResources().getDrawable(R.drawable.abnormal));
            iv_healthword.setText("异常");
            normaltext.setText("出现以下异常，请精心呵护，及时就医！");
            abnormalList.setVisibility(View.VISIBLE);
            // This runs on every refresh, i.e. every resume, so old buttons are removed first to
            // avoid duplicates.
            mAbnormalTag.removeAllViews();
            for (int i = 0; i < mRhyBeanList.size(); i++)
            {
                RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.abnormal_button, null, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 130), DensityUtil.dip2px(this, 30));
                button.setLayoutParams(params);
                String eventType = mRhyBeanList.get(i).getType();
                Logger.i("异常事件 = " + eventType);
                button.setText(mRhyBeanList.get(i).getType());
                // A final copy of i is needed for the listener to know which event list to draw.
                final int index = i;
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            Logger.i("查看事件");
                            mHeartRateMark.DrawHRMark(mRhyBeanList.get(index), rawHRdata, hrDataLen, hrInterval);
                        }
                    }
                });
                mAbnormalTag.addView(button);
            }
        }
        else
        {
            iv_healthstate.setImageDrawable(getResources().getDrawable(R.drawable.normal));
            iv_healthword.setText("正常");
            // With no event list shown, extra top padding is added to the state layout.
            ll_state.setPadding(0, DensityUtil.dip2px(this, 40), 0, 0);
            abnormalList.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the summary table. JSON values are shown as stored with units added; old-layout AF and
     * pause values are divided by 10 in integer math, e.g. "37" shows as 3. The ventricular ratio
     * is the sum of the isolated, couplet and triplet ratios, and both ratios are shown as a band
     * from getPreBeatState.
     */
    private void showSignificanceItems()
    {
        if (XML_VERSION_FLAG)//新版本
        {
            try
            {
                tv_zdxl.setText(mMeasureInfoJson.getString("HR_Overall_Max"));
                tv_zxxl.setText(mMeasureInfoJson.getString("HR_Overall_Min"));
                tv_pjxl.setText(mMeasureInfoJson.getString("HR_Overall_Avg"));
                tv_yhbj.setText(mMeasureInfoJson.getString("nUserTrigs"));
                tv_fcfh.setText(mMeasureInfoJson.getString("AF_Burden") + "%");
                tv_fczccx.setText(mMeasureInfoJson.getString("AF_Longest") + "s");
                tv_tbcs.setText(mMeasureInfoJson.getString("Pause_nEps"));
                String tbfw = mMeasureInfoJson.getString("Pause_Shortest") + "s~" + mMeasureInfoJson.getString("Pause_Longest") + "s";
                tv_tbfw.setText(tbfw);
                tv_sxxdgs.setText(mMeasureInfoJson.getString("VT_nEps"));
                tv_ssxxdgs.setText(mMeasureInfoJson.getString("SVT_nEps"));

                // Example: 0.4 + 0.3 + 0.5 = 1.2 falls in the "偶发" band.
                double prebeat = Double.valueOf(mMeasureInfoJson.getString("VE_Isolated_Ratio"))
                        + Double.valueOf(mMeasureInfoJson.getString("VE_Couplet_Ratio"))
                        + Double.valueOf(mMeasureInfoJson.getString("VE_Triplet_Ratio"));
                Log.w(TAG, "showSignificanceItems: " + prebeat);
                tv_sxzb.setText(getPreBeatState(prebeat));
                tv_ssxzb.setText(getPreBeatState(Double.valueOf(mMeasureInfoJson.getString("SVE_Ratio"))));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else//老版本
        {
            tv_zdxl.setText((String) mMeasureInofMap.get("HR_Overall_Max"));
            tv_zxxl.setText((String) mMeasureInofMap.get("HR_Overall_Min"));
            tv_pjxl.setText((String) mMeasureInofMap.get("HR_Overall_Avg"));
            // The old layout counts UserTrig entries instead of reading a stored count.
            tv_yhbj.setText(mUserTirgList.size() + "");
            tv_fcfh.setText(Integer.valueOf((String) mMeasureInofMap.get("AF_Burden")) / 10 + "%");
            tv_fczccx.setText(Integer.valueOf((String) mMeasureInofMap.get("AF_Longest")) / 10 + "");
            tv_tbcs.setText((String) mMeasureInofMap.get("Pause_nEps"));
            String tbfw = Integer.valueOf((String) mMeasureInofMap.get("Pause_Shortest")) / 10 + "s~"
                    + Integer.valueOf((String) mMeasureInofMap.get("Pause_Longest")) / 10 + "s";
            tv_tbfw.setText(tbfw);
            tv_sxxdgs.setText((String) mMeasureInofMap.get("VT_nEps"));
            tv_ssxxdgs.setText((String) mMeasureInofMap.get("SVT_nEps"));

            int prebeat = Integer.valueOf((String) mMeasureInofMap.get("VE_Isolated_Ratio"))
                    + Integer.valueOf((String) mMeasureInofMap.get("VE_Couplet_Ratio"))
                    + Integer.valueOf((String) mMeasureInofMap.get("VE_Triplet_Ratio"));

            tv_sxzb.setText(getPreBeatState(prebeat));
            tv_ssxzb.setText(getPreBeatState(Integer.valueOf((String) mMeasureInofMap.get("SVE_Ratio"))));
        }

    }

    /**
     * Builds the bean uploaded by postMeasureInfo from ECGData, login data and the MeasureInfo
     * JSON. When that JSON is unavailable, as in the old layout, the exception is caught and only
     * the four fields set before the try are filled.
     */
    private void setMeasureInfoBean()
    {

        mMesureInfoBean = new MesureInfoBean();
        mMesureInfoBean.setAppuserId(sp_manager.getLoginUserID(this));
        mMesureInfoBean.setMeasureSecondLength(mECGData.getECGDATA_time() + "");
        mMesureInfoBean.setDeviceMac(sp_manager.getDeviceMAC(this));
        mMesureInfoBean.setMeasureStartTime(TimeUtils.getNormalDate(mECGData.getECGDATA_date()));

        try
        {
            mMesureInfoBean.setTotalBeats(mMeasureInfoJson.getString("TotalBeats"));
            mMesureInfoBean.setHrOverallMax(mMeasureInfoJson.getString("HR_Overall_Max"));
            mMesureInfoBean.setHrOverallMin(mMeasureInfoJson.getString("HR_Overall_Min"));
            mMesureInfoBean.setHrOverallAvg(mMeasureInfoJson.getString("HR_Overall_Avg"));
            mMesureInfoBean.setAfBurden(mMeasureInfoJson.getString("AF_Burden"));
            mMesureInfoBean.setAfLongest(mMeasureInfoJson.getString("AF_Longest"));
            mMesureInfoBean.setPauseNeps(mMeasureInfoJson.getString("Pause_nEps"));
            mMesureInfoBean.setPauseShortest(mMeasureInfoJson.getString("Pause_Shortest"));
            mMesureInfoBean.setPauseLongest(mMeasureInfoJson.getString("Pause_Longest"));
            mMesureInfoBean.setVtNeps(mMeasureInfoJson.getString("VT_nEps"));
            mMesureInfoBean.setSvtNeps(mMeasureInfoJson.getString("SVT_nEps"));
            mMesureInfoBean.setVeIsolatedRatio(mMeasureInfoJson.getString("VE_Isolated_Ratio"));
            mMesureInfoBean.setVeCoupletRatio(mMeasureInfoJson.getString("VE_Couplet_Ratio"));
            mMesureInfoBean.setVeTripletRatio(mMeasureInfoJson.getString("VE_Triplet_Ratio"));
            mMesureInfoBean.setSveBeats(mMeasureInfoJson.getString("SVE_Beats"));
            mMesureInfoBean.setnUserTrigs(mMeasureInfoJson.getString("nUserTrigs"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Left blank here; postMeasureInfo fills the complaint fields from the marks at upload
        // time.
        mMesureInfoBean.setChiefComplaint_symptom("");
        mMesureInfoBean.setChiefComplaint_diet("");
        mMesureInfoBean.setChiefComplaint_activity("");
        mMesureInfoBean.setChiefComplaint_other("");
    }

    /**
     * 获取最大值和最小值
     */
    private void getMaxAndMin(int[] data)
    {
        if (data != null && data.length > 0)
        {
            maxNum = data[0];
            minNum = data[0];
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] > maxNum)
                {
                    maxNum = data[i];
                }
                if (data[i] < minNum)
                {
                    minNum = data[i];
                }
            }
        }
    }


    /**
     * Bands: below 1 gives "极少", 1 to 5 inclusive "偶发", above 5 "频发"; e.g. 5 is "偶发" and 5.01 is
     * "频发". NaN fails every comparison and lands in "频发".
     */
    private String getPreBeatState(double pb)
    {
        String states = "";
        if (pb < 1)
        {
            states = "极少";
        }
        else if (1 <= pb && pb <= 5)
        {
            states = "偶发";
        }
        else
        {
            states = "频发";
        }
        return states;
    }

    /*加载云报告*/
    private void getReportView()
    {
        Intent intentreport = new Intent(measure_result.this, report_acquire.class);
        intentreport.putExtra("urlhtml5", "http://mobile.vendor.example/#/report/" + mECGData.getEcgDataUnicode());
        startActivity(intentreport);
    }


    /*更改测量状态
    * 医生服务*/
    private void updateMeasureState()
    {
        HttpMethod.getHttpInstance(this, this).UpdateMeasureState(mECGData.getEcgDataUnicode(), 4, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.w(TAG, "onFailurePostFiles = " + call.request().body().toString() + "  " + e.getMessage());
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    String res = response.body().string();
                    Logger.json(res);
                    com.alibaba.fastjson.JSONObject FBStr;
                    try
                    {
                        FBStr = JSON.parseObject(res);
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                    if (FBStr == null || FBStr.size() <= 0)
                    {
                        showToast("数据解析错误！");
                        return;
                    }
                    //成功
                    if (FBStr.getInteger("result") == 0)
                    {
                        mECGData.setECGDATA_diagdoc(1);//表示已请求医生
                        mecgOperate.updateECGDiagdoc(mECGData);
                        mHandler.sendEmptyMessage(msg_updateReportState);
                        upDateRemainTimes();
                        showToast("请等待医生诊断后，查看医生报告。。。");
                        Logger.i("修改测量状态，将结果推送给医生··· ");
                    }
                    else if (FBStr.getInteger("result") == 2)
                    {
                        showToast(FBStr.getString("msg"));//显示错误内容
                    }
                    else
                    {
                        showToast(FBStr.getString("msg"));//显示错误内容
                    }
                }
                else
                {
                    showToast("网络请求失败，请重新登录！");
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }


    /**
     * Safe to call from any thread since it only posts to ToastShow; the text travels through
     * mToastMessage.
     */
    private void showToast(String str)
    {
        mToastMessage = str;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    /**
     * The full redraw runs 100 ms after this call through mHandler, on every resume, while the
     * report buttons are restyled at once.
     */
    @Override
    protected void onResume()
    {
        mHandler.sendEmptyMessageDelayed(msg_reflashdata, 100);
        Logger.i("filepost state = " + mECGData.getECGDATA_filepost() + " diagdoc state = " + mECGData.getECGDATA_diagdoc());
        updateReportState();
        super.onResume();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Pending handler messages are removed so the delayed refresh cannot run after destroy.
     * Friend-trial recordings are deleted on leaving. Otherwise, if the info was read but never uploaded,
     * one more extendSession → postMeasureInfo attempt is made.
     */
    @Override
    protected void onDestroy()
    {
        mHandler.removeCallbacksAndMessages(null);
        if (sp_manager.getFriendTag(this) == 1)//好友体验结束
        {
            FileUtil.deleteFile(mECGData.getECGDATA_address());
        }
        else if (mECGData.getECGDATA_filepost() == 0 && mMesureInfoBean != null)
        {
            extendSession();
        }

        super.onDestroy();
    }

    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject msg)
    {

    }


    @Override
    public void ClientReturnMsg(String msg)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        if (msg.equals("FEEDBACK_MESSAGE_NET_ERROR"))//网络错误，服务器连接错误
        {
            showToast("连接服务器超时，请检查网络连接！");
        }
        else if (msg.equals("FEEDBACK_MESSAGE_SEND_FAIL"))//发送出错
        {
            showToast("信息发送失败，请重新发送！");
        }
        else if (msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE"))//返回出错
        {
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }
}
