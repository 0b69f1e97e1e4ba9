/*
 * Stores and reads recruitment records in the SQLite table tab_ep_recruitment through a database
 * obtained from DatabaseHelper. One lazily created instance is handed out, and each public method
 * fetches a connection from the helper into the static db field before using it. save and saveAll
 * (through upsert) look a record up by id, then update the existing row or insert a new one,
 * building the column values with toContentValues; findAll turns every row back into a Recruitment
 * with cursorToRecruitment. save, upsert and findAll print and swallow their exceptions, while the
 * two delete methods let them reach the caller.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentDao {
    /**
     * Overwritten with a fresh connection from the helper at the start of every public method;
     * upsert takes the connection as a parameter, which shadows this field inside it.
     */
    private static SQLiteDatabase db = null;

    private RecruitmentDao() {
    }

    /**
     * The instance is created when SingletonHolder is first touched, so the first call builds it
     * and later calls return the same object.
     */
    public synchronized static RecruitmentDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null or empty list does nothing. Each item is upserted on its own, and upsert catches its
     * own errors, so one bad item does not stop the rest.
     */
    public void saveAll(List<Recruitment> recruitmentList) {
        if (null == recruitmentList || recruitmentList.size() == 0) {
            return;
        }
        // The connection is the helper's, shared with every DAO, so it is left open.
        db = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            for (int i = 0; i <recruitmentList.size() ; i++) {
                upsert(db,recruitmentList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id from insert, 0 after an update, or -1 if an exception was caught.
     * insert itself also returns -1 when it fails, and the count from update is not checked.
     */
    private long upsert(SQLiteDatabase db, Recruitment item) {
        Cursor cursor = null;
        long id = -1;
        try {
            ContentValues newValues = toContentValues(item);
            String sql_query = "select * from tab_ep_recruitment where id = ?";
            // String.valueOf turns a null id into the text "null", so the lookup then matches only
            // a row whose id is that text.
            cursor = db.rawQuery(sql_query, new String[]{String.valueOf(item.getId())});
            // 判断是否已经存在，若已存在则更新，否则插入
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("recruitment已存在，更新:" + item.getTitle());
                // Only columns present in newValues are written, so fields that are empty or zero
                // in the item keep their stored values; an item with favourite 0 leaves a stored
                // favourite of 1 unchanged.
                db.update("tab_ep_recruitment", newValues, "id =?", new String[]{item.getId()});
                id = 0;
            } else {
                LogUtils.logMessage("recruitment不存在，插入:" + item.getTitle());
                // Columns left out of newValues are not written, so the row takes whatever the
                // table gives them.
                id = db.insert("tab_ep_recruitment", null, newValues);
                LogUtils.logMessage("插入recruitment成功:" + item.getTitle());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Same lookup-then-update-or-insert steps and return codes as upsert (insert row id, 0 on
     * update, -1 on a caught exception), but it obtains the writable connection itself.
     */
    public long save(Recruitment recruitment) {
        long id = -1;
        db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            ContentValues newValues = toContentValues(recruitment);
            String sql_query = "select * from tab_ep_recruitment where id = ?";
            cursor = db.rawQuery(sql_query, new String[]{String.valueOf(recruitment.getId())});
            // 判断是否已经存在，若已存在则更新，否则插入
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("recruitment已存在，更新:" + recruitment.getTitle());
                db.update("tab_ep_recruitment", newValues, "id =?", new String[]{recruitment.getId()});
                id = 0;
            } else {
                LogUtils.logMessage("recruitment不存在，插入:" + recruitment.getTitle());
                id = db.insert("tab_ep_recruitment", null, newValues);
                LogUtils.logMessage("插入recruitment成功:" + recruitment.getTitle());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Clears every row in one statement; nothing is caught, so an SQL error reaches the caller.
     */
    public void deleteAll() {
        db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("delete from tab_ep_recruitment");
    }

    public void deleteById(String id) {
        String sql = "delete from tab_ep_recruitment where id = ?";
        db = DatabaseHelper.getInstance().getWritableDatabase();
        // The id is bound as an argument rather than joined into the SQL text; String.valueOf
        // makes a null id the text "null".
        db.execSQL(sql, new Object[]{String.valueOf(id)});

    }

    /**
     * Returns an empty list when the table has no rows or the query fails. If mapping fails
     * partway, the rows already mapped are still returned, because the exception is caught after
     * the loop.
     */
    public List<Recruitment> findAll() {
        Cursor cursor = null;
        List<Recruitment> recruitmentList = new ArrayList<Recruitment>();
        try {
            db = DatabaseHelper.getInstance().getReadableDatabase();
            String sql = "select * from tab_ep_recruitment ";
            // An empty argument array is passed because the query has no placeholders.
            cursor = db.rawQuery(sql, new String[0]);
            while (cursor.moveToNext()) {
                Recruitment recruitment = cursorToRecruitment(cursor);
                recruitmentList.add(recruitment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recruitmentList;
    }


    /**
     * Reads the cursor's current row by column name and does not move the cursor; it assumes each
     * named column exists, since getColumnIndex returns -1 for a missing one.
     */
    private Recruitment cursorToRecruitment(Cursor cursor) {
        Recruitment recruitment = new Recruitment();
        recruitment.setId(cursor.getString(cursor.getColumnIndex("id")));
        recruitment.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        recruitment.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        recruitment.setDegree(cursor.getString(cursor.getColumnIndex("degree")));
        recruitment.setExperience(cursor.getString(cursor.getColumnIndex("experience")));
        recruitment.setArea(cursor.getString(cursor.getColumnIndex("area")));
        recruitment.setValidDate(cursor.getString(cursor.getColumnIndex("valid_date")));
        recruitment.setDate(cursor.getString(cursor.getColumnIndex("date")));
        recruitment.setAge(cursor.getString(cursor.getColumnIndex("age")));
        recruitment.setSalary(cursor.getString(cursor.getColumnIndex("salary")));
        recruitment.setNumbers(cursor.getInt(cursor.getColumnIndex("numbers")));
        recruitment.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        recruitment.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        recruitment.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        recruitment.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        recruitment.setWelfare(cursor.getString(cursor.getColumnIndex("welfare")));
        recruitment.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        recruitment.setScale(cursor.getString(cursor.getColumnIndex("scale")));
        recruitment.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
        recruitment.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
        recruitment.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        // The column total fills resumeTotal, the same pairing toContentValues uses when writing.
        recruitment.setResumeTotal(cursor.getInt(cursor.getColumnIndex("total")));
        return recruitment;
    }

    /**
     * Puts a string only when it is non-empty and a number only when it is non-zero. A value
     * therefore can never be cleared to empty or zero through save; a title of "" is simply left
     * out.
     */
    private ContentValues toContentValues(Recruitment recruitment) {
        ContentValues contentValues = new ContentValues();
        // Without an id the values carry no id column, so an insert leaves the id to the table.
        if (!TextUtils.isEmpty(recruitment.getId())) {
            contentValues.put("id", recruitment.getId());
        }
        if (recruitment.getFavourite() != 0) {
            contentValues.put("favourite", recruitment.getFavourite());
        }
        if (!TextUtils.isEmpty(recruitment.getTitle())) {
            contentValues.put("title", recruitment.getTitle());
        }
        if (!TextUtils.isEmpty(recruitment.getH5Url())) {
            contentValues.put("h5_url", recruitment.getH5Url());
        }
        if (!TextUtils.isEmpty(recruitment.getCompany())) {
            contentValues.put("company", recruitment.getCompany());
        }
        if (!TextUtils.isEmpty(recruitment.getDegree())) {
            contentValues.put("degree", recruitment.getDegree());
        }
        if (!TextUtils.isEmpty(recruitment.getExperience())) {
            contentValues.put("experience", recruitment.getExperience());
        }
        if (!TextUtils.isEmpty(recruitment.getArea())) {
            contentValues.put("area", recruitment.getArea());
        }
        if (!TextUtils.isEmpty(recruitment.getDate())) {
            contentValues.put("date", recruitment.getDate());
        }
        if (!TextUtils.isEmpty(recruitment.getValidDate())) {
            contentValues.put("valid_date", recruitment.getValidDate());
        }
        if (!TextUtils.isEmpty(recruitment.getAge())) {
            contentValues.put("age", recruitment.getAge());
        }
        if (!TextUtils.isEmpty(recruitment.getSalary())) {
            contentValues.put("salary", recruitment.getSalary());
        }
        if (recruitment.getNumbers() != 0) {
            contentValues.put("numbers", recruitment.getNumbers());
        }
        if (!TextUtils.isEmpty(recruitment.getDescription())) {
            contentValues.put("description", recruitment.getDescription());
        }
        if (!TextUtils.isEmpty(recruitment.getAddress())) {
            contentValues.put("address", recruitment.getAddress());
        }
        if (!TextUtils.isEmpty(recruitment.getEmail())) {
            contentValues.put("email", recruitment.getEmail());
        }
        if (!TextUtils.isEmpty(recruitment.getPhone())) {
            contentValues.put("phone", recruitment.getPhone());
        }
        if (!TextUtils.isEmpty(recruitment.getWelfare())) {
            contentValues.put("welfare", recruitment.getWelfare());
        }
        if (!TextUtils.isEmpty(recruitment.getWebsite())) {
            contentValues.put("website", recruitment.getWebsite());
        }
        if (!TextUtils.isEmpty(recruitment.getScale())) {
            contentValues.put("scale", recruitment.getScale());
        }
        if (!TextUtils.isEmpty(recruitment.getCategory())) {
            contentValues.put("category", recruitment.getCategory());
        }
        if (recruitment.getResumeTotal() != 0) {
            contentValues.put("total", recruitment.getResumeTotal());
        }
        return contentValues;
    }

    /**
     * Nested holder whose static field is initialised only when the class is first used, which
     * makes getInstance lazy.
     */
    private static class SingletonHolder {
        public static RecruitmentDao INSTANCE = new RecruitmentDao();
    }

}
