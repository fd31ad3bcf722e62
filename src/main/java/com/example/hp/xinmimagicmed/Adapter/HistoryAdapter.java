/*
 * Shows ECG records as rows in reverse list order. Each row has a date, a favourite checkbox, a
 * report button, a delete icon and an open icon. Binding reads the record's upload and diagnosis
 * status to choose the button label. It also decides whether the button opens the local ECG result
 * screen or a web report page. Favourite toggles and confirmed deletes write through the database
 * helper passed to the constructor. A delete also removes the record's file, tells the registered
 * listener and drops the entry from the shared list.
 */
package com.example.hp.xinmimagicmed.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Activity.report_acquire;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Common.FileUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    public static final  String TAG = HistoryAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * This is the same list object the caller passed in, not a copy, so deletions made here also
     * remove entries from the caller's list.
     */
    private ArrayList<ECGData> mlist;
    /**
     * Called with each deleted record after its database row and file have been removed.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private ECGSQLiteOperate mECGSQLiteOperate;

    public HistoryAdapter(Context context, ArrayList<ECGData> list,ECGSQLiteOperate operate){
        mContext = context;
        mlist=list;
        mECGSQLiteOperate = operate;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.history_item_layout, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Rows run in reverse order: with 5 records, position 0 shows index 4 and position 4 shows
        // index 0.
        int mposition = mlist.size()- position -1;
        final ECGData data = mlist.get(mposition);
        holder.text_date.setText(TimeUtils.getNormalDate(data.getECGDATA_date()));

        //是否被用户收藏
        if(data.getECGDATA_collect()==0)
            holder.check_collect.setChecked(false);
        else
            holder.check_collect.setChecked(true);

        // The branches are tested in order, so file status 2 with diagnosis 2 gets the doctor
        // report before the broader test of file 2 or diagnosis 1 is reached.
        int fileStatus = data.getECGDATA_filepost();
        int diagStatus = data.getECGDATA_diagdoc();
        Logger.i("file state = " + fileStatus + " diagdoc state = " + diagStatus);
        if(fileStatus == 1 && diagStatus == 0){
            holder.button_report.setText("查看心电");
            Logger.i("查看心电");
            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The result screen opens only if the record's .xml file still exists;
                    // otherwise isFileExist shows a toast and nothing opens.
                    if(isFileExist(data.getECGDATA_address())){
                        Intent intent = new Intent(mContext,measure_result.class);
                        intent.putExtra("ecgdata",data);
                        mContext.startActivity(intent);
                    }

                }
            });
        }
        else if(fileStatus == 2 && diagStatus == 2){
            Logger.i("医生诊断报告");
            holder.button_report.setText("医生诊断报告");
            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The doctor and cloud report buttons both open the same web report, keyed by
                    // the record's unique id.
                    getReportView(data.getEcgDataUnicode());

                }
            });

        }

        else if(fileStatus == 2 || diagStatus == 1){
            // This branch covers file status 2 with any diagnosis other than 2, or diagnosis 1
            // with file status 1 or any other file status not caught above, for example file 1
            // with diagnosis 1.
            holder.button_report.setText("云诊断报告");
            Logger.i("云诊断报告");

            holder.button_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReportView(data.getEcgDataUnicode());
                }
            });
        }
        else{
            holder.button_report.setText("未上传");
            // Holders are recycled, so the listener is cleared here; otherwise a row that earlier
            // showed a report could keep opening it. File 0 with diagnosis 0 lands in this branch.
            holder.button_report.setOnClickListener(null);
        }

        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.w(TAG, "ecg_onClick = " + v.getId());
                // Deletion happens only in the positive button handler; the negative button just
                // closes the dialog.
                AlertDialog mdialog = new AlertDialog.Builder(mContext).create();
                mdialog.setTitle("心蜜温馨提示");
                mdialog.setMessage("是否删除心电记录？");
                mdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                mdialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Removes the database row, then the record's file, then notifies the
                        // listener. The listener has to be set with setOnItemClickLitener before
                        // any delete is confirmed.
                        // Index taken before notifyItemRemoved, after which the holder has no position.
                        int index = mlist.size()- holder.getAdapterPosition() -1;
                        mECGSQLiteOperate.deleteID(data);
                        notifyItemRemoved(holder.getAdapterPosition());
                        FileUtil.deleteFile(data.getECGDATA_address());
                        mOnItemClickLitener.DeleteData(data);
                        // The list entry is removed by the index computed before
                        // notifyItemRemoved, which keeps the shared list in step with the row that
                        // was removed.
                        mlist.remove(index);
                        Toast.makeText(mContext, "心电记录已删除", Toast.LENGTH_SHORT).show();
                    }
                });
                mdialog.show();

            }
        });
        holder.check_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state, which is stored as 1 or 0 on the record and in the database.
                if(holder.check_collect.isChecked()){
                    data.setECGDATA_collect(1);
                    mECGSQLiteOperate.updateECGCollect(data);
                    Toast.makeText(mContext, "心电已收藏", Toast.LENGTH_SHORT).show();
                }
                else{
                    data.setECGDATA_collect(0);
                    mECGSQLiteOperate.updateECGCollect(data);
                    Toast.makeText(mContext, "收藏已取消", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row image does the same file check and screen launch as the view-ECG
                // button.
                if (isFileExist(data.getECGDATA_address())) {
                    Intent intent = new Intent(mContext, measure_result.class);
                    intent.putExtra("ecgdata", data);
                    mContext.startActivity(intent);
                }
            }
        });

    }
    /**
     * Looks up the record's stored address with .xml appended, so a stored path p is checked as
     * p.xml; a missing file shows a toast and returns false.
     */
    private boolean isFileExist(String path) {
        File file = new File(path+".xml");
        Log.w(TAG, "isFileExist = " + path+".xml");
        if(!file.exists()){
            Toast.makeText(mContext, "文件已删除，您可以查看测量报告！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Passes a report page address ending in the record id to report_acquire under the urlhtml5
     * extra.
     */
    private void getReportView(String ecgDataId){
        Intent intentreport = new Intent(mContext,report_acquire.class);
        intentreport.putExtra("urlhtml5","https://mobile.ecg-reports.example/#/report/"+ecgDataId);
        mContext.startActivity(intentreport);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }
    /**
     * Only swaps the list reference and notifies nothing, so the rows change only once the adapter
     * is notified.
     */
    public void setECGData(ArrayList<ECGData> list){
        mlist = list;
    }
    /**
     * Holds a row's views, looked up once per inflated layout and reused across bindings.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_date;
        ImageView image_delete,image;
        CheckBox check_collect;
        Button button_report;

        public MyViewHolder(View view) {
            super(view);
            text_date = (TextView) view.findViewById(R.id.text_date);
            image_delete = (ImageView) view.findViewById(R.id.image_delete);
            image = (ImageView)view.findViewById(R.id.image);
            check_collect = (CheckBox)view.findViewById(R.id.check_collect);
            button_report = (Button)view.findViewById(R.id.button_report);

        }
    }

    /**
     * Implemented by the adapter's owner to react after a record has been deleted here.
     */
    public interface OnItemClickLitener {
        void DeleteData (ECGData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        mOnItemClickLitener = OnItemClickLitener;
    }

}
