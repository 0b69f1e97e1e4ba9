/*
 * Reads and updates exhibition rows in tab_exhibition, using the database that DatabaseHelper
 * provides. One method returns a page of rows flagged as favourite, newest public_date first,
 * mapped to Exhibition objects. The other sets or clears that flag for one id. Every method
 * fetches the database into the shared static field right before it uses it.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syletro.smarttianyu.model.Exhibition;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionDao {

    /**
     * Created when the class loads, so getInstance only hands back this one object.
     */
    private static ExhibitionDao INSTANCE = new ExhibitionDao();
    private static SQLiteDatabase database = null;

    public synchronized static ExhibitionDao getInstance() {
        return INSTANCE;
    }

    private ExhibitionDao() {
    }

    /**
     * Pages hold 20 rows, and the offset is pageIndex times 20, so pageIndex 3 skips 60 favourites
     * and returns the next 20 at most. If reading fails, the error is printed and the rows mapped
     * so far are returned, so the caller always gets a list, which may be empty.
     */
    public List<Exhibition> getFavouriteExhibitions(int pageIndex) {
        List<Exhibition> resultList = new ArrayList<>();
        String sql = "select * from tab_exhibition where favourite = 1 " +
                "order by public_date desc limit " + (pageIndex * 20) + " , 20";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String []{});
            while (cursor.moveToNext()) {
                Exhibition exhibition = new Exhibition();
                exhibition.setId(cursor.getString(cursor.getColumnIndex("id")));
                exhibition.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                exhibition.setPublishDate(cursor.getString(cursor.getColumnIndex("public_date")));
                exhibition.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                exhibition.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                exhibition.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                exhibition.setBuilding(cursor.getString(cursor.getColumnIndex("building")));
                exhibition.setOrganizer(cursor.getString(cursor.getColumnIndex("organizer")));
                exhibition.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                exhibition.setThumbnail(cursor.getString(cursor.getColumnIndex("thubnail")));
                exhibition.setImage(cursor.getString(cursor.getColumnIndex("image")));
                exhibition.setInstructions(cursor.getString(cursor.getColumnIndex("instruction")));
                exhibition.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
                exhibition.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
                resultList.add(exhibition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            // Closing in finally releases the cursor even when mapping a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Stores 1 or 0 for the flag. An id that matches no row changes nothing, and database errors
     * are not caught here.
     */
    public void setExhibitionFavourite(String exhibitionId, boolean isFavourite) {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("favourite", isFavourite ? 1 : 0);
        database.update("tab_exhibition",
                contentValues, "id = ?", new String [] {exhibitionId});
    }

}
