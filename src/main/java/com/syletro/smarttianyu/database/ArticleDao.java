/*
 * Reads and writes the tab_article table through the database from DatabaseHelper, mapping rows to
 * Article objects and back. insertAll merges incoming articles one by one with upsert, which
 * updates the row with the same id or inserts a new one. upsert builds its values with toValues,
 * so empty fields and a zero favourite flag never overwrite stored data. The list methods return
 * pages of 20, newest first, and setFavourite and clearFavourites change only the favourite
 * column. Read methods print any error and return what they have: a partial or empty list, or an
 * empty Article.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Article;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleDao {

    private static class InstanceHolder {
        public static ArticleDao instance = new ArticleDao();
    }
    public synchronized static ArticleDao getInstance() {
        return InstanceHolder.instance;
    }

    private ArticleDao() {}

    /**
     * Shared static handle, reassigned from DatabaseHelper at the start of each method that uses
     * it rather than held open between calls.
     */
    private static SQLiteDatabase database = null;

    /**
     * A null or empty list does nothing. Articles are written one at a time with no transaction,
     * and upsert catches its own errors, so one failing article does not stop the rest.
     */
    public void insertAll(List<Article> articles) {
        if (null != articles && articles.size() != 0) {
            database = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                for (int i=0; i<articles.size(); i++) {
                    upsert(database, articles.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every article, favourites included.
     */
    public void clearAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "delete from tab_article";
        database.execSQL(sql);
    }

    /**
     * page is zero-based and the SQL reads limit offset, count, so page 2 gives limit 40 , 20 and
     * returns rows 41 to 60 by public_date descending. On an exception the rows gathered so far
     * are returned.
     */
    public List<Article> listPage(int page) {
        List<Article> articles = new ArrayList<>();
        String sql = "select * from tab_article order by public_date desc limit "
                + 20 * page + " , 20";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            // Selection args are empty because the paging numbers are joined into the SQL text.
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Article article = new Article();
                article.setId(cursor.getString(cursor.getColumnIndex("id")));
                article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                article.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                article.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                article.setContent(cursor.getString(cursor.getColumnIndex("content")));
                article.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                article.setImage(cursor.getString(cursor.getColumnIndex("image")));
                article.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                article.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                articles.add(article);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return articles;
    }
    /**
     * Uses the same paging as listPage, limited to rows whose favourite column is 1.
     */
    public List<Article> listFavouritePage(int page) {
        List<Article> articles = new ArrayList<>();
        String sql = "select * from tab_article where favourite = 1 order by public_date " +
                "desc limit " + 20 * page + " , 20";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                Article article = new Article();
                article.setId(cursor.getString(cursor.getColumnIndex("id")));
                article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                article.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                article.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                article.setContent(cursor.getString(cursor.getColumnIndex("content")));
                article.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                article.setImage(cursor.getString(cursor.getColumnIndex("image")));
                article.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                article.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                articles.add(article);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return articles;
    }

    /**
     * When no row matches or the query fails, returns a new, empty Article instead of null, so a
     * miss shows as an Article with no fields set. String.valueOf turns a null id into the text
     * null.
     */
    public Article getById(String id) {
        String sql = "select * from tab_article where id = ?";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                Article article = new Article();
                article.setId(cursor.getString(cursor.getColumnIndex("id")));
                article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                article.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
                article.setFrom(cursor.getString(cursor.getColumnIndex("origin")));
                article.setContent(cursor.getString(cursor.getColumnIndex("content")));
                article.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                article.setImage(cursor.getString(cursor.getColumnIndex("image")));
                article.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                article.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                // Only the first matching row is used.
                return article;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Article();
    }

    /**
     * Stores 1 or 0 for the given id; an id with no row changes nothing.
     */
    public void setFavourite(String id, boolean favourite) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("favourite", favourite?1:0);
        database.update("tab_article", values, "id = ?", new String[]{id});
    }

    /**
     * Resets the flag on every row but keeps the articles themselves.
     */
    public void clearFavourites() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "update tab_article set favourite = 0";
        database.execSQL(sql);
    }

    /**
     * Only non-empty fields go into the values, so on update a field missing from the incoming
     * article keeps its stored value. favourite is added only when nonzero, so an incoming article
     * with 0 leaves a local favourite of 1 in place; only setFavourite or clearFavourites reset
     * it.
     */
    private ContentValues toValues(Article article) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(article.getId()))
            values.put("id", article.getId());
        if (article.getFavourite() != 0) {
            values.put("favourite", article.getFavourite());
        }
        if (!TextUtils.isEmpty(article.getH5Url()))
            values.put("h5_url", article.getH5Url());
        if (!TextUtils.isEmpty(article.getTitle()))
            values.put("title", article.getTitle());
        if (!TextUtils.isEmpty(article.getPublicDate()))
            values.put("public_date", article.getPublicDate());
        if (!TextUtils.isEmpty(article.getFrom()))
            values.put("origin", article.getFrom());
        if (!TextUtils.isEmpty(article.getContent()))
            values.put("content", article.getContent());
        if (!TextUtils.isEmpty(article.getThumbnail()))
            values.put("thumbnail", article.getThumbnail());
        if (!TextUtils.isEmpty(article.getImage()))
            values.put("image", article.getImage());
        return values;
    }

    /**
     * Returns 0 after an update, the new row id after an insert, or -1 if the insert fails or any
     * exception is caught.
     */
    private long upsert(SQLiteDatabase db, Article article) {
        long result = -1;
        String sql;
        Cursor cursor = null;
        try {
            ContentValues values = toValues(article);
            sql = "select * from tab_article where id = ?";
            // String.valueOf turns a null id into the text null instead of throwing, and the
            // existence check then looks for that text.
            cursor = db.rawQuery(sql , new String[]{String.valueOf(article.getId())});
            if (cursor.moveToFirst()) {
                LogUtils.logMessage("article已存在，更新:" + article.getTitle());
                db.update("tab_article", values, "id =?", new String[]{article.getId()});
                result = 0;
            } else {
                LogUtils.logMessage("article不存在，插入:" + article.getTitle());
                result = db.insert("tab_article", null, values);
                LogUtils.logMessage("插入article成功:" + article.getTitle());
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
}
