/*
 * Stores and reads user profile rows in the tb_userinfo table, mapping each UserInfoBean getter to
 * one column and back again. Each method opens a database through the DatabaseHelper, keeps it in
 * the mdb field, runs one statement and closes the database before returning, so no connection is
 * held between calls. selectById first calls isExisteById, which opens and closes its own
 * connection, and then opens the database again for the real read.
 */
package com.example.hp.xinmimagicmed.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.hp.xinmimagicmed.Bean.UserInfoBean;

public class UserSQLiteOperate {
    private DatabaseHelper mHelper;
    /**
     * Reassigned by every method to the database it has just opened, and closed before that method
     * returns.
     */
    private SQLiteDatabase mdb;

    /**
     * Builds a new object with its own helper on every call rather than handing back a shared one.
     */
    public static UserSQLiteOperate getInstance(Context context) {
        return new UserSQLiteOperate(context);
    }

    public UserSQLiteOperate(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * 增加一个记录
     */
    public boolean insertAccount(UserInfoBean userInfo) {
        boolean flag = false;
        mdb = mHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        // user_id is written only on insert; updateAccount leaves it out of its values and uses it
        // as the row key instead.
        cv.put("user_id", userInfo.getId());
        cv.put("user_name", userInfo.getName());
        cv.put("user_birthday", userInfo.getBirthday());
        cv.put("user_height", userInfo.getHeight());
        cv.put("user_weight", userInfo.getWeight());
        cv.put("user_gender", userInfo.getGender());
        cv.put("user_smoke", userInfo.getSmoke());
        cv.put("user_emname", userInfo.getEmergencyName());
        cv.put("user_emphone", userInfo.getEmergencyPhone());
        cv.put("user_disease", userInfo.getIllness());
        cv.put("user_serialnum", userInfo.getSerialNumber());
        cv.put("user_type", userInfo.getType());
        cv.put("user_createtime", userInfo.getCreateTime());
        cv.put("user_edittime", userInfo.getEditTime());
        cv.put("user_signendtime", userInfo.getSignEndDate());
        cv.put("user_signstarttime", userInfo.getSignStartDate());

        // SQLiteDatabase.insert returns -1 on failure, such as a constraint violation, so flag is
        // true only when a row id comes back; both branches close the database.
        long row = mdb.insert("tb_userinfo", null, cv);
        if (row != -1) {
            flag = true;
            mdb.close();
        } else {
            flag = false;
            mdb.close();
        }
        return flag;
    }

    /**
     * 更新一个记录
     */
    public boolean updateAccount(UserInfoBean userInfo) {
        boolean flag = false;
        mdb = mHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_name", userInfo.getName());
        cv.put("user_birthday", userInfo.getBirthday());
        cv.put("user_height", userInfo.getHeight());
        cv.put("user_weight", userInfo.getWeight());
        cv.put("user_gender", userInfo.getGender());
        cv.put("user_smoke", userInfo.getSmoke());
        cv.put("user_emname", userInfo.getEmergencyName());
        cv.put("user_emphone", userInfo.getEmergencyPhone());
        cv.put("user_disease", userInfo.getIllness());
        cv.put("user_serialnum", userInfo.getSerialNumber());
        cv.put("user_type", userInfo.getType());
        cv.put("user_createtime", userInfo.getCreateTime());
        cv.put("user_edittime", userInfo.getEditTime());
        cv.put("user_signendtime", userInfo.getSignEndDate());
        cv.put("user_signstarttime", userInfo.getSignStartDate());
        // Rows are matched on user_id, and since that column is not among the values, an update
        // can never change a user's id.
        String where = "user_id=?";
        String[] whereValue = {userInfo.getId()};
        try {
            // Returns true only if at least one row changed, so an id with no stored row gives
            // false without raising an error; any exception also ends in false after closing.
            flag = mdb.update("tb_userinfo", cv, where, whereValue) > 0;
            mdb.close();

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
            mdb.close();
        }
        return flag;
    }

    /**
     * 根据id读取
     */
    public UserInfoBean selectById(String id) {
        UserInfoBean userInfo = null;
        // The existence check opens and closes its own connection; for an unknown id the method
        // returns null rather than an empty bean.
        if (isExisteById(id)) {
            mdb = mHelper.getReadableDatabase();
            String sql = "SELECT  * FROM tb_userinfo where user_id =?";
            String[] obj = {id};
            Cursor cursor = mdb.rawQuery(sql, obj);
            userInfo = new UserInfoBean();
            if (cursor != null) {
                // If several rows share the id, each pass overwrites the bean, so the values of
                // the last row win.
                while (cursor.moveToNext()) {
                    // The id is taken from the argument, not read back from the cursor.
                    userInfo.setId(id);
                    userInfo.setName(cursor.getString(cursor.getColumnIndex("user_name")));
                    userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("user_birthday")));
                    userInfo.setHeight(cursor.getString(cursor.getColumnIndex("user_height")));
                    userInfo.setWeight(cursor.getString(cursor.getColumnIndex("user_weight")));
                    userInfo.setGender(cursor.getString(cursor.getColumnIndex("user_gender")));
                    userInfo.setSmoke(cursor.getString(cursor.getColumnIndex("user_smoke")));
                    userInfo.setEmergencyName(cursor.getString(cursor.getColumnIndex("user_emname")));
                    userInfo.setEmergencyPhone(cursor.getString(cursor.getColumnIndex("user_emphone")));
                    userInfo.setIllness(cursor.getString(cursor.getColumnIndex("user_disease")));
                    userInfo.setSerialNumber(cursor.getString(cursor.getColumnIndex("user_serialnum")));
                    userInfo.setType(cursor.getString(cursor.getColumnIndex("user_type")));
                    userInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("user_createtime")));
                    userInfo.setEditTime(cursor.getString(cursor.getColumnIndex("user_edittime")));
                    userInfo.setSignEndDate(cursor.getString(cursor.getColumnIndex("user_signendtime")));
                    userInfo.setSignStartData(cursor.getString(cursor.getColumnIndex("user_signstarttime")));
                }
                cursor.close();
            }
            mdb.close();
        }
        return userInfo;
    }

    /**
     * 按ID查询记录是否存在
     */
    public boolean isExisteById(String id) {
        boolean flag = false;
        mdb = mHelper.getReadableDatabase();
        Cursor cursor = null;
        String sql = "select * from tb_userinfo where user_id=?";
        String[] str_id = {id};
        cursor = mdb.rawQuery(sql, str_id);
        // moveToNext succeeds only if at least one row matches, and the cursor and database are
        // closed in both branches.
        if (cursor != null && cursor.moveToNext()) {
            flag = true;
            cursor.close();
            mdb.close();
        } else {
            flag = false;
            if (cursor != null)
                cursor.close();
            mdb.close();
        }
        return flag;
    }
}
