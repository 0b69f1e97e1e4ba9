/*
 * Stores companies in tab_company, grouped by a code column, and maps rows to Company objects and
 * back. insertAll merges each company with upsert, which updates the row with the same id or
 * inserts a new one. deleteByCode removes a whole group, and listByCode, listRecommendedByCode and
 * getById read rows back. toValues writes only non-empty text fields, plus recommend on every
 * call. Read methods print any error and return a partial list or an empty Company instead of
 * throwing.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Company;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyDao {

    private static class InstanceHolder {
        public static CompanyDao instance = new CompanyDao();
    }
    public synchronized static CompanyDao getInstance() {
        return InstanceHolder.instance;
    }

    private CompanyDao() {}

    /**
     * Shared static handle, refreshed from DatabaseHelper in each method before use.
     */
    private static SQLiteDatabase database = null;

    /**
     * A null or empty list does nothing. upsert catches its own errors, so a failing company is
     * skipped and the loop goes on.
     */
    public void insertAll(List<Company> organizations) {
        if (null != organizations && organizations.size() != 0) {
            database = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                for (int i=0; i<organizations.size(); i++) {
                    upsert(database, organizations.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 after an update, the new row id after an insert, or -1 when the insert fails or an
     * exception is caught.
     */
    private long upsert(SQLiteDatabase db, Company company) {
        long result = -1;
        String sql;
        Cursor cursor = null;
        try {
            ContentValues values = toValues(company);
            sql = "select * from tab_company where id = ?";
            // Existence is checked by id alone, so a company sent again with a different code is
            // updated in place rather than added twice.
            cursor = db.rawQuery(sql , new String[]{String.valueOf(company.getId())});
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("company已存在，更新:" + company.getName());
                db.update("tab_company", values, "id =?", new String[]{company.getId()});
                result = 0;
            } else {
                LogUtils.logMessage("company不存在，插入:" + company.getName());
                result = db.insert("tab_company", null, values);
                LogUtils.logMessage("插入company成功:" + company.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes every company with the code. A null code becomes the text null through
     * String.valueOf and matches only rows holding that text.
     */
    public void deleteByCode(String code) {
        String sql = "delete from tab_company where code = ?";
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, new Object[]{String.valueOf(code)});
    }

    /**
     * Rows come back in table order because no order by is given, and the first_letter column is
     * read into the sort letter. On an exception the companies read so far are returned.
     */
    public List<Company> listByCode(String code) {
        List<Company> list = new ArrayList<>();
        String sql = "select * from tab_company where code = ?";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                Company company = new Company();
                company.setId(cursor.getString(cursor.getColumnIndex("id")));
                company.setCode(cursor.getString(cursor.getColumnIndex("code")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                company.setImage(cursor.getString(cursor.getColumnIndex("image")));
                company.setSortLetter(cursor.getString(cursor.getColumnIndex("first_letter")));
                company.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                company.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
                list.add(company);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Uses the same mapping as listByCode, limited to rows whose recommend column is 1.
     */
    public List<Company> listRecommendedByCode(String code) {
        List<Company> list = new ArrayList<>();
        String sql = "select * from tab_company where code = ? and recommend = 1";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
            while (cursor.moveToNext()) {
                Company company = new Company();
                company.setId(cursor.getString(cursor.getColumnIndex("id")));
                company.setCode(cursor.getString(cursor.getColumnIndex("code")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                company.setImage(cursor.getString(cursor.getColumnIndex("image")));
                company.setSortLetter(cursor.getString(cursor.getColumnIndex("first_letter")));
                company.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                company.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
                list.add(company);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns an empty Company, not null, when no row matches or the query fails; only the first
     * match is used.
     */
    public Company getById(String id) {
        String sql = "select * from tab_company where id = ?";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                Company company = new Company();
                company.setId(cursor.getString(cursor.getColumnIndex("id")));
                company.setCode(cursor.getString(cursor.getColumnIndex("code")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                company.setImage(cursor.getString(cursor.getColumnIndex("image")));
                company.setSortLetter(cursor.getString(cursor.getColumnIndex("first_letter")));
                company.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                company.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
                return company;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Company();
    }

    /**
     * Empty text fields are left out so an update keeps their stored values. For example, a
     * company sent with only id and code keeps its stored name, image and desc.
     */
    private ContentValues toValues(Company company) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(company.getId()))
            values.put("id", company.getId());
        if (!TextUtils.isEmpty(company.getName()))
            values.put("name", company.getName());
        if (!TextUtils.isEmpty(company.getImage()))
            values.put("image", company.getImage());
        if (!TextUtils.isEmpty(company.getSortLetter()))
            values.put("first_letter", company.getSortLetter());
        if (!TextUtils.isEmpty(company.getDesc()))
            values.put("desc", company.getDesc());
        if (!TextUtils.isEmpty(company.getCode()))
            values.put("code", company.getCode());
        // Always written, so a company no longer recommended is reset to 0 on an existing row.
        values.put("recommend", company.getRecommend());
        return values;
    }
}
