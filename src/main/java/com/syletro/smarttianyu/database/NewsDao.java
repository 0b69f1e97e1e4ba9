/*
 * Stores news items in the tab_news SQLite table and reads them back as News objects, through one
 * shared instance from getInstance. Writes are upserts keyed by id: saveNewsList loops over
 * saveNews, which looks up the id and then updates or inserts. The values for both come from
 * buildContentValues, which leaves out empty fields. Reads fetch one item by id, or pages of 20 in
 * descending public_date order, either over all rows or only rows with favourite = 1. Each public
 * method first loads a readable or writable handle from DatabaseHelper into the static database
 * field.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.News;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {
    /**
     * Shared by every method of the class. Each public method overwrites it with a fresh handle
     * from DatabaseHelper before using it, so no call relies on a handle left by an earlier one.
     */
    private static SQLiteDatabase database = null;

    private NewsDao() {

    }

    /**
     * Holder class: the JVM creates the single NewsDao only when this class is first loaded, which
     * happens on the first getInstance call.
     */
    private static class InstanceHolder
    {
        public static NewsDao instance = new NewsDao();
    }

    public static synchronized NewsDao getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Null or empty lists return before any database handle is fetched. Items are saved one by one
     * with no enclosing transaction, so rows written before a failure stay written. saveNews
     * catches its own exceptions, so one bad item does not stop the rest.
     */
    public void saveNewsList(List<News> newsList)
    {
        if(newsList == null || newsList.size() == 0)
            return;

        database = DatabaseHelper.getInstance().getWritableDatabase();
        try
        {
            for(int i = 0; i < newsList.size(); i++)
            {
                News news = newsList.get(i);
                saveNews(database, news);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one item keyed by id. Returns the new row id after an insert, 0 after an update, or
     * -1 when the insert reports a failure or an exception is caught.
     */
    private long saveNews(SQLiteDatabase database, News news)
    {
        long id = -1;
        Cursor cursor = null;
        try
        {
            // The values are built before the lookup so the same set serves both the update and
            // the insert. Empty fields, and a favourite of 0, are absent, so an update keeps their
            // stored values.
            ContentValues values = buildContentValues(news);

            String sql = "select * from tab_news where id = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(news.getId())});
            // Any row with this id leads to the update; moveToFirst is false on an empty result,
            // which leads to the insert.
            if(cursor.moveToFirst())
            {
                LogUtils.logMessage("news已存在，更新:" + news.getTitle());
                database.update("tab_news", values, "id =?", new String[]{news.getId()});
                // The changed-row count that update returns is not kept; 0 signals "updated" to
                // the caller instead.
                id = 0;
            }
            else
            {
                LogUtils.logMessage("news不存在，插入:" + news.getTitle());
                id = database.insert("tab_news", null, values);
                LogUtils.logMessage("插入news成功:" + news.getTitle());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Removes every row, favourites included.
     */
    public void deleteAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL("delete from tab_news");
    }

    /**
     * Maps the first row matching id onto a News. The thumbnail column is spelled thubnail, the
     * same name buildContentValues writes to.
     */
    public News getNewsById(String id)
    {
        Cursor cursor = null;

        String sql = "select * from tab_news where id = ?";
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if(cursor.moveToFirst())
            {
                News news = new News();
                news.setId(cursor.getString(cursor.getColumnIndex("id")));
                news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                news.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                news.setThumbnail(cursor.getString(cursor.getColumnIndex("thubnail")));
                news.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                news.setContent(cursor.getString(cursor.getColumnIndex("content")));
                news.setImage(cursor.getString(cursor.getColumnIndex("image")));
                news.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                news.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                return news;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        // An id with no row, or an exception while reading, yields an empty News rather than null.
        return new News();
    }

    /**
     * Returns page pageNum, counted from 0, with 20 items per page. The list is empty when the
     * page lies past the end; if reading fails partway, it holds the rows read before the failure.
     */
    public List<News> getNewsPage(int pageNum)
    {
        int pageSize = 20;

        List<News> list = new ArrayList<News>();
        // The offset is pageNum * 20 and the count is 20. For pageNum 2 the clause reads "limit 40
        // , 20", which selects rows 41 to 60.
        String sql = "select * from tab_news order by public_date desc limit " + pageNum * pageSize + " , " + pageSize;
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while(cursor.moveToNext())
            {
                News news = new News();
                news.setId(cursor.getString(cursor.getColumnIndex("id")));
                news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                news.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                news.setThumbnail(cursor.getString(cursor.getColumnIndex("thubnail")));
                news.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                news.setContent(cursor.getString(cursor.getColumnIndex("content")));
                news.setImage(cursor.getString(cursor.getColumnIndex("image")));
                news.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                news.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                list.add(news);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Same paging as getNewsPage, but limited to rows whose favourite is 1, the value setFavourite
     * writes for true.
     */
    public List<News> getFavouriteNewsPage(int pageNum)
    {
        int pageSize = 20;

        List<News> list = new ArrayList<News>();
        String sql = "select * from tab_news where favourite = 1 order by public_date desc limit " + pageNum * pageSize + " , " + pageSize;
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while(cursor.moveToNext())
            {
                News news = new News();
                news.setId(cursor.getString(cursor.getColumnIndex("id")));
                news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                news.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                news.setThumbnail(cursor.getString(cursor.getColumnIndex("thubnail")));
                news.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                news.setContent(cursor.getString(cursor.getColumnIndex("content")));
                news.setImage(cursor.getString(cursor.getColumnIndex("image")));
                news.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                news.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                list.add(news);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Writes 1 or 0 to favourite for the row with this id; an id with no row changes nothing.
     */
    public void setFavourite(String id, boolean isFavourite)
    {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("favourite", isFavourite ? 1 : 0);
        database.update("tab_news", contentValues, "id = ?", new String[] {id});
    }

    /**
     * Sets favourite to 0 on every row and leaves the news rows themselves in place.
     */
    public void clearFavourites()
    {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL("update tab_news set favourite = 0");
    }

    /**
     * Builds the column values for saveNews and puts a column only when its field is non-empty;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private ContentValues buildContentValues(News news)
    {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(news.getId()))
            values.put("id", news.getId());
        // favourite is put only when non-zero. Saving an item with favourite 0 over an existing
        // row therefore leaves a flag set by setFavourite intact.
        if(news.getFavourite() != 0)
            values.put("favourite", news.getFavourite());
        if(!TextUtils.isEmpty(news.getH5Url()))
            values.put("h5_url", news.getH5Url());
        if(!TextUtils.isEmpty(news.getTitle()))
            values.put("title", news.getTitle());
        if(!TextUtils.isEmpty(news.getPublicDate()))
            values.put("public_date", news.getPublicDate());
        if(!TextUtils.isEmpty(news.getThumbnail()))
            values.put("thubnail", news.getThumbnail());
        if(!TextUtils.isEmpty(news.getFrom()))
            values.put("origin", news.getFrom());
        if(!TextUtils.isEmpty(news.getContent()))
            values.put("content", news.getContent());
        if(!TextUtils.isEmpty(news.getImage()))
            values.put("image", news.getImage());

        return values;
    }
}
