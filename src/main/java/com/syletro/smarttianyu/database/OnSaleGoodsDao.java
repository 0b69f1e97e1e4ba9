/*
 * Keeps on-sale goods in the tab_onsale_goods table and exposes them through one shared instance
 * from getInstance. Every save path inserts without first looking up the id: saveGoodsList loops
 * over saveGoods, and insertGoods inserts a single item. Both take their values from
 * buildContentValues, which skips empty fields. Rows can be updated or deleted by id, all deleted
 * at once, or all read back as OnSaleGoods objects. Each public method first loads a handle from
 * DatabaseHelper into the static database field.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.OnSaleGoods;

import java.util.ArrayList;
import java.util.List;

public class OnSaleGoodsDao {
    private static SQLiteDatabase database = null;

    private OnSaleGoodsDao() {

    }

    /**
     * The JVM creates the single instance when this holder is first loaded, on the first
     * getInstance call.
     */
    private static class InstanceHolder
    {
        public static OnSaleGoodsDao instance = new OnSaleGoodsDao();
    }

    public static synchronized OnSaleGoodsDao getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Null or empty lists return before a handle is fetched. Items are inserted one at a time
     * without a transaction. saveGoods catches its own exceptions, so a failed item does not stop
     * later ones.
     */
    public void saveGoodsList(List<OnSaleGoods> goodsList)
    {
        if(goodsList == null || goodsList.size() == 0)
            return;

        database = DatabaseHelper.getInstance().getWritableDatabase();
        try
        {
            for(int i = 0; i < goodsList.size(); i++)
            {
                OnSaleGoods goods = goodsList.get(i);
                saveGoods(database, goods);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the inserted row id, or -1 when insert reports a failure or an exception is caught.
     */
    private long saveGoods(SQLiteDatabase database, OnSaleGoods goods)
    {
        long id = -1;
        try
        {
            id = database.insert("tab_onsale_goods", null, buildContentValues(goods));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Single-item insert with the same result as saveGoods, but it fetches its own writable handle
     * instead of taking one from the caller.
     */
    public long insertGoods(OnSaleGoods goods)
    {
        long id = -1;
        database = DatabaseHelper.getInstance().getWritableDatabase();

        try
        {
            ContentValues values = buildContentValues(goods);
            id = database.insert("tab_onsale_goods", null, values);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

    public void deleteAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL("delete from tab_onsale_goods");
    }

    /**
     * The id is bound as an argument rather than spliced into the SQL text.
     */
    public void deleteGoodsById(String id)
    {
        String sql = "delete from tab_onsale_goods where id = ?";
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, new Object[]{String.valueOf(id)});
    }

    /**
     * Selects the row by goods.getId(). Only non-empty fields are written, so clearing a field on
     * goods and calling this leaves the stored value unchanged.
     */
    public void updateGoods(OnSaleGoods goods)
    {
        ContentValues values = buildContentValues(goods);
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.update("tab_onsale_goods", values, "id =?", new String[]{goods.getId()});
    }

    /**
     * Reads every row with no ordering and maps img1 to img3 onto the three image setters. If
     * reading fails, returns the rows read so far, which may be none.
     */
    public List<OnSaleGoods> getAllGoods()
    {
        List<OnSaleGoods> list = new ArrayList<OnSaleGoods>();
        String sql = "select * from tab_onsale_goods";
        Cursor cursor = null;
        try
        {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while(cursor.moveToNext())
            {
                OnSaleGoods goods = new OnSaleGoods();
                goods.setId(cursor.getString(cursor.getColumnIndex("id")));
                goods.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
                goods.setProduct(cursor.getString(cursor.getColumnIndex("product")));
                goods.setModel(cursor.getString(cursor.getColumnIndex("model")));
                goods.setImg1(cursor.getString(cursor.getColumnIndex("img1")));
                goods.setImg2(cursor.getString(cursor.getColumnIndex("img2")));
                goods.setImg3(cursor.getString(cursor.getColumnIndex("img3")));
                list.add(goods);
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
     * A column is put only for a non-empty field, so an update leaves the missing columns
     * unchanged.
     */
    private ContentValues buildContentValues(OnSaleGoods goods)
    {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(goods.getId()))
            values.put("id", goods.getId());
        if(!TextUtils.isEmpty(goods.getBrand()))
            values.put("brand", goods.getBrand());
        if(!TextUtils.isEmpty(goods.getModel()))
            values.put("model", goods.getModel());
        if(!TextUtils.isEmpty(goods.getProduct()))
            values.put("product", goods.getProduct());
        if(!TextUtils.isEmpty(goods.getImg1()))
            values.put("img1", goods.getImg1());
        if(!TextUtils.isEmpty(goods.getImg2()))
            values.put("img2", goods.getImg2());
        if(!TextUtils.isEmpty(goods.getImg3()))
            values.put("img3", goods.getImg3());
        return values;
    }
}
