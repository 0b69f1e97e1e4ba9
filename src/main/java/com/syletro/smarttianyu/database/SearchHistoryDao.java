/*
 * Keeps search history in tab_search_history, one row per distinct content string together with
 * its type. upsertHistory updates the type of an existing row or inserts a new one. loadAll
 * returns every row and clearAll deletes them all. Each method fetches the database from
 * DatabaseHelper and stores it in the shared static field.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syletro.smarttianyu.model.SearchHistory;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    private static SQLiteDatabase database = null;

    public static synchronized SearchHistoryDao getInstance() {
        return SearchHistoryDao.SingletonHolder.INSTANCE;
    }

    private SearchHistoryDao() {
    }

    /**
     * Rows are keyed by content: searching the same text again overwrites the stored type instead
     * of adding a second row. Returns 0 after an update, the new row id after an insert, and -1 if
     * an exception was caught.
     */
    public long upsertHistory(String content, String type) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        long result = -1;
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("content", content);
            values.put("type", type);
            String selectSql = "select * from tab_search_history where content = ?";
            cursor = database.rawQuery(selectSql, new String[]{String.valueOf(content)});
            // Only the first row with matching content is checked. The update then rewrites every
            // row with that content.
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("history已存在，更新:" + content);
                database.update("tab_search_history", values, "content =?", new String[]{content});
                result = 0;
            } else {
                LogUtils.logMessage("history不存在，插入:" + content);
                result = database.insert("tab_search_history", null, values);
                LogUtils.logMessage("插入history成功:" + content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Returns an empty list when the table is empty. After an exception it returns the rows read
     * so far.
     */
    public List<SearchHistory> loadAll() {
        List<SearchHistory> histories = new ArrayList<>();
        Cursor cursor = null;
        // There is no ORDER BY, so SQLite decides the row order.
        String sql = "select * from tab_search_history";
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                SearchHistory history = new SearchHistory();
                history.setContent(cursor.getString(cursor.getColumnIndex("content")));
                history.setType(cursor.getString(cursor.getColumnIndex("type")));
                histories.add(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return histories;
    }

    /**
     * Deletes every row in one statement. It has no try/catch, so errors reach the caller.
     */
    public void clearAll() {
        database = DatabaseHelper.getInstance().getReadableDatabase();
        String deleteAll = "delete from tab_search_history";
        database.execSQL(deleteAll);
    }

    /**
     * Created lazily on first getInstance call, as the holder class loads then.
     */
    private static class SingletonHolder {
        public static SearchHistoryDao INSTANCE = new SearchHistoryDao();
    }
}
