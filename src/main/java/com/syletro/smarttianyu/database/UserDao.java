/*
 * Reads and writes user records in the SQLite table tab_user, matching rows by username. saveUser
 * looks for an existing row and then either updates it or inserts a new one, updateUser only
 * updates, and findUser maps the first matching row back into a User. Both write paths build their
 * columns with toContentValues, which leaves out empty strings and a zero level or resume status,
 * so an update keeps the stored values for those columns. Each method fetches its database from
 * DatabaseHelper into the shared static field, and catches and prints any exception instead of
 * throwing it.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.util.LogUtils;

public class UserDao {

    /**
     * Every method reassigns this handle before using it, so nothing depends on its value from an
     * earlier call.
     */
    private static SQLiteDatabase database = null;

    /**
     * The JVM creates INSTANCE when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static UserDao INSTANCE = new UserDao();
    }

    public static synchronized UserDao getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Private, so the holder's instance is the only one.
     */
    private UserDao() {}
    
    // Returns 0 when an existing user was updated, otherwise the row id of the insert (-1 on failure).
    public long saveUser(User user) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = null;
        long rowId = -1;
        try {
            ContentValues values = toContentValues(user);
            String sql = "select * from tab_user where username = ?";
            // String.valueOf turns a null username into the text "null", so the lookup then
            // searches for that literal value.
            cursor = database.rawQuery(sql, new String[] {String.valueOf(user.getUsername())});
            // Only the presence of a row is used here; the cursor's contents are never read.
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("user已存在，更新:" + user.getUsername());
                database.update("tab_user", values, 
                        "username =?", new String[] {user.getUsername()});
                // 0 marks an update whatever number of rows changed; if update throws, the catch
                // leaves rowId at -1.
                rowId = 0;
            } else {
                LogUtils.logMessage("user不存在，插入:" + user.getUsername());
                rowId = database.insert("tab_user", null, values);
                LogUtils.logMessage("插入user成功:" + user.getUsername());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is null when rawQuery itself threw; otherwise it is closed on both the
            // success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return rowId;
    }
    
    /**
     * Returns a User built from the first row with this username, or null when no row matches or
     * any exception occurs.
     */
    public User findUser(String username) {
        LogUtils.logMessage("查询用户:" + username);
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            String sql = "select * from tab_user where username = ?";
            cursor = database.rawQuery(sql, new String[] {String.valueOf(username)});
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("用户存在:" + username);
                User user = new User();
                user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setBirth(cursor.getString(cursor.getColumnIndex("birth")));
                // The column "dateofwork" is read into setDataOfWork, matching the key that
                // toContentValues writes.
                user.setDataOfWork(cursor.getString(cursor.getColumnIndex("dateofwork")));
                user.setDegree(cursor.getString(cursor.getColumnIndex("degree")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setExpectedSalary(cursor.getString(cursor.getColumnIndex("expected_salary")));
                user.setLiveCity(cursor.getString(cursor.getColumnIndex("live_city")));
                // level, type and resume_status are read as ints, and every other column is read
                // as a string.
                user.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                user.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
                user.setType(cursor.getInt(cursor.getColumnIndex("type")));
                user.setContractName(cursor.getString(cursor.getColumnIndex("contract_name")));
                user.setExpectedJob(cursor.getString(cursor.getColumnIndex("exp_job")));
                user.setExpectedJobType(cursor.getString(cursor.getColumnIndex("exp_job_type")));
                user.setExpectedJobDesc(cursor.getString(cursor.getColumnIndex("exp_job_desc")));
                user.setResumeStatus(cursor.getInt(cursor.getColumnIndex("resume_status")));
                // Returning inside try still runs the finally block, so the cursor is closed here
                // too.
                return user;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return null;
    }

    /**
     * Only rows that already exist change; when no row has this username nothing is written and
     * the caller gets no signal.
     */
    public void updateUser(User user) {
        try {
            database = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues values = toContentValues(user);
            database.update("tab_user", values, 
                    "username = ?", new String[] {user.getUsername()});
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills only the columns that hold a value: strings that are null or empty are skipped, and so
     * are a level or resume status of 0. For example, a user with name "Li", level 0 and type 0
     * yields just {name=Li, type=0}.
     */
    public static ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(user.getAvatar())) {
            values.put("avatar", user.getAvatar());
        }
        if (!TextUtils.isEmpty(user.getBirth())) {
            values.put("birth", user.getBirth());
        }
        if (!TextUtils.isEmpty(user.getDataOfWork())) {
            values.put("dateofwork", user.getDataOfWork());
        }
        if (!TextUtils.isEmpty(user.getDegree())) {
            values.put("degree", user.getDegree());
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            values.put("email", user.getEmail());
        }
        if (!TextUtils.isEmpty(user.getExpectedSalary())) {
            values.put("expected_salary", user.getExpectedSalary());
        }
        
        if (!TextUtils.isEmpty(user.getLiveCity())) {
            values.put("live_city", user.getLiveCity());
        }
        // 0 counts as unset, so an update can never write a level of 0 back.
        if (user.getLevel() != 0) {
            values.put("level", user.getLevel());
        }
        if (!TextUtils.isEmpty(user.getName())) {
            values.put("name", user.getName());
        }
        if (!TextUtils.isEmpty(user.getSex())) {
            values.put("sex", user.getSex());
        }
        if (!TextUtils.isEmpty(user.getUsername())) {
            values.put("username", user.getUsername());
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            values.put("phone", user.getPhone());
        }
        if (!TextUtils.isEmpty(user.getPwd())) {
            values.put("pwd", user.getPwd());
        }
        // type is always written, even when it is 0, so every update overwrites the stored type.
        values.put("type", user.getType());
        if (!TextUtils.isEmpty(user.getContractName())) {
            values.put("contract_name", user.getContractName());
        }
        if (!TextUtils.isEmpty(user.getExpectedJob())) {
            values.put("exp_job", user.getExpectedJob());
        }
        if (!TextUtils.isEmpty(user.getExpectedJobType())) {
            values.put("exp_job_type", user.getExpectedJobType());
        }
        if (!TextUtils.isEmpty(user.getExpectedJobDesc())) {
            values.put("exp_job_desc", user.getExpectedJobDesc());
        }
        // As with level, a resume status of 0 is never written.
        if (user.getResumeStatus() != 0) {
            values.put("resume_status", user.getResumeStatus());
        }
        
        return values;
    }
}
