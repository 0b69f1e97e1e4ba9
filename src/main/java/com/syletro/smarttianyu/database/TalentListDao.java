/*
 * Stores and reads talent profiles in tab_talents through one shared instance. Lists arriving
 * through saveAll are written row by row by upsert, which uses toValues and then updates or
 * inserts by id. findById and loadPage map rows back into Talent objects with fromCursor. Each
 * public method fetches its database from DatabaseHelper into the static field before use.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for tab_talents rows. It follows the same upsert and lookup rules as
 * RecruitmentListDao.
 */
public class TalentListDao {
    /**
     * Shared by all methods and reassigned on each public call; upsert uses its parameter instead.
     */
    private static SQLiteDatabase database = null;

    public static synchronized TalentListDao getInstance() {
        return TalentListDao.SingletonHolder.INSTANCE;
    }

    private TalentListDao() {
    }

    /**
     * Null or empty input returns early. There is no transaction, so if a later talent fails, the
     * earlier talents remain written. upsert swallows its own exceptions, so the loop continues
     * past a failing row.
     */
    public void saveAll(List<Talent> talents) {
        if (talents == null || talents.size() == 0) return;
        database = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            for (int i = 0; i < talents.size(); i++) {
                upsert(database, talents.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 after an update, the row id after an insert, or -1 when the insert fails or an
     * exception is caught.
     */
    private long upsert(SQLiteDatabase database, Talent talent) {
        long result = -1;
        Cursor cursor = null;
        try {
            ContentValues values = toValues(talent);
            String selectSql = "select * from tab_talents where id = ?";
            cursor = database.rawQuery(selectSql, new String[]{String.valueOf(talent.getId())});
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("talent已存在，更新:" + talent.getName());
                // Only non-empty fields are written, so a stored value such as tel stays in place
                // when the incoming talent has an empty tel.
                database.update("tab_talents", values, "id =?", new String[]{talent.getId()});
                result = 0;
            } else {
                LogUtils.logMessage("talent不存在，插入:" + talent.getName());
                result = database.insert("tab_talents", null, values);
                LogUtils.logMessage("插入talent成功:" + talent.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public void deleteAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String deleteAll = "delete from tab_talents";
        database.execSQL(deleteAll);
    }

    /**
     * Maps the first row whose id matches.
     */
    public Talent findById(String id) {
        Talent talent;
        Cursor cursor = null;
        String sql = "select * from tab_talents where id = ?";
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                talent = fromCursor(cursor);
                return talent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returned when no row matches or the query threw, so callers get a blank Talent, never
        // null.
        return new Talent();
    }

    /**
     * The caller must have positioned the cursor on a row. Columns are read by name, and every
     * value is read as a string.
     */
    private Talent fromCursor(Cursor cursor) {
        Talent talent = new Talent();
        talent.setId(cursor.getString(cursor.getColumnIndex("id")));
        talent.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
        talent.setTel(cursor.getString(cursor.getColumnIndex("tel")));
        talent.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        talent.setName(cursor.getString(cursor.getColumnIndex("name")));
        talent.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        talent.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        talent.setBirth(cursor.getString(cursor.getColumnIndex("birth")));
        talent.setDegree(cursor.getString(cursor.getColumnIndex("degree")));
        talent.setDateOfWork(cursor.getString(cursor.getColumnIndex("date_of_work")));
        talent.setExpectedSalary(cursor.getString(cursor.getColumnIndex("expected_salary")));
        talent.setExpectedPost(cursor.getString(cursor.getColumnIndex("expected_post")));
        talent.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        // The city column fills liveCity, and toValues maps it back the same way.
        talent.setLiveCity(cursor.getString(cursor.getColumnIndex("city")));
        talent.setEducations(cursor.getString(cursor.getColumnIndex("educations")));
        talent.setExperiences(cursor.getString(cursor.getColumnIndex("experiences")));
        return talent;
    }

    /**
     * pageNum is zero-based with 20 rows per page, ordered by update_date newest first. Past the
     * end the list is empty, and after an exception it holds the rows read so far.
     */
    public List<Talent> loadPage(int pageNum) {
        List<Talent> recruitments = new ArrayList<>();
        int pageSize = 20;
        // For example, pageNum 1 gives offset 20, and "limit 20 , 20" returns rows 21 to 40.
        int offset = pageNum * pageSize;
        String sql = "select * from tab_talents"
                + " order by update_date desc limit " + offset + " , " + pageSize;
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Talent recruitment = fromCursor(cursor);
                recruitments.add(recruitment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return recruitments;
    }

    /**
     * Every field is a string and is added only when non-empty. Empty fields therefore keep their
     * stored value on update, and on insert they are left to the table default.
     */
    private ContentValues toValues(Talent talent) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(talent.getId()))
            values.put("id", talent.getId());
        if (!TextUtils.isEmpty(talent.getUpdateDate()))
            values.put("update_date", talent.getUpdateDate());
        if (!TextUtils.isEmpty(talent.getTel()))
            values.put("tel", talent.getTel());
        if (!TextUtils.isEmpty(talent.getEmail()))
            values.put("email", talent.getEmail());
        if (!TextUtils.isEmpty(talent.getName()))
            values.put("name", talent.getName());
        if (!TextUtils.isEmpty(talent.getSex()))
            values.put("sex", talent.getSex());
        if (!TextUtils.isEmpty(talent.getAvatar()))
            values.put("avatar", talent.getAvatar());
        if (!TextUtils.isEmpty(talent.getBirth()))
            values.put("birth", talent.getBirth());
        if (!TextUtils.isEmpty(talent.getDegree()))
            values.put("degree", talent.getDegree());
        if (!TextUtils.isEmpty(talent.getDateOfWork()))
            values.put("date_of_work", talent.getDateOfWork());
        if (!TextUtils.isEmpty(talent.getExpectedSalary()))
            values.put("expected_salary", talent.getExpectedSalary());
        if (!TextUtils.isEmpty(talent.getExpectedPost()))
            values.put("expected_post", talent.getExpectedPost());
        if (!TextUtils.isEmpty(talent.getCategory()))
            values.put("category", talent.getCategory());
        if (!TextUtils.isEmpty(talent.getLiveCity()))
            values.put("city", talent.getLiveCity());
        if (!TextUtils.isEmpty(talent.getEducations()))
            values.put("educations", talent.getEducations());
        if (!TextUtils.isEmpty(talent.getExperiences()))
            values.put("experiences", talent.getExperiences());
        return values;
    }

    /**
     * INSTANCE is built when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        public static TalentListDao INSTANCE = new TalentListDao();
    }
}
