/*
 * Lists the logged-in user's ECG records that have a positive diagdoc value, read from the local
 * SQLite store by phone number and shown in a RecyclerView through ServiceDetailAdapter. The back
 * icon and the history text share one click handler: the icon leaves the screen and the text opens
 * ecghistory_list.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Adapter.ServiceDetailAdapter;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.luck.picture.lib.decoration.RecycleViewDivider;

import java.util.ArrayList;

public class service_details extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_history;
    private RecyclerView mRecylerView;
    private ECGSQLiteOperate mECGSQLiteOperate;
    private ServiceDetailAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        viewInit();
    }

    private void viewInit(){
        img_back = (ImageView)findViewById(R.id.image_back);
        img_back.setOnClickListener(this);
        tv_history = (TextView)findViewById(R.id.tv_history);
        tv_history.setOnClickListener(this);
        mRecylerView = (RecyclerView)findViewById(R.id.service_detail_recyclerview);
        mECGSQLiteOperate = new ECGSQLiteOperate(this);
        // Loads every record for the phone and keeps, in order, those whose getECGDATA_diagdoc()
        // is above 0. For values 0, 2 and 1, the second and third records are kept; no matches
        // give an empty list.
        ArrayList<ECGData> list = mECGSQLiteOperate.selectById(sp_manager.getLoginPhone(this));
        ArrayList<ECGData> list_new = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            if (list.get(i).getECGDATA_diagdoc() > 0){
                list_new.add(list.get(i));
            }
        }

        mAdapter = new ServiceDetailAdapter(this,list_new);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.setAdapter(mAdapter);
        //设置item动画
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        //添加分割线
        mRecylerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the same filtered list without querying the database again, so records added
        // elsewhere appear only after viewInit runs again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.tv_history:
                Intent intent_history = new Intent(this,ecghistory_list.class);
                startActivity(intent_history);
                break;
        }
    }
}
