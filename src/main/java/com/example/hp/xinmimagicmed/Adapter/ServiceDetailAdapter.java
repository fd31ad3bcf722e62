/*
 * Lists ECG records in reverse list order as service-detail rows, filling only those whose
 * diagnosis status is at least 1. A filled row shows the record's date and a check label. The
 * label reads one text when the diagnosis is done (status 2) and another while it is in progress
 * (status 1). Tapping the label opens the record's web report page through report_acquire.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class ServiceDetailAdapter extends RecyclerView.Adapter<ServiceDetailAdapter.RecordsViewHolder>{
    private Context mContext;
    private ArrayList<ECGData> mList;
    /**
     * Static, so it is shared by every instance of the adapter; rows are filled only while it is
     * true.
     */
    private static boolean setTitle = true;

    public ServiceDetailAdapter(Context context, ArrayList<ECGData> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordsViewHolder holder = new RecordsViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.service_detail_layout,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordsViewHolder holder, int position) {
        // Uses the same reverse mapping as the history list, so position 0 shows the last record.
        int pos = mList.size() - position -1;
        final ECGData data = mList.get(pos);
        int result = data.getECGDATA_diagdoc();
        Logger.i("医生诊断状态 = " + result);
        // A record with diagnosis status 0 skips this block, leaving the row's text and click
        // listener untouched.
        if(setTitle && result >= 1){
            holder.tv_start_data.setText(TimeUtils.getNormalDate(data.getECGDATA_date()));
            holder.tv_diagnose_data.setText(TimeUtils.getNormalDate(data.getECGDATA_date()));
            if (data.getECGDATA_diagdoc() == 2)
                holder.tv_check.setText("查看");
            else if(data.getECGDATA_diagdoc() == 1)
                holder.tv_check.setText("诊断中");
            holder.tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击跳转到H5页面
                    getReportView(data.getEcgDataUnicode());
                }
            });
        }

    }

    private void getReportView(String ecgDataId){
        Intent intentreport = new Intent(mContext,report_acquire.class);
        intentreport.putExtra("urlhtml5","https://mobile.ecg-reports.example/#/report/"+ecgDataId);
        mContext.startActivity(intentreport);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class RecordsViewHolder extends RecyclerView.ViewHolder{
        TextView tv_start_data,tv_diagnose_data,tv_check;
        public RecordsViewHolder(View view){
            super(view);
            tv_start_data = (TextView)view.findViewById(R.id.tv_start_data);
            tv_diagnose_data = (TextView)view.findViewById(R.id.tv_diagnose_data);
            // The diagnosis date view is hidden as soon as the holder is created, so the date
            // written to it at bind time is not visible.
            tv_diagnose_data.setVisibility(View.GONE);
            tv_check = (TextView)view.findViewById(R.id.tv_check);
        }
    }

    public void setData(ArrayList<ECGData> list) {
        mList = list;
    }

    /**
     * Appends .xml to the given path; if that file is missing it shows a toast and returns false.
     */
    private boolean isFileExist(String path) {
        File file = new File(path+".xml");
        if(!file.exists()){
            Toast.makeText(mContext, "文件已删除，您可以查看测量报告！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
