/*
 * Keeps a local copy of the banner list in tab_banner. insertAll replaces the whole table with the
 * given banners, and listAll reads every row back as a Banner with id, pic, link and title.
 * toValues leaves out empty fields, so those columns get the column default on insert.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Banner;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerDao {

    private static class InstanceHolder {
        public static BannerDao instance = new BannerDao();
    }

    public synchronized static BannerDao getInstance() {
        return InstanceHolder.instance;
    }

    private BannerDao() {}

    private static SQLiteDatabase database = null;

    /**
     * A null or empty list leaves the table untouched. Otherwise all rows are deleted first and
     * the new ones inserted without a transaction, so an exception partway leaves only the banners
     * inserted before it.
     */
    public void insertAll(List<Banner> banners) {
        if (null != banners && banners.size() != 0) {
            database = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                database.execSQL("delete from tab_banner");
                for (int i=0; i<banners.size(); i++) {
                    insert(database, banners.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row; the log line is written either way.
     */
    private long insert(SQLiteDatabase database, Banner banner) {
        ContentValues values = toValues(banner);
        long result = database.insert("tab_banner", null, values);
        LogUtils.logMessage("插入banner成功:" + banner.getTitle());
        return result;
    }

    /**
     * The query has no order by, so rows come back in the order the table yields them. On an error
     * the list holds the rows read so far.
     */
    public List<Banner> listAll() {
        List<Banner> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery("select * from tab_banner", new String[]{});
            while (cursor.moveToNext()) {
                Banner banner = new Banner();
                banner.setId(cursor.getString(cursor.getColumnIndex("id")));
                banner.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                banner.setLink(cursor.getString(cursor.getColumnIndex("link")));
                banner.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                list.add(banner);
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

    private ContentValues toValues(Banner banner) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(banner.getId()))
            values.put("id", banner.getId());
        if (!TextUtils.isEmpty(banner.getPic()))
            values.put("pic", banner.getPic());
        if (!TextUtils.isEmpty(banner.getLink()))
            values.put("link", banner.getLink());
        if (!TextUtils.isEmpty(banner.getTitle()))
            values.put("title", banner.getTitle());
        return values;
    }
}
