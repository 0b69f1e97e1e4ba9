/*
 * Stores and reads job postings in the SQLite table tab_recruitment through one shared instance
 * obtained from getInstance. Incoming lists go through saveAll, which calls upsert for each
 * posting; upsert builds its columns with toValues and then updates or inserts by id. Reads
 * (findById, loadPage, loadFavouritePage) turn rows back into Recruitment objects with fromCursor.
 * Favourite and delivered flags are changed by separate single-column updates. Every public method
 * fetches its database from DatabaseHelper and stores it in the static field before use, so no
 * call order is needed.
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

public class RecruitmentListDao {
    /**
     * Shared by all methods and reassigned on every public call from DatabaseHelper; it is never
     * closed here, and upsert receives it as a parameter rather than reading it.
     */
    private static SQLiteDatabase database = null;

    /**
     * The holder class is loaded only when this method first touches it, so the single instance is
     * created on first use.
     */
    public static synchronized RecruitmentListDao getInstance() {
        return RecruitmentListDao.SingletonHolder.INSTANCE;
    }

    private RecruitmentListDao() {
    }

    /**
     * A null or empty list returns before the database is opened. Each posting is written on its
     * own with no surrounding transaction, so if one fails, the rows written before it stay
     * written. upsert catches its own exceptions and logs them, so one bad row does not stop the
     * loop.
     */
    public void saveAll(List<Recruitment> recruitments) {
        if (recruitments == null || recruitments.size() == 0) return;
        database = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            for (int i = 0; i < recruitments.size(); i++) {
                upsert(database, recruitments.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when an existing row was updated, or the insert's row id. The initial -1 is
     * returned when insert fails or when any exception is caught.
     */
    private long upsert(SQLiteDatabase database, Recruitment recruitment) {
        long result = -1;
        Cursor cursor = null;
        try {
            ContentValues values = toValues(recruitment);
            String selectSql = "select * from tab_recruitment where id = ?";
            cursor = database.rawQuery(selectSql, new String[]{String.valueOf(recruitment.getId())});
            // A row with the same id counts as existing; only the first match is checked.
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("recruitment已存在，更新:" + recruitment.getTitle());
                // Only the non-empty columns from toValues are written, so stored values survive a
                // refresh that lacks them. For example, a stored favourite of 1 stays 1 when the
                // incoming posting has favourite 0.
                database.update("tab_recruitment", values, "id =?", new String[]{recruitment.getId()});
                result = 0;
            } else {
                LogUtils.logMessage("recruitment不存在，插入:" + recruitment.getTitle());
                // On the insert path, columns that toValues skipped are not set, so SQLite fills
                // them with the column default or NULL.
                result = database.insert("tab_recruitment", null, values);
                LogUtils.logMessage("插入recruitment成功:" + recruitment.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Removes every posting, including favourite and delivered flags, and has no try/catch, so SQL
     * errors reach the caller.
     */
    public void deleteAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String deleteAll = "delete from tab_recruitment";
        database.execSQL(deleteAll);
    }

    /**
     * Looks the row up by id and maps the first match.
     */
    public Recruitment findById(String id) {
        Recruitment recruitment;
        Cursor cursor = null;
        String sql = "select * from tab_recruitment where id = ?";
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                recruitment = fromCursor(cursor);
                return recruitment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached when no row matches or an exception was caught, so the result is never null.
        // Callers get a blank Recruitment instead and must check its fields to see whether
        // anything was found.
        return new Recruitment();
    }

    /**
     * pageNum is zero-based and pages hold 20 rows, newest date first. A page past the end gives
     * an empty list, and after an exception the rows read so far are returned.
     */
    public List<Recruitment> loadPage(int pageNum) {
        List<Recruitment> recruitments = new ArrayList<>();
        int pageSize = 20;
        // For example, pageNum 2 gives offset 40, and "limit 40 , 20" returns rows 41 to 60.
        int offset = pageNum * pageSize;
        String sql = "select * from tab_recruitment"
                + " order by date desc limit " + offset + " , " + pageSize;
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Recruitment recruitment = fromCursor(cursor);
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
     * Same paging as loadPage, but it keeps only rows whose favourite column is 1.
     */
    public List<Recruitment> loadFavouritePage(int pageNum) {
        List<Recruitment> recruitments = new ArrayList<>();
        int pageSize = 20;
        int offset = pageNum * pageSize;
        String sql = "select * from tab_recruitment"
                + " where favourite = 1 order by date desc limit " + offset + " , " + pageSize;
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Recruitment recruitment = fromCursor(cursor);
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
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Columns are looked up by name, not position.
     */
    private Recruitment fromCursor(Cursor cursor) {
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
        recruitment.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        recruitment.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        recruitment.setWelfare(cursor.getString(cursor.getColumnIndex("welfare")));
        recruitment.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        recruitment.setScale(cursor.getString(cursor.getColumnIndex("scale")));
        recruitment.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));

        recruitment.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
        recruitment.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        // Column names and model names differ here and below: cp_desc fills companyDesc and
        // deliver fills deliverStatus.
        recruitment.setCompanyDesc(cursor.getString(cursor.getColumnIndex("cp_desc")));
        recruitment.setDeliverStatus(cursor.getInt(cursor.getColumnIndex("deliver")));
        recruitment.setPassed(cursor.getInt(cursor.getColumnIndex("passed")));
        return recruitment;
    }

    /**
     * Stores true as 1 and false as 0. This is the only way here to clear one posting's favourite,
     * because upsert never writes a zero.
     */
    public void setFavourite(String recruitmentId, boolean favorite) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("favourite", favorite ? 1 : 0);
        database.update("tab_recruitment", values, "id = ?", new String[]{recruitmentId});
    }

    /**
     * Sets deliver to 1. No method in this class sets it back to 0 except by deleting the row.
     */
    public void markDelivered(String recruitmentId) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deliver", 1);
        database.update("tab_recruitment", values, "id = ?", new String[]{recruitmentId});
    }

    /**
     * Clears the flag on every row in one statement; the rows themselves are kept.
     */
    public void clearFavourites() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "update tab_recruitment set favourite = 0";
        database.execSQL(sql);
    }

    /**
     * Adds only non-empty strings and non-zero ints. On update this keeps the stored values of
     * skipped columns, and on insert it leaves them to the table.
     */
    private ContentValues toValues(Recruitment recruitment) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(recruitment.getId()))
            values.put("id", recruitment.getId());
        // A favourite of 0 is left out, so an upsert can set the flag but never clear it.
        if (0 != recruitment.getFavourite())
            values.put("favourite", recruitment.getFavourite());
        if (!TextUtils.isEmpty(recruitment.getTitle()))
            values.put("title", recruitment.getTitle());
        if (!TextUtils.isEmpty(recruitment.getH5Url()))
            values.put("h5_url", recruitment.getH5Url());
        if (!TextUtils.isEmpty(recruitment.getCompany()))
            values.put("company", recruitment.getCompany());
        if (!TextUtils.isEmpty(recruitment.getDegree()))
            values.put("degree", recruitment.getDegree());
        if (!TextUtils.isEmpty(recruitment.getExperience()))
            values.put("experience", recruitment.getExperience());
        if (!TextUtils.isEmpty(recruitment.getArea()))
            values.put("area", recruitment.getArea());
        if (!TextUtils.isEmpty(recruitment.getDate()))
            values.put("date", recruitment.getDate());
        if (!TextUtils.isEmpty(recruitment.getValidDate()))
            values.put("valid_date", recruitment.getValidDate());
        if (!TextUtils.isEmpty(recruitment.getAge()))
            values.put("age", recruitment.getAge());
        if (!TextUtils.isEmpty(recruitment.getSalary()))
            values.put("salary", recruitment.getSalary());
        if (0 != recruitment.getNumbers())
            values.put("numbers", recruitment.getNumbers());
        if (!TextUtils.isEmpty(recruitment.getDescription()))
            values.put("description", recruitment.getDescription());
        if (!TextUtils.isEmpty(recruitment.getAddress()))
            values.put("address", recruitment.getAddress());
        if (!TextUtils.isEmpty(recruitment.getEmail()))
            values.put("email", recruitment.getEmail());
        if (!TextUtils.isEmpty(recruitment.getPhone()))
            values.put("phone", recruitment.getPhone());
        if (!TextUtils.isEmpty(recruitment.getWelfare()))
            values.put("welfare", recruitment.getWelfare());
        if (!TextUtils.isEmpty(recruitment.getWebsite()))
            values.put("website", recruitment.getWebsite());
        if (!TextUtils.isEmpty(recruitment.getScale()))
            values.put("scale", recruitment.getScale());
        if (!TextUtils.isEmpty(recruitment.getCategory()))
            values.put("category", recruitment.getCategory());
        if (!TextUtils.isEmpty(recruitment.getCompanyDesc()))
            values.put("cp_desc", recruitment.getCompanyDesc());
        if (0 != recruitment.getDeliverStatus())
            values.put("deliver", recruitment.getDeliverStatus());
        if (0 != recruitment.getPassed())
            values.put("passed", recruitment.getPassed());
        return values;
    }

    /**
     * INSTANCE is created when this class is first loaded, which happens inside getInstance.
     */
    private static class SingletonHolder {
        public static RecruitmentListDao INSTANCE = new RecruitmentListDao();
    }
}
