/*
 * Creates and versions the local SQLite file that holds ECG recording rows and user profile rows.
 * The column-name constants are package-visible, so the row helpers in the same package build
 * their SQL from them and stay in step with the schema. SQLiteOpenHelper calls onCreate on a new
 * file, onUpgrade when the stored version is below DB_VERSION, and onOpen on every open. onUpgrade
 * ends by calling onCreate, so both tables exist after any upgrade.
 */
package com.example.hp.xinmimagicmed.SQLite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.orhanobut.logger.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    //心电表
    static final String ECGDATA_TB_NAME="tb_ecgdata";
    /**
     * ECG columns follow. ECGDATA_ID together with ECGDATA_DATE forms the table's primary key, so
     * one user can hold many recordings but only one per date string.
     */
    static final String ECGDATA_ID="ecgdata_id";//用户标记
    static final String ECGDATA_DATE="ecgdata_date";//数据采集时间
    static final String ECGDATA_MARK="ecgdata_mark";//诊断分析标记
    static final String ECGDATA_CHEIFOHER="ecgdata_cheifother";//发病诱因
    static final String ECGDATA_RESULT="ecgdata_result";//诊断分析结果
    static final String ECGDATA_TIME="ecgdata_time";//保存的文件的时间长度
    static final String ECGDATA_COLLECT="ecgdata_collect";//收藏标记
    static final String ECGDATA_REPORT="ecgdata_report";//云上报告标记
    static final String ECGDATA_DIAGDOC="ecgdata_diagdoc";//医生诊断报告标记、也代表医生已经对此病例进行了诊断分析
    static final String ECGDATA_FILEPOST="ecgdata_filepost";//信息上传标记（是否已经将该心电数据上传至服务器）
    static final String ECGDATA_DOCDOWNL="ecgdata_docdown";//医生报告获取到本地（0、未下载至本地 1、已下载至本地）
    static final String ECGDATA_ADDRESS="ecgdata_address";//心电数据文件地址
    static final String ECGDATA_UNICODE="ecgdata_unicode";//云上报告、信息上传、医生报告获取到本地拿到的唯一码
    //用户信息 user
    static final String USERINFO_TB_NAME="tb_userinfo";
    /**
     * User table columns. Every one is declared TEXT, including height, weight and type, so
     * numeric values are stored and read back as strings.
     */
    static final String USER_ID="user_id";//用户id标记
    static final String USER_NAME="user_name";//名字
    static final String USER_BIRTHDAY="user_birthday";//生日
    static final String USER_HEIFHT="user_height";//身高
    static final String USER_WEIGHT="user_weight";//体重
    static final String USER_GENDER="user_gender";//性别
    static final String USER_SMOKE="user_smoke";//是否吸烟
    static final String USER_EMNAME="user_emname";//紧急联系人名字
    static final String USER_EMPHONE="user_emphone";//紧急联系人号码
    static final String USER_DISEASE="user_disease";//常见疾病
    static final String USER_SERIALNUM="user_serialnum";//疾病登记号
    static final String USER_CREATETIME="user_createtime";//创建用户时间
    static final String USER_TYPE ="user_type" ;//创建时用户类型（0、临时用户               1、普通用户）
    static final String USER_EDITTIME="user_edittime";//上一次修改用户信息的时间
    static final String USER_SIGNENDDATE="user_signendtime";//签到结束时间
    static final String USER_SIGNSTARTDATE="user_signstarttime";//签到起始时间

    private static final String DB_NAME="magicmedxinmi.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on the next
     * open; onUpgrade only adds a column when that old number is 2.
     */
    private static final int DB_VERSION=3;
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this method again on a file that already has the
        // tables without error; existing tables keep their rows and columns.
        String sqlecg="CREATE TABLE IF NOT EXISTS "+ECGDATA_TB_NAME+" ("+ECGDATA_ID+" TEXT, "+ECGDATA_DATE+" TEXT, "
                +ECGDATA_MARK+" INTEGER, "+ECGDATA_CHEIFOHER+" TEXT, "+ECGDATA_RESULT+" TEXT, "
                +ECGDATA_TIME+" INTEGER, "+ECGDATA_COLLECT+" INTEGER, "+ECGDATA_REPORT+" INTEGER, "
                +ECGDATA_DIAGDOC+" INTEGER, "+ECGDATA_FILEPOST+" INTEGER, "+ECGDATA_DOCDOWNL+" INTEGER, "+ECGDATA_ADDRESS+" TEXT,"
                +ECGDATA_UNICODE+ " TEXT, PRIMARY KEY("+ECGDATA_ID+", "+ECGDATA_DATE+"))";
        db.execSQL(sqlecg);
        String sqluser="CREATE TABLE IF NOT EXISTS "+USERINFO_TB_NAME+" ("+USER_ID+" TEXT PRIMARY KEY, "+USER_NAME+" TEXT, "
                +USER_BIRTHDAY+" TEXT, "+USER_HEIFHT+" TEXT, "+USER_WEIGHT+" TEXT, "+USER_GENDER+" TEXT, "
                +USER_SMOKE+" TEXT, "+USER_EMNAME+" TEXT, "+USER_EMPHONE+" TEXT, "+USER_DISEASE+" TEXT, "
                +USER_SERIALNUM+" TEXT, "+USER_TYPE+" TEXT, "+USER_CREATETIME+" TEXT, "+USER_EDITTIME+" TEXT, "
                +USER_SIGNENDDATE+" TEXT, "+USER_SIGNSTARTDATE+" TEXT)";
        db.execSQL(sqluser);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i("onUpgrade: 升级数据库"+ oldVersion + newVersion);
        /*当数据库更新时，调用此方法，所有的更新都在此处进行
        * 更新问题：在本软件中，只有心电表需要更新，且每次新加入字段都缺省
        * */
        switch (oldVersion){
            // Only a file at version 2 gets the unicode column added here. The case falls through
            // into default, and every other old version goes straight to onCreate below.
            case 2:{//添加心电唯一标识
                String sqlecg="Alter table "+ECGDATA_TB_NAME+" add column "+ECGDATA_UNICODE+" TEXT ";
                db.execSQL(sqlecg);
            }
            default:break;
        }
        // Creates whichever table is missing; tables already present are left as they are.
        onCreate(db);
    }
    @Override
    public void onOpen(SQLiteDatabase db) {//创建或者开启数据库时调用此方法
        super.onOpen(db);
        // Foreign-key enforcement is a per-connection SQLite setting, so it is switched on at each
        // open of a writable handle. A failure is only printed, and the open still completes.
        if (!db.isReadOnly()){//数据库可写时
            try {
                db.execSQL("PRAGMA foreign_keys = ON;");//外键约束使能
                Log.i(TAG,"foreign key constraints success!");
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
    }
}
