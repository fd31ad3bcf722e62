/*
 * Home screen shown after login: it builds the toolbar, a sliding drawer menu and a looping
 * carousel of eight pages with a four-dot indicator, checks Bluetooth LE support, starts
 * BluetoothLeService and has MagitorMonitorControl start scanning. onCreate also fires three
 * background HTTP requests whose OkHttp callbacks write results to shared preferences or to the
 * SQLite ECG table. As the ClientFeedback target of HttpMethod it turns server replies into toasts
 * and renews an expired session. A broadcast receiver shows a firmware-upgrade dialog when the
 * monitor reports ready while start_page.upgradeFlag is set and this activity is on top. onDestroy
 * undoes the receiver registrations made in onCreate.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.ViewPagerAdapter;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.beta.Beta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The activity is both the click listener for the toolbar icons, carousel buttons and exit row,
 * and the ClientFeedback passed to HttpMethod.getHttpInstance, so server replies come back through
 * ClientReturnMap and ClientReturnMsg.
 */
public class main_menu extends BaseActivity implements View.OnClickListener , ClientFeedback{
    /**
     * Set in onCreate from the shared MagitorMonitorControl instance, and set to null in onDestroy
     * after its receiver is unregistered.
     */
    public MagitorMonitorControl monitorControl;
    private static final String TAG = main_menu.class.getSimpleName();
    /**
     * Request code sent with the enable-Bluetooth intent; onActivityResult only forwards to super,
     * so the user's answer is not checked here.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private LinearLayout mLinearIndicator;
    //系统屏幕宽高
    private int screenWidth;
    private int screenHeight;
    private ViewPager mViewPager;
    private RelativeLayout mViewPagerContainer;
    private long mLastTime;
    /**
     * Built from the class name so the action string is specific to this activity; it is added to
     * the receiver's filter, but onReceive only acts on ACTION_MONITOR_READY.
     */
    private static final String ACTION_DISCONNECTED = main_menu.class.getName() + "ACTION_DISCONNECTED";
    /**
     * Window in milliseconds within which a second back press exits the app; see onBackPressed.
     */
    private final int INTERVAL_MS  = 2000;

    /**
     * Index of the indicator dot that is currently disabled, which marks the page on screen; it
     * stays in 0..3 because it is only set to position - 2 for positions 2 to 5.
     */
    private int indicatorIndex = 0;
    /**
     * Field used as the loop counter in getDocResult.
     */
    private int idx = 0;
    private HttpMethod mHttpMethod;
    private ECGSQLiteOperate mECGSQLiteOperate;
    /**
     * Created in upgradeProgressInit with a title and no cancel, but never shown by this class;
     * being static, other code can reach it without a reference to this activity.
     */
    public static ProgressDialog mProgressDialog;
    //监听监测设备的连接状态
    private MagitorMonitorControl.MonitorStatusListener mMonitorStatusListener = new MagitorMonitorControl.MonitorStatusListener() {
        @Override
        public void scanning() {}

        @Override
        public void stopScanning() {}

        @Override
        public void scanTimeout() {
            Logger.i("scanTimeout");
        }

        @Override
        public void connected() {
            Logger.i("connected");
        }

        @Override
        public void connecting() {}

        @Override
        public void disconnected()
        {

        }

        @Override
        public void reconnecting() {

        }

        @Override
        public void reconnectTimeout() {
        }

        @Override
        public void readyForWorking() {

        }

        @Override
        public void dataIntervalException() {
        }
    };
    /**
     * Registered in onCreate for ACTION_MONITOR_READY and ACTION_DISCONNECTED and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver monitorStatuReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();

            //监听数据解析状态--就绪
            if (MagitorMonitorControl.ACTION_MONITOR_READY.equals(action)) {
                // The dialog is built only when start_page's static upgrade flag is set and this
                // activity is the top one, so it uses this screen as its window.
                if(start_page.upgradeFlag)
                {
                    if(isActivityTop(main_menu.class, context))
                    {
                        Logger.i("需要固件升级，提示用户升级");
                        alterDialogShow();
                    }
                }
            }
        }
    };
    //判断当前activity是否处于前台
    private boolean isActivityTop(Class cls, Context context)
    {
        // Reads the single most recent task from getRunningTasks(1) and compares its top
        // activity's class name with the full name of cls.
        ActivityManager manager =  (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        String topActivityName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return topActivityName.equals(cls.getName());
    }

    /**
     * Builds a dialog that can't be dismissed with back or an outside tap; its one button only
     * logs, and pressing it closes the dialog as AlertDialog buttons do by default.
     */
    private void alterDialogShow()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("固件升级提示：");
        alertDialog.setMessage("发现新版本");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Logger.i("固件下载完成，跳转到设备管理界面");
            }
        });
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before the init methods below, as they all look up views in
        // activity_main_menu.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String authorizeFlag = intent.getStringExtra("Flag");
        setContentView(R.layout.activity_main_menu);
        toolBarViewInit();
        slideMenuInit();
        mainMenuInit();
        bluetoothLeInit();
        bluetoothLeServiceStart();
        // Asks the Beta update library to check for a newer app version.
        Beta.checkUpgrade();

        // Gives HttpMethod this activity as both context and ClientFeedback; getPurchaseLink,
        // getVipInfo, ClientReturnMap and the exit button use this instance.
        mHttpMethod = HttpMethod.getHttpInstance(this, this);

        // The receiver is registered before monitorScan is called, so a ready broadcast sent once
        // scanning starts can reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MagitorMonitorControl.ACTION_MONITOR_READY);
        intentFilter.addAction(ACTION_DISCONNECTED);
        registerReceiver(monitorStatuReceiver, intentFilter);

        // Uses the application context for the shared instance; its receiver and the status
        // listener are set before monitorScan so events from the scan are delivered.
        monitorControl = MagitorMonitorControl.getInstance(getApplicationContext());
        monitorControl.registerReceiver();
        monitorControl.setMonitorStatusListener(mMonitorStatusListener);
        monitorControl.monitorScan();
        // The three requests run asynchronously; onCreate returns before any reply, and each
        // callback runs on an OkHttp worker thread.
        getDocResult();
        getVipInfo();
        getPurchaseLink();
    }


    /**
     * Fetches the purchase link; network failure and unparseable bodies are ignored. On result 0
     * it stores data.purchaseLink under the "purchase_link" preference.
     */
    private void getPurchaseLink(){

        mHttpMethod.getPurchaseLink(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Logger.json(str);
                JSONObject FBStr;
                try {
                    FBStr = JSON.parseObject(str);
                }
                catch (Exception e)
                {
                    return;
                }
                // Comparing through Integer.valueOf(0).equals means a reply without a "result"
                // key, where getInteger gives null, is skipped instead of being unboxed.
                if(FBStr != null && Integer.valueOf(0).equals(FBStr.getInteger("result")))
                {
                    String link = FBStr.getJSONObject("data").getString("purchaseLink");
                    Utils.setStringSharedPreference(main_menu.this,"purchase_link",link);
                }
            }
        });
    }

    /**
     * Reads the doctor-relation status. With relateStatus 1, leftTimes is stored in "bond_doc" and
     * sets "super_vip". For example leftTimes 5 gives super_vip false and bond_doc 5, while
     * leftTimes -1 gives super_vip true and bond_doc -1.
     */
    private void getVipInfo(){
        mHttpMethod.getRelatedInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Logger.json(str);
                JSONObject FBStr;
                try {
                    FBStr = JSON.parseObject(str);
                }
                catch (Exception e)
                {
                    return;
                }
                if(FBStr != null && Integer.valueOf(0).equals(FBStr.getInteger("result")))
                {
                    int status = FBStr.getJSONObject("data").getIntValue("relateStatus");
                    if(status == 1)//已关联并可用
                    {
                        Logger.i("已关联且可用");
                        int remain = FBStr.getJSONObject("data").getJSONObject("diagnosisCode").getIntValue("leftTimes");
                        if(remain == -1)//无限远程诊断VIP
                        {
                            Utils.setBooleanSharedPreference(main_menu.this,"super_vip",true);
                        }
                        else
                        {
                            Utils.setBooleanSharedPreference(main_menu.this,"super_vip",false);
                        }
                        // The raw count is stored even when it is -1, so readers of "bond_doc"
                        // must treat -1 as unlimited and not as a count.
                        Utils.setIntSharedPreference(main_menu.this,"bond_doc",remain);
                    }
                    else//未关联或不可用
                    {
                        // For any other status the count is zeroed, while "super_vip" keeps
                        // whatever value was stored before.
                        Utils.setIntSharedPreference(main_menu.this,"bond_doc",0);
                    }
                }
            }
        });
    }

    /**
     * Loads every ECG record of the logged-in phone from SQLite and, for each one whose diagdoc
     * flag is 1, asks the server for the doctor's diagnosis by the record's unicode. A reply with
     * result 0 flips the flag to 2 and writes it back, so later launches stop querying that
     * record. Each record gets its own request.
     */
    private void getDocResult()
    {
        mECGSQLiteOperate = new ECGSQLiteOperate(main_menu.this);//数据库操作对象
        ArrayList<ECGData> mlist = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(main_menu.this));

        for (idx = 0; idx < mlist.size(); idx++)
        {
            // The record is captured in a final local because the loop finishes before any
            // callback runs; idx would by then point past the list.
            final ECGData data = mlist.get(idx);
            if(data.getECGDATA_diagdoc() == 1)//医生尚未诊断，需要去服务器更新结果
            {
                //通过服务器获取医生诊断结果
                HttpMethod.getHttpInstance(main_menu.this, main_menu.this)
                        .GetDiagnoseResult(data.getEcgDataUnicode(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                showToast("连接服务器超时，请检查网络连接！");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String str = response.body().string();
                                    JSONObject FBStr;
                                    try {
                                        FBStr = JSON.parseObject(str);
                                    }
                                    catch (Exception e)
                                    {
                                        return;
                                    }
                                    // An empty JSON object is treated as a parse error and shows a
                                    // toast.
                                    if (FBStr == null || FBStr.size() <= 0)
                                    {
                                        showToast("数据解析错误！");
                                        return;
                                    }
                                    int result = FBStr.getInteger("result");
                                    if (result == 0)//反馈执行成功
                                    {
                                        // Only records with flag 1 are queried, so setting 2 here
                                        // keeps this record out of the next getDocResult run.
                                        data.setECGDATA_diagdoc(2);//医生诊断结果已收到
                                        mECGSQLiteOperate.updateECGDiagdoc(data);
                                        Logger.i("医生诊断已完成");
                                    }
                                    else{
                                        Logger.i("***医生诊断"+ FBStr.getString("msg"));
                                    }
                                } else {
                                    showToast("网络请求失败，请重新登录！");
                                    // On a non-success status the body is still read, but only for
                                    // the debug log.
                                    Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                                }
                            }
                        });
            }
        }
    }


    private void toolBarViewInit()
    {
        // Both toolbar icons are routed to onClick, which opens the drawer or the about_heart
        // screen.
        this.findViewById(R.id.image_slidingmenu).setOnClickListener(this);
        this.findViewById(R.id.image_heart).setOnClickListener(this);
    }

    //侧滑菜单
    private void slideMenuInit()
    {

        // Each drawer row is a map with "pic" and "name"; the text and icon arrays are paired by
        // index, and their order must match the positions handled in onItemClick.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        //初始化侧滑菜单的文字和图标
        String[] mStrArrayMenuText ={"用户档案", "快速上手", "设备管理", "修改密码", "意见反馈", "关于我们"};
        int[] mIntArrayMenuIconId ={R.drawable.menu_user, R.drawable.menu_fast, R.drawable.menu_device, R.drawable.menu_overpsw,R.drawable.menu_suggest, R.drawable.menu_aboutus};
        ListView listView = (ListView) findViewById(R.id.list_menu);
        //创建一个 List 集合，List集合的元素是 Map
        for (int i = 0; i < mStrArrayMenuText.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("pic", mIntArrayMenuIconId[i]);
            listItem.put("name", mStrArrayMenuText[i]);
            list.add(listItem);
        }
        // SimpleAdapter binds "pic" to the icon view and "name" to the text view of each
        // slide_menu_list_item row.
        SimpleAdapter mAdapter = new SimpleAdapter(
                this,list, R.layout.slide_menu_list_item,
                new String[]{"pic", "name"},
                new int[]{R.id.image_menuicom, R.id.text_memutext});
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos follows the order of the menu arrays, for example pos 2 is the device row
                // and opens device_manage; any other position does nothing.
                switch (pos)
                {
                    case 0:
                        Intent custom_intent = new Intent(main_menu.this, customer_paper.class);
                        startActivity(custom_intent);
                        break;

                    case 1:
                        Intent fast_intent = new Intent(main_menu.this, fast_operate.class);
                        startActivity(fast_intent);
                        break;

                    case 2:
                        Intent device_intent = new Intent(main_menu.this, device_manage.class);
                        startActivity(device_intent);
                        break;

                    case 3:
                        Intent modify_intent = new Intent(main_menu.this, modify_psw.class);
                        startActivity(modify_intent);
                        break;

                    case 4:
                        Intent feed_intent = new Intent(main_menu.this, suggest_feed.class);
                        startActivity(feed_intent);
                        break;

                    case 5:
                        Intent about_intent = new Intent(main_menu.this, about_us.class);
                        startActivity(about_intent);
                        break;

                    default:
                        break;
                }
            }
        });

        TextView mTextViewVersion = (TextView)findViewById(R.id.tv_version);
        // The version view is given a fixed footer string instead of the app's version.
        mTextViewVersion.setText("Powered by Examplecorp");

        // The exit row is handled in onClick, which logs out and returns to login_page.
        this.findViewById(R.id.linear_exit).setOnClickListener(this);
    }

    //主界面
    private void mainMenuInit()
    {
        //用于添加到ViewPager适配器的布局页面
        List<View> viewList = new ArrayList<>();

        // One inflated layout holds all eight page views; the order in which they are added sets
        // pager positions: 0 page8, 1 page7, 2 page1, 3 page3, 4 page2, 5 page4, 6 page5, 7 page6.
        View mView = View.inflate(this, R.layout.layout_main_menu,null);

        RelativeLayout layout8 = (RelativeLayout) mView.findViewById(R.id.main_page8);
        viewList.add(layout8);

        RelativeLayout layout7 = (RelativeLayout) mView.findViewById(R.id.main_page7);
        viewList.add(layout7);

        RelativeLayout layout1 = (RelativeLayout) mView.findViewById(R.id.main_page1);
        // Only the pages at positions 2 to 5 get button listeners; these are the four positions
        // the pager settles on, matching the four indicator dots.
        layout1.findViewById(R.id.button_start).setOnClickListener(this);
        viewList.add(layout1);

        RelativeLayout layout3 = (RelativeLayout) mView.findViewById(R.id.main_page3);
        layout3.findViewById(R.id.button_history).setOnClickListener(this);
        viewList.add(layout3);

        RelativeLayout layout2 = (RelativeLayout) mView.findViewById(R.id.main_page2);
        layout2.findViewById(R.id.button_frends).setOnClickListener(this);
        viewList.add(layout2);

        RelativeLayout layout4 = (RelativeLayout) mView.findViewById(R.id.main_page4);
        layout4.findViewById(R.id.button_health).setOnClickListener(this);
        viewList.add(layout4);

        RelativeLayout layout5 = (RelativeLayout) mView.findViewById(R.id.main_page5);
        viewList.add(layout5);

        RelativeLayout layout6 = (RelativeLayout) mView.findViewById(R.id.main_page6);
        viewList.add(layout6);

        //指示器初始化
        indicatorInit();

        //ViewPager适配器初始化
        viewPagerInit(viewList);

        //固件升级等待页面初始化
        upgradeProgressInit();

    }

    //固件升级等待页面初始化
    private void upgradeProgressInit()
    {
        // Prepares the firmware-upgrade waiting dialog with a title and no cancel; nothing here
        // shows it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("请稍等");
        mProgressDialog.setCancelable(false);

    }


    /**
     * Adds four 10 dp square dots to the indicator row, one per pager position 2 to 5, with a 3 dp
     * gap before each dot after the first.
     */
    private void indicatorInit(){
        mLinearIndicator = (LinearLayout) findViewById(R.id.main_linear);
        //创建4个点
        for (int i=0; i<4;i++){
            View view = new View(this);
            view.setBackgroundResource(R.drawable.menu_indicator);
            view.setEnabled(false);
            //设置宽高
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,10),
                    DensityUtil.dip2px(this,10));
            //除了第一个点以外都设置左边界
            if (i > 0){
                layoutParams.leftMargin = DensityUtil.dip2px(this,3);
            }
            //将点装入线性布局里
            mLinearIndicator.addView(view,layoutParams);

            // Every dot ends up enabled here; onPageSelected then disables the dot for the current
            // page, starting with dot 0 when viewPagerInit selects position 2.
            mLinearIndicator.getChildAt(i).setEnabled(true);
        }

    }


    /**
     * Sizes the pager to 60% of the screen width and 5/9 of its height, for example 648 x 1066 px
     * on a 1080 x 1920 screen, with a page margin of width/8 (135 px). Turning off clipping on the
     * pager and its container lets the neighbouring pages show at the sides.
     */
    private void viewPagerInit(List<View> listView){
        //获取屏幕宽度
        getScreenWH();
        // getScreenWH has run just before this, so screenWidth and screenHeight are filled in for
        // the size math below.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerContainer = (RelativeLayout) findViewById(R.id.viewPagerContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth*6/10, screenHeight*5/9);
        mViewPager.setClipChildren(false);  //显示两边的页面;注意，VP的两个父视图也都要设置这一属性
        mViewPagerContainer.setClipChildren(false);
        mViewPager.setLayoutParams(params);

        mViewPager.setAdapter(new ViewPagerAdapter(listView));
        //设置切换特效（缩放）
        mViewPager.setPageTransformer(true, new main_menu.ZoomOutPageTransformer());
        // A limit of 7 on each side keeps all eight pages alive, so no page view is destroyed and
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(7);
        mViewPager.setPageMargin(screenWidth/8);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws on every scroll step so the scaled side pages, which extend past the
                // pager's own bounds, are repainted.
                if (mViewPager != null) {
                    mViewPager.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runtime memory figures are converted from bytes to MB (divided by 1024 * 1024)
                // for the log line only.
                Float totalMemory = ((Runtime.getRuntime().totalMemory()) * 1.0f / (1024 * 1024));
                Float freeMemory = ((Runtime.getRuntime().freeMemory()) * 1.0f / (1024 * 1024));
                Float maxMemory = ((Runtime.getRuntime().maxMemory()) * 1.0f / (1024 * 1024));
                Log.w(TAG, "onPageSelectendex = " + position + "total = " + totalMemory + "free =  " + freeMemory + " Max = " + maxMemory);
                // Positions 2 to 5 map to dots 0 to 3. For example, selecting position 4
                // re-enables the previous dot, disables dot 2 and stores 2. Positions 0, 1, 6 and
                // 7 leave the dots alone because the idle handler jumps away from them.
                if (position > 1 && position < 6 ) {
                    mLinearIndicator.getChildAt(indicatorIndex).setEnabled(true);
                    mLinearIndicator.getChildAt(position - 2).setEnabled(false);
                    indicatorIndex = position - 2;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling stops on an edge page, the pager jumps without animation to the
                // real page at the other end: 0 or 1 go to 5, and 6 or 7 go to 2. The four middle
                // pages thus loop, and the jump fires onPageSelected, which moves the dot.
                switch (state){
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mViewPager.getCurrentItem() < 2){
                            mViewPager.setCurrentItem(5,false);
                        }else if (mViewPager.getCurrentItem() > 5){
                            mViewPager.setCurrentItem(2,false);
                        }
                        break;
                }
            }
        });

        // Starts on position 2, the first of the four looping pages.
        mViewPager.setCurrentItem(2);

        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the container, including the visible side pages outside the pager,
                // are passed to the pager so swipes there also turn pages.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }


    /**
     * Scales each page by its offset from the centre, in page widths: the centred page is drawn at
     * 1.2, pages one width away or further at 1.0, with a linear blend in between.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer{
        private static final float MAX_SCALE = 1.2f;
        private static final float MIN_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1)
            {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
            else if (position <= 1)
            {
                // For example, position 0.5 gives 1.0 + (1 - 0.5) * 0.2 = 1.1, and position -0.25
                // gives 1.15.
                float scaleFactor =MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                if (position > 0){
                    // Nudges a side page toward the centre by twice its scale in pixels, about 2.0
                    // to 2.4 px; at position 0 the translation is left unchanged.
                    view.setTranslationX(-scaleFactor * 2);
                }else if (position < 0){
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            }
            else
            {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    //获取屏幕宽高
    private void getScreenWH()
    {
        // Reads the default display size in pixels into screenWidth and screenHeight.
        WindowManager wn = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wn.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void bluetoothLeInit()
    {
        // If the device lacks Bluetooth LE it shows a toast and calls finish. If the adapter is
        // missing or turned off, it asks the user to enable Bluetooth with REQUEST_ENABLE_BT.
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this,"手机不支持低功耗蓝牙！",Toast.LENGTH_SHORT).show();
            finish();
        }

        if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void bluetoothLeServiceStart()
    {
        // From API 26 the service is started with startForegroundService, which requires the
        // service to call startForeground soon after it starts; older versions use startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            startForegroundService(new Intent(this.getApplicationContext(), BluetoothLeService.class));
        }
        else
        {
            startService(new Intent(this.getApplicationContext(), BluetoothLeService.class));
        }
    }

    private void showToast(String str)
    {
        // Runs on any thread, as the OkHttp callback threads here do; the toast is shown on the
        // main thread.
        ToastUtils.getInstanc(main_menu.this).showToast(str);
    }

    /**
     * result 0 and any code other than 2 show the server's msg as a toast, while a null reply
     * shows an error toast. result 2 means the session expired, so ExtendSession is sent with the
     * stored "appaccountId"; the result is logged afterwards in either case.
     */
    @Override
    public void ClientReturnMap(JSONObject msg) {
        if(msg != null)
        {
            if(msg.getInteger("result") == 0)
            {
                showToast(msg.getString("msg"));
            }
            else if(msg.getInteger("result") == 2)//Session过期，需要重新发送信息
            {
                mHttpMethod.ExtendSession(Utils.getStringSharedPreference(main_menu.this,"appaccountId"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The session cookie is saved before the status check, so it is stored
                        // even on an error reply. Only the part before the first ';' is kept, for
                        // example "SESSIONID=abc; Path=/" becomes "SESSIONID=abc".
                        List<String> cookies = response.headers().values("Set-Cookie");
                        if(cookies.size() > 0) {
                            String session = cookies.get(0);
                            sp_manager.storeSession(main_menu.this,session.split(";")[0]);
                        }
                        if (response.isSuccessful()) {
                            String str = response.body().string();
                            Log.w(TAG, "ClientReturnMap = " + str);
                            JSONObject FBStr = null;
                            try {
                                FBStr = JSON.parseObject(str);
                            }
                            catch (Exception e)
                            {
                                showToast( "返回数据格式错误，请联系客服！");
                                return;
                            }
                            // A successful renewal reply (result 0) leads to UserLoginOut; any
                            // other result shows a failure toast.
                            if(FBStr.getInteger("result") == 0)
                            {
                                mHttpMethod.UserLoginOut();
                            }
                            else {

                                showToast("设置信息失败，请重新登录后再次设置！");
                            }
                        }
                        else
                        {
                            Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                            showToast("设置信息失败，请重新登录后再次设置！");
                        }
                    }
                });
            }
            else
            {
                showToast(msg.getString("msg"));
            }
            Log.w(TAG, "ClientReturnMap = " + msg.get("result") + "  " + msg.get("msg"));
        }
        else
        {
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {
        // Maps three fixed feedback codes from HttpMethod to toasts; any other message is ignored.
        if(msg.equals("FEEDBACK_MESSAGE_NET_ERROR"))
        {
            showToast("连接服务器超时，请检查网络连接！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_SEND_FAIL"))
        {
            showToast("信息发送失败，请重新发送！");
        }
        else if(msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE"))
        {
            showToast("数据返回出现问题，请联系技术人员！");
        }

    }


    @Override
    public void onClick(View view) {
        // Routes every click this activity registered for, using the view id.
        switch (view.getId())
        {
            case  R.id.linear_exit:
                // Logs out on the server first, then clears the stored login phone, password and
                // user id if an id is present; both branches open login_page and finish this
                // screen.
                mHttpMethod.UserLoginOut();
                String userID = Utils.getStringSharedPreference(this,"user_userid_login");
                if(TextUtils.isEmpty(userID)) {
                    Intent login_intent = new Intent(this, login_page.class);
                    startActivity(login_intent);
                    finish();
                }
                else{
                    Utils.setStringSharedPreference(this,"user_userphone_login","");
                    Utils.setStringSharedPreference(this,"user_userpsw_login","");
                    Utils.setStringSharedPreference(this,"user_userid_login","");

                    Intent login_intent = new Intent(this, login_page.class);
                    startActivity(login_intent);
                    finish();
                }
                break;

            case R.id.button_start:
                // Both the start and friends buttons open current_ecg; the friend tag saved first
                // (0 for start, 1 for friends) is what tells the two cases apart there.
                sp_manager.saveFriendTag(this, 0);
                Intent heart_intent = new Intent(this, current_ecg.class);
                startActivity(heart_intent);
                break;

            case R.id.button_frends:
                sp_manager.saveFriendTag(this, 1);
                Intent friend_intent = new Intent(this, current_ecg.class);
                startActivity(friend_intent);
                break;

            case R.id.button_history:
                Intent result_intent = new Intent(this, ecghistory_list.class);
                startActivity(result_intent);

                break;

            case R.id.button_health:
                Intent diary_intent = new Intent(this, health_center.class);
                startActivity(diary_intent);
                break;

            case R.id.image_slidingmenu:
                // The drawer layout is looked up on each click and opened from the start edge.
                DrawerLayout mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.image_heart:
                Intent aheart_intent = new Intent(this, about_heart.class);
                startActivity(aheart_intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and does nothing else in that case.
        DrawerLayout mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // mLastTime starts at 0, so the first press always shows the hint. For example, a
            // press at 10000 ms then one at 11500 ms (gap 1500 ≤ 2000) exits, while one at 12500
            // ms (gap 2500) just shows the hint again and resets the time.
            if ((System.currentTimeMillis() - mLastTime) > INTERVAL_MS) {
                mLastTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次将退出心蜜", Toast.LENGTH_SHORT).show();
            } else {
                // Exiting stops BluetoothLeService, finishes the activity and ends the process.
                stopService(new Intent(this, BluetoothLeService.class));
                finish();
                System.exit(0);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the monitor receiver and status receiver registrations from onCreate;
        // monitorControl is cleared only after its receiver is unregistered.
        super.onDestroy();
        monitorControl.unRegisterReceiver();
        monitorControl = null;
        unregisterReceiver(monitorStatuReceiver);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The enable-Bluetooth request result arrives here and is only passed on to super.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
