/*
 * Reads and writes rows of the ECG table defined by DatabaseHelper, converting between ECGData
 * beans and columns and finding each row by the pair of user id and date string. Every public
 * method gets a handle through the shared helper, keeps it in the single mdb field, runs one
 * statement or query, and closes the handle before returning, so one instance should not serve
 * overlapping calls. insertEcgData calls isExisteByIdandDate first, which opens and closes its own
 * handle, and then opens a fresh one for the insert. Update and delete methods return false only
 * when the statement throws, not when no row matched.
 */
package com.example.hp.xinmimagicmed.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class ECGSQLiteOperate {
    /**
     * Created once per instance; each method asks it for a database handle instead of keeping one
     * open between calls.
     */
    private DatabaseHelper mHelper;
    /**
     * Holds only the handle of the call in progress. Every method reassigns and closes it, so its
     * value is a closed handle once a method returns.
     */
    private SQLiteDatabase mdb;
    /**
     * Building the helper does not open the file; SQLiteOpenHelper opens it, and creates or
     * upgrades it if needed, on the first getReadableDatabase call.
     */
    public ECGSQLiteOperate(Context context){
        mHelper=new DatabaseHelper(context);
    }
    /*
* 插入心电数据记录
* */
    public boolean insertEcgData(ECGData ecgdata){
        // Stays false when the id and date pair already exists, so a duplicate returns false
        // without touching the table.
        boolean temp=false;//插入是否成功标记
        if (!isExisteByIdandDate(ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date())){
//          如果表里面没有该条记录，则可以直接插入新的记录数据
            Logger.i("数据库插入新的数据");
            // getReadableDatabase normally hands back the same writable handle as
            // getWritableDatabase, which is what lets the insert below write through it.
            mdb=mHelper.getReadableDatabase();
            ContentValues cv=new ContentValues();
            cv.put(DatabaseHelper.ECGDATA_ID,ecgdata.getECGDATA_id());
            cv.put(DatabaseHelper.ECGDATA_DATE,ecgdata.getECGDATA_date());
            cv.put(DatabaseHelper.ECGDATA_MARK,ecgdata.getECGDATA_mark());
            cv.put(DatabaseHelper.ECGDATA_CHEIFOHER,ecgdata.getECGDATA_cheifother());
            cv.put(DatabaseHelper.ECGDATA_RESULT,ecgdata.getECGDATA_result());
            cv.put(DatabaseHelper.ECGDATA_TIME,ecgdata.getECGDATA_time());
            cv.put(DatabaseHelper.ECGDATA_COLLECT,ecgdata.getECGDATA_collect());
            cv.put(DatabaseHelper.ECGDATA_REPORT,ecgdata.getECGDATA_report());
            cv.put(DatabaseHelper.ECGDATA_DIAGDOC,ecgdata.getECGDATA_diagdoc());
            cv.put(DatabaseHelper.ECGDATA_FILEPOST,ecgdata.getECGDATA_filepost());
            cv.put(DatabaseHelper.ECGDATA_DOCDOWNL,ecgdata.getECGDATA_docdownl());
            cv.put(DatabaseHelper.ECGDATA_ADDRESS,ecgdata.getECGDATA_address());
            cv.put(DatabaseHelper.ECGDATA_UNICODE,ecgdata.getEcgDataUnicode());
            // insert returns -1 instead of throwing when SQLite rejects the row, for example on a
            // primary-key clash; both branches close the handle before returning.
            long rowId=mdb.insert(DatabaseHelper.ECGDATA_TB_NAME,null,cv);
            if (rowId!=-1){
                mdb.close();
                temp=true;
            }
            else {
                mdb.close();
            }
        }
        return temp;
    }
    /*
    * 更新当前账号的心电诊断分析结果
    * */
    public boolean updateECGMark(ECGData ecgdata){
        // Starts true and is never changed. The row count from update is ignored, so zero matched
        // rows still yields true and only an exception yields false.
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // Writes the mark and cheifother columns together; the other bean fields are not stored by
        // this call.
        values.put(DatabaseHelper.ECGDATA_MARK,ecgdata.getECGDATA_mark());
        values.put(DatabaseHelper.ECGDATA_CHEIFOHER,ecgdata.getECGDATA_cheifother());
        // Values are bound in this order to the id and date placeholders of the where clause
        // below.
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e) {
            e.printStackTrace();
            mdb.close();
            return  false;
        }
        mdb.close();
        return temp;
    }
    /*
  更新该心电数据是否已经被收藏
  * */
    public boolean updateECGCollect(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // Only the collect flag changes; the row is chosen by the same id and date key as the
        // other updates here.
        values.put(DatabaseHelper.ECGDATA_COLLECT,ecgdata.getECGDATA_collect());
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        return temp;
    }
    /*
* 将该心电数据标记为已经上传云报告
* */
    public boolean updateECGReport(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // The bean's own report value is ignored and the flag is always set. The string "1" is
        // stored as integer 1 because the column has INTEGER affinity.
        values.put(DatabaseHelper.ECGDATA_REPORT,"1");
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        // Logged whenever the update did not throw, even if no row matched.
        Logger.i("更新云报告成功");
        return temp;
    }
    /*
 更新医生诊断报告标记
 * */
    public boolean updateECGDiagdoc(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // Copies the bean's diagdoc value as is, so the same call can set or clear the flag.
        values.put(DatabaseHelper.ECGDATA_DIAGDOC,ecgdata.getECGDATA_diagdoc());
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新医生诊断报告标记");
        return temp;
    }
    /*
 更新信息上传标记（是否已经将该心电数据上传至服务器）
 * */
    public boolean updateECGFilepost(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // Copies the bean's filepost value, so the caller decides whether the row is marked as
        // uploaded or not.
        values.put(DatabaseHelper.ECGDATA_FILEPOST,ecgdata.getECGDATA_filepost());
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新信息上传标记");
        return temp;
    }
    /*
* 更新该心电数据唯一码（在云报告、信息上传、医生报告时上传服务器拿到唯一码）
* */
    public boolean updateECGDataUnicode(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // A null unicode in the bean writes NULL into the column.
        values.put(DatabaseHelper.ECGDATA_UNICODE,ecgdata.getEcgDataUnicode());
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新心电数据唯一码");
        return temp;
    }
    /*
* 更新是否已经将医生诊断分析报告获取到本地
* */
    public boolean updateECGDocDownl(ECGData ecgdata){
        boolean temp=true;//更新是否成功标记
        mdb=mHelper.getReadableDatabase();
        ContentValues values=new ContentValues();
        // Per the column note in DatabaseHelper, 0 means not yet downloaded and 1 downloaded; the
        // bean's value is copied unchanged.
        values.put(DatabaseHelper.ECGDATA_DOCDOWNL,ecgdata.getECGDATA_docdownl());
        String[] arr=new String[]{ecgdata.getECGDATA_id(),ecgdata.getECGDATA_date()};
        try {
            mdb.update(DatabaseHelper.ECGDATA_TB_NAME,values,DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?",arr);
        }catch (Exception e){
            e.printStackTrace();
            mdb.close();
            return false;
        }
        mdb.close();
        Logger.i("更新医生报告获取到本地标记");
        return temp;
    }
    /*
  根据用户标记byID查询该用户所有的心电数据
  * */
    public ArrayList<ECGData> selectById(String id){
        // Stays null only when rawQuery returns no cursor; a user with no rows gets an empty list.
        ArrayList<ECGData> account=null;
        String sql=  "SELECT  * FROM "+DatabaseHelper.ECGDATA_TB_NAME+" where "+DatabaseHelper.ECGDATA_ID+" =?";
        mdb=mHelper.getReadableDatabase();
        Cursor cursor=mdb.rawQuery(sql,new String[]{id});
        if (cursor!=null){
            account=new ArrayList<>();
            // The cursor starts before the first row, so moveToNext visits every matching row and
            // returns false after the last.
            while (cursor.moveToNext()){
                ECGData temp=new ECGData();
                // The id comes from the argument rather than the cursor; the where clause makes
                // the two equal.
                temp.setECGDATA_id(id);
                temp.setECGDATA_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                temp.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                temp.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOHER)));
                temp.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                temp.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                temp.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                temp.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                temp.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                temp.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                temp.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                temp.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                temp.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                account.add(temp);
            }
            cursor.close();
        }
        // The cursor is closed before the handle. The beans hold values already read out, so they
        // stay usable after both are closed.
        mdb.close();
        return  account;
    }
    /*
 根据用户标记byID，查询该标记下指定标记列（0、收藏 1、云报告 2、医生诊断报告）为1的心电信息
 * */
    public ArrayList<ECGData> selectById(String id,int columnindex){
        ArrayList<ECGData> account=null;
        String column="";
        // Maps 0 to the collect flag, 1 to report and 2 to diagdoc; for example, columnindex 1
        // builds the same query as selectReportById.
        switch (columnindex){
            case 0:
                column=DatabaseHelper.ECGDATA_COLLECT;
                break;
            case 1:
                column=DatabaseHelper.ECGDATA_REPORT;
                break;
            case 2:
                column=DatabaseHelper.ECGDATA_DIAGDOC;
                break;
            default:
                column="";
                break;
        }
        String sql=  "SELECT  * FROM "+DatabaseHelper.ECGDATA_TB_NAME+" where "+DatabaseHelper.ECGDATA_ID+" =? and "+column+" =?";
        mdb=mHelper.getReadableDatabase();
        // The flag is bound as the string "1". SQLite converts it to a number when comparing with
        // an INTEGER column, so it matches rows that store 1.
        Cursor cursor=mdb.rawQuery(sql,new String[]{id,"1"});
        if (cursor!=null){
            account=new ArrayList<>();
            while (cursor.moveToNext()) {
                ECGData temp = new ECGData();
                temp.setECGDATA_id(id);
                temp.setECGDATA_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                temp.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                temp.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOHER)));
                temp.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                temp.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                temp.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                temp.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                temp.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                temp.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                temp.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                temp.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                temp.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                account.add(temp);
            }
            cursor.close();
        }
        mdb.close();
        return  account;
    }
    /*
* 根据用户标记byID，查询该标记下所有已经上传过云报告的心电信息
* */
    public ArrayList<ECGData> selectReportById(String id){
        ArrayList<ECGData> account=null;
        // Same filter as selectById(id, 1): rows of this user whose report flag is 1, as set by
        // updateECGReport.
        String sql=  "SELECT  * FROM "+DatabaseHelper.ECGDATA_TB_NAME+" where "+DatabaseHelper.ECGDATA_ID+" =? and "+DatabaseHelper.ECGDATA_REPORT+" =?";
        mdb=mHelper.getReadableDatabase();
        Cursor cursor=mdb.rawQuery(sql,new String[]{id,"1"});
        if (cursor!=null){
            account=new ArrayList<>();
            while (cursor.moveToNext()){
                ECGData temp=new ECGData();
                temp.setECGDATA_id(id);
                temp.setECGDATA_date(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DATE)));
                temp.setECGDATA_mark(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_MARK)));
                temp.setECGDATA_cheifother(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_CHEIFOHER)));
                temp.setECGDATA_result(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_RESULT)));
                temp.setECGDATA_time(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_TIME)));
                temp.setECGDATA_collect(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_COLLECT)));
                temp.setECGDATA_report(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_REPORT)));
                temp.setECGDATA_diagdoc(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DIAGDOC)));
                temp.setECGDATA_filepost(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_FILEPOST)));
                temp.setECGDATA_docdownl(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ECGDATA_DOCDOWNL)));
                temp.setECGDATA_address(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_ADDRESS)));
                temp.setEcgDataUnicode(cursor.getString(cursor.getColumnIndex(DatabaseHelper.ECGDATA_UNICODE)));
                account.add(temp);
            }
            cursor.close();
        }
        mdb.close();
        return  account;
    }
    /*
   根据用户标记和采集时间删除心电数据记录
   * */
    public boolean deleteID(ArrayList<ECGData> list){
        boolean temp=true;
        // A null or empty list returns false without opening the database.
        if (list!=null&&list.size()>0){
            ECGData mtemp;
            mdb=mHelper.getReadableDatabase();
            try {
                // Rows are deleted one statement at a time without a transaction. If one throws,
                // rows removed earlier stay removed and the method returns false.
                for (int i = 0; i < list.size(); i++) {
                    mtemp=list.get(i);
                    // A pair that matches no row deletes nothing and still counts as success.
                    mdb.delete(DatabaseHelper.ECGDATA_TB_NAME, DatabaseHelper.ECGDATA_ID + " =? and "+DatabaseHelper.ECGDATA_DATE+"=?", new String[]{mtemp.getECGDATA_id(),mtemp.getECGDATA_date()});
                }
            }catch (Exception e){
                e.printStackTrace();
                mdb.close();
                return false;
            }
            mdb.close();
        }
        else {
            temp=false;
        }
        return temp;
    }
    /**
     * Single-row form of deleteID: null returns false, otherwise it deletes the row keyed by the
     * bean's id and date.
     */
    public boolean deleteID(ECGData data){
        boolean temp=true;
        if (data!=null){
            mdb=mHelper.getReadableDatabase();
            try {
                mdb.delete(DatabaseHelper.ECGDATA_TB_NAME, DatabaseHelper.ECGDATA_ID + " =? and "+DatabaseHelper.ECGDATA_DATE+"=?", new String[]{data.getECGDATA_id(),data.getECGDATA_date()});
            }catch (Exception e){
                e.printStackTrace();
                mdb.close();
                return false;
            }
            mdb.close();
        }
        else {
            temp=false;
        }
        return temp;
    }
    /*
* 检查数据是否存在，如果存在则证明数据已经获取到
* 本地，不需要走后面信息的获取
* */
    public boolean isExisteByIdandDate(String id,String date){
        // Closes mdb on both paths, because insertEcgData opens its own connection right after
        // this call.
        boolean temp=true;
        mdb=mHelper.getReadableDatabase();
        String sql="select * from "+DatabaseHelper.ECGDATA_TB_NAME+" where "+DatabaseHelper.ECGDATA_ID+"=? and "+DatabaseHelper.ECGDATA_DATE+"=?";
        String[] str_id={id,date};
        Cursor cursor=mdb.rawQuery(sql,str_id);
        // Only the first row is checked; with id and date as the primary key there is at most one.
        // The cursor is closed on both branches before the handle.
        if (cursor!=null&&cursor.moveToNext()){
            cursor.close();
            mdb.close();
        }
        else {
            if (cursor!=null) cursor.close();
            mdb.close();
            // Reached when rawQuery gave no cursor or no row matched; both cases count as not
            // existing.
            temp=false;
        }
        return  temp;
    }
}
