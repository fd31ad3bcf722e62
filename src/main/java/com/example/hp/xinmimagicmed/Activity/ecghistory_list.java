/*
 * Lists the logged-in user's ECG records in a RecyclerView via HistoryAdapter, reading them from
 * SQLite through ECGSQLiteOperate, keyed by the value of sp_manager.getLoginPhone. A TopPopMenu
 * opened from the find icon takes this activity as its click listener, so onClick handles both the
 * activity's icons and the menu's filter rows. The last row fetches the server list on an OkHttp
 * callback, stores it in historyList and posts to mHandler, which saves each record to SQLite and
 * shows the list. onResume reloads local records each time the screen returns. A delete tap in the
 * adapter sends a state change to the server through updateMeasureState.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.HistoryAdapter;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.View.TopPopMenu;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ecghistory_list extends BaseActivity implements View.OnClickListener ,ClientFeedback{
    private static final String TAG = ecghistory_list.class.getSimpleName() ;
    private ECGSQLiteOperate mECGSQLiteOperate;
    private RecyclerView recyclerview;
    private HistoryAdapter mAdapter;
    private ImageView image_find,image_back;
    private TopPopMenu topPopMenu;
    /**
     * Filter chosen last, 0 to 4 as set in onClick; passed to the menu each time it opens.
     */
    private int itemIndex=0;
    /**
     * Null until listMeasureInfo first succeeds; onResume shows it when SQLite has no records.
     */
    private ArrayList<ECGData> historyList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecghistory_list);
        view_init();
        data_init();
    }

    private void view_init() {
        image_back = (ImageView)findViewById(R.id.image_back);
        image_find = (ImageView)findViewById(R.id.image_find);
        recyclerview = (RecyclerView) findViewById(R.id.ecg_recyclerview);
        mECGSQLiteOperate = new ECGSQLiteOperate(this);
        ArrayList <ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        Logger.i("size = "+ list.size()+"id = "+ sp_manager.getLoginPhone(this));
        // The adapter starts with an empty list; onResume fills it before the screen is shown.
        mAdapter = new HistoryAdapter(this,new ArrayList<ECGData>(),mECGSQLiteOperate);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnItemClickLitener(new HistoryAdapter.OnItemClickLitener() {
            @Override
            public void DeleteData(ECGData data) {
                String id = data.getEcgDataUnicode();
                Logger.i("删除记录"+ id);
                // historyList stays null until listMeasureInfo succeeds, so taps on delete send
                // nothing before a server list has been loaded, nor for a record with no server id.
                if (historyList!=null && !TextUtils.isEmpty(id)){
                    updateMeasureState(id);
                }
            }
        });
        image_back.setOnClickListener(this);
        image_find.setOnClickListener(this);
    }


    /**
     * Resets the friend tag to 0 when it is 1; any other value is left unchanged.
     */
    private void data_init() {
        if (sp_manager.getFriendTag(this)==1){
            sp_manager.saveFriendTag(this,0);
        }
    }

    /**
     * The menu is built once and reused on later taps; gaining focus on its content view dismisses
     * it.
     */
    private void showTopPopmenu() {
        if(topPopMenu==null){
            topPopMenu = new TopPopMenu(this, this);
            topPopMenu.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        topPopMenu.dismiss();
                    }
                }
            });
        }
        topPopMenu.setItemindex(itemIndex);
        topPopMenu.setFocusable(true);
        // The offsets are 50 dp right and 10 dp down from the find icon, converted to pixels for
        // the screen density.
        topPopMenu.showAsDropDown(image_find, DensityUtil.dip2px(this,50),DensityUtil.dip2px(this,10));
        topPopMenu.update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list reflects inserts made by mHandler or by
        // other screens.
        ArrayList<ECGData> mlist = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        Logger.i("记录数量 = "+mlist.size() +" "+ sp_manager.getLoginPhone(this));
        // With no local records, the reminder shows unless a server list is held: if historyList
        // has 3 entries, those 3 are shown and the reminder is hidden; if it is null or empty, the
        // adapter gets the empty list.
        if (mlist.size()==0){
            findViewById(R.id.tv_reminder).setVisibility(View.VISIBLE);
            if (historyList!=null&&historyList.size()>0){
                mlist = historyList;
                findViewById(R.id.tv_reminder).setVisibility(View.GONE);
            }
        }
        mAdapter.setECGData(mlist);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // image_back and image_find are this activity's icons; the tv_ ids are rows of the menu,
        // each replacing the adapter's data and dismissing the menu.
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_find:
                // Index 0 is set before opening, so the menu always receives 0 when the find icon
                // is tapped.
                itemIndex = 0;
                showTopPopmenu();
                break;
            case R.id.tv_allrecord:
                itemIndex = 0;
                // Every local record for the login value, unfiltered.
                ArrayList<ECGData> mlist = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
                Logger.i("查询所有记录 = "+ mlist.size());
                mAdapter.setECGData(mlist);
                mAdapter.notifyDataSetChanged();
                topPopMenu.dismiss();
                break;
            case R.id.tv_remarrecord:
                itemIndex=1;
                // tv_remarrecord and tv_reportrecord pass 0 and 1 but both end in the same
                // file-post and diagnosis filter in selectAndreflash.
                selectAndreflash(sp_manager.getLoginPhone(this),0);
                topPopMenu.dismiss();
                break;
            case R.id.tv_reportrecord:
                itemIndex=2;
                selectAndreflash(sp_manager.getLoginPhone(this),1);
                topPopMenu.dismiss();
                break;
            case R.id.tv_diagrecord:
                itemIndex = 3;
                // Keeps only records whose diagnosis status is 2; for server records that is
                // taskStatus 0.
                ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
                ArrayList<ECGData> list1 = new ArrayList<ECGData>();
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getECGDATA_diagdoc()==2){
                        list1.add(list.get(i));
                    }
                }
                mAdapter.setECGData(list1);
                mAdapter.notifyDataSetChanged();
                topPopMenu.dismiss();
                break;
            case R.id.tv_historylist:
                itemIndex = 4;
                // The request runs asynchronously; the list changes later, through mHandler, only
                // on a successful reply.
                listMeasureInfo();
                topPopMenu.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Requeries SQLite with the login value and keeps records with file-post status 2 and
     * diagnosis status other than 2, e.g. a server record with taskStatus 2 or 4 qualifies if its
     * diagnosis status is not 2.
     */
    private void selectAndreflash(String id,int index) {
        ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        ArrayList<ECGData> list1 = new ArrayList<ECGData>();
        for (int i=0;i<list.size();i++){
            ECGData data  = list.get(i);
            int fileStatus = data.getECGDATA_filepost();
            int diagStatus = data.getECGDATA_diagdoc();
            if (fileStatus==2&&diagStatus!=2){
                list1.add(list.get(i));
            }
        }
        mAdapter.setECGData(list1);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Required by ClientFeedback, which this activity passes to HttpMethod as feedback target;
     * both bodies do nothing.
     */
    @Override
    public void ClientReturnMsg(String msg) {

    }

    @Override
    public void ClientReturnMap(JSONObject msg) {

    }

    /**
     * Sends state 3 for the given server record id; neither the adapter nor SQLite is changed
     * here.
     */
    private void updateMeasureState(String EcgDataId){
        HttpMethod.getHttpInstance(this,this).UpdateMeasureState(EcgDataId, 3, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("服务器连接超时，请检查网络");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String res = response.body().string();
                    JSONObject FSTobj = null;
                    //加工json数据
                    Logger.json(res);
                    try {
                        FSTobj = JSON.parseObject(res);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A result of 0 is only logged; failures and other results leave no visible
                    // trace.
                    if (FSTobj != null && FSTobj.getInteger("result")==0){
                        Logger.i("删除成功");
                    }
                }
            }
        });
    }
    /**
     * Message code telling mHandler that historyList has just been replaced.
     */
    private final int msg_HistoryList_Ready = 0x0001;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and the adapter.
     */
    Handler mHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case msg_HistoryList_Ready:
                    findViewById(R.id.tv_reminder).setVisibility(View.GONE);
                     // Each fetched record is inserted into SQLite before display, so later local
                     // queries and filters include it.
                     for (int i=0;i<historyList.size();i++){
                        Logger.i("插入新数据"+i);
                        ECGData data  = historyList.get(i);
                        Logger.i(data.getEcgDataUnicode()+" : "+data.getECGDATA_date());
                        mECGSQLiteOperate.insertEcgData(historyList.get(i));
                     }
                    mAdapter.setECGData(historyList);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The reply's "data" array is turned into ECGData objects only when the body parses and
     * "result" is 0.
     */
    private void listMeasureInfo(){
        HttpMethod.getHttpInstance(this,this).listMeasureInfo(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("服务器连接超时，请检查网络");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String res = response.body().string();
                    JSONObject FSTobj = null;
                    //加工json数据
                    Logger.json(res);
                    try {
                        FSTobj = JSON.parseObject(res);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (FSTobj != null && FSTobj.getInteger("result")==0){
                        JSONArray list = FSTobj.getJSONArray("data");
                        Logger.i("历史记录 = "+ list.size());
                        ArrayList<ECGData> loaded = new ArrayList<ECGData>();
                        // Walks the array backwards, so the last server entry becomes the first
                        // item shown; for 3 entries, indices 2, 1, 0.
                        for (int i=list.size()-1;i>=0;i--){
                            JSONObject job1 = list.getJSONObject(i);
                            ECGData ecgdata = new ECGData();
                            int flag = job1.getIntValue("taskStatus");

                            // taskStatus 0 sets diagnosis and file-post status to 2; 2 or 4 sets
                            // only file-post status to 2; other values leave both as ECGData sets
                            // them.
                            if (flag == 0){
                                ecgdata.setECGDATA_diagdoc(2);
                                ecgdata.setECGDATA_filepost(2);
                            }
                            else if (flag == 2||flag==4){
                                ecgdata.setECGDATA_filepost(2);
                            }
                            String measureTime = TimeUtils.getRealTime(job1.getLong("measureStartTime"));
                            String dataId = job1.getString("ecgDataId");
                            Logger.i(measureTime+" "+dataId);
                            // Tagged with the same login value that selectById is called with
                            // throughout this class.
                            ecgdata.setECGDATA_id(sp_manager.getLoginPhone(ecghistory_list.this));
                            ecgdata.setECGDATA_date(measureTime);
                            ecgdata.setEcgDataUnicode(dataId);
                            loaded.add(ecgdata);
                        }
                        // The list is filled here and only then handed over, through historyList and
                        // mHandler, rather than shown from this callback.
                        historyList = loaded;
                        mHandler.sendEmptyMessage(msg_HistoryList_Ready);
                    }
                }
            }
        });
    }
}
