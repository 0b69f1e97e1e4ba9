/*
 * Stores and looks up comparison entries in the tab_compare table, where each entry is a title, a
 * type and a product id. Every public method first gets a handle from the shared DatabaseHelper
 * and keeps it in the static database field, so that field holds whatever the latest call set.
 * Writes are built by toContentValues, and reads map each cursor row back into a CompareModel with
 * those same three columns.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.CompareModel;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CompareDao {

    private static SQLiteDatabase database = null;

    /**
     * The holder class is loaded on the first call, so the single instance is built lazily; the
     * synchronized keyword only adds locking on each call.
     */
    public static synchronized CompareDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CompareDao() {}

    private static class SingletonHolder {
        public static CompareDao INSTANCE = new CompareDao();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the row can't be
     * written; ret also stays -1 if building the values throws. Empty fields are left out, so
     * those columns are stored as NULL.
     */
    public long insert(CompareModel m) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        long ret = -1;
        try {
            ContentValues values = toContentValues(m);
            ret = database.insert("tab_compare", null, values);
            LogUtils.logMessage("插入company成功:" + m.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<CompareModel> queryByType(String t) {
        List<CompareModel> models = new ArrayList<CompareModel>();
        String sql = "select * from tab_compare where type = ?";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            // String.valueOf leaves a non-null type as it is, but turns a null one into the text
            // "null", which matches only rows storing that text and never NULL columns.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(t)});
            while (cursor.moveToNext()) {
                CompareModel model = new CompareModel();
                model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                model.setType(cursor.getString(cursor.getColumnIndex("type")));
                model.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return models;
    }

    /**
     * Builds one placeholder per id and binds the ids in list order, so three ids give "(?,?,?)".
     * A null list throws on size().
     */
    public void deleteByProductIds(List<String> productIds) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < productIds.size(); i++) {
            buffer.append("?");
            if (i < (productIds.size() - 1)) {
                buffer.append(",");
            }
        }
        String sql = "delete from tab_compare where product_id in " + buffer.append(")").toString();
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, productIds.toArray());
    }

    public void deleteByProductId(String productId) {
        String sql = "delete from tab_compare where product_id = ?";
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, new Object[]{productId});
    }

    public boolean existsByProductId(String productId) {
        String sql = "select * from tab_compare where product_id = ?";
        database = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productId)});
        // moveToFirst is false only when no row matched, so any match gives true, including one of
        // several rows with the same product id.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    private ContentValues toContentValues(CompareModel m) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(m.getTitle())) {
            values.put("title", m.getTitle());
        }
        if (!TextUtils.isEmpty(m.getType())) {
            values.put("type", m.getType());
        }
        if (!TextUtils.isEmpty(m.getProductId())) {
            values.put("product_id", m.getProductId());
        }
        return values;
    }
}
