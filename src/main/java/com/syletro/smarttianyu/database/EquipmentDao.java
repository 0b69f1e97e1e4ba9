/*
 * Keeps a local copy of equipment listings in tab_ep_equipment and reads them back as Equipment
 * objects. Writes go through toContentValues, which drops empty text and zero numbers, and reads
 * go through fromCursor, which fills every field from a full row. Each method first gets a handle
 * from DatabaseHelper and stores it in the static database field before using it. Lookups, updates
 * and deletes match on the text id column, not on the autoincrement aid.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Equipment;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentDao {

    private static SQLiteDatabase database = null;

    /**
     * Returns the single instance, which the holder class builds lazily; the constructor is
     * private, so no other instance can be made.
     */
    public static synchronized EquipmentDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EquipmentDao() {}

    private static class SingletonHolder {
        public static EquipmentDao INSTANCE = new EquipmentDao();
    }

    /**
     * Inserts each item separately, with no surrounding transaction. Because insertInternal
     * catches its own errors, a row that fails is skipped and the loop goes on. A null or empty
     * list returns before the database is opened.
     */
    public void insertAll(List<Equipment> equipments) {
        if (null == equipments || 0 == equipments.size())
            return;
        database = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            for (int i = 0; i < equipments.size(); i++) {
                insertInternal(database, equipments.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument is ignored; otherwise one row is added, with the same field filtering that
     * insertAll uses.
     */
    public void insert(Equipment equipment) {
        if (null == equipment)
            return;
        database = DatabaseHelper.getInstance().getWritableDatabase();
        try {
            insertInternal(database, equipment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every row whose id equals equipment.getId(), setting only the columns that
     * toContentValues includes. Because empty strings and zeros are left out, an update can't
     * clear a column: if favourite goes from 1 to 0, the values hold no favourite key and the
     * stored 1 stays. A null equipment throws before any database call is made.
     */
    public void update(Equipment equipment) {
        ContentValues values = toContentValues(equipment);
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.update("tab_ep_equipment", values, "id =?", new String[]{equipment.getId()});
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure or throws.
     */
    private long insertInternal(SQLiteDatabase db, Equipment e) {
        long ret = -1;
        Cursor cursor = null;
        try {
            ret = db.insert("tab_ep_equipment", null, toContentValues(e));
            LogUtils.logMessage("插入equipment_selln成功:" + e.getTitle());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Empties the table. New aid values keep counting up from the highest one ever used, because
     * the column is AUTOINCREMENT.
     */
    public void deleteAll() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "delete from tab_ep_equipment";
        database.execSQL(sql);
    }

    public void deleteById(String id) {
        String sql = "delete from tab_ep_equipment where id = ?";
        database = DatabaseHelper.getInstance().getWritableDatabase();
        database.execSQL(sql, new Object[]{id});
    }

    /**
     * Returns the first row with a matching id, since ids are not unique in the table. When
     * nothing matches or the query throws, the result is a fresh Equipment rather than null, so a
     * miss shows only as unset fields.
     */
    public Equipment findById(String id) {
        String sql = "select * from tab_ep_equipment where id = ?";
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            // The loop body returns on its first pass, so this works as a single check on whether
            // any row exists.
            while (cursor.moveToFirst()) {
                Equipment equipment = fromCursor(cursor);
                return equipment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return new Equipment();
    }

    /**
     * Returns every row, or an empty list when the table is empty; if the query throws partway,
     * the rows read before the error are kept.
     */
    public List<Equipment> findAll() {
        List<Equipment> equipments = new ArrayList<Equipment>();
        Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery("select * from tab_ep_equipment", new String[0]);
            while (cursor.moveToNext()) {
                Equipment e = fromCursor(cursor);
                equipments.add(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return equipments;
    }

    /**
     * Expects a cursor positioned on a row from select * on tab_ep_equipment, because each
     * getColumnIndex needs its column to be present. NULL integer columns come back from getInt as
     * 0, which lines up with toContentValues never writing a zero for favourite, status or type.
     */
    private Equipment fromCursor(Cursor cursor) {
        Equipment e = new Equipment();
        e.setId(cursor.getString(cursor.getColumnIndex("id")));
        e.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        e.setImg(cursor.getString(cursor.getColumnIndex("image")));
        e.setImg2(cursor.getString(cursor.getColumnIndex("image2")));
        e.setImg3(cursor.getString(cursor.getColumnIndex("image3")));
        e.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        e.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
        e.setParameter(cursor.getString(cursor.getColumnIndex("parameter")));
        e.setDesc((cursor.getString(cursor.getColumnIndex("desc"))));
        e.setContact(cursor.getString(cursor.getColumnIndex("contact")));
        e.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        e.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
        e.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));

        e.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
        e.setProduct(cursor.getString(cursor.getColumnIndex("product")));
        e.setModel(cursor.getString(cursor.getColumnIndex("model")));
        e.setFactoryDate(cursor.getString(cursor.getColumnIndex("factory_date")));
        e.setNewOldDegree(cursor.getString(cursor.getColumnIndex("newold_degree")));
        e.setCity(cursor.getString(cursor.getColumnIndex("city")));

        e.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        e.setType(cursor.getInt(cursor.getColumnIndex("type")));

        return e;
    }

    /**
     * Only non-empty strings and non-zero numbers are put. An Equipment with just an id and a
     * title yields two keys, so every other column stays NULL on insert, or is left untouched on
     * update.
     */
    private ContentValues toContentValues(Equipment e) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(e.getId())) {
            values.put("id", e.getId());
        }
        if (e.getFavourite() != 0) {
            values.put("favourite", e.getFavourite());
        }
        if (!TextUtils.isEmpty(e.getH5Url())) {
            values.put("h5_url", e.getH5Url());
        }
        if (!TextUtils.isEmpty(e.getTitle())) {
            values.put("title", e.getTitle());
        }
        if (!TextUtils.isEmpty(e.getImg())) {
            values.put("image", e.getImg());
        }
        if (!TextUtils.isEmpty(e.getImg3())) {
            values.put("image3", e.getImg3());
        }
        if (!TextUtils.isEmpty(e.getImg2())) {
            values.put("image2", e.getImg2());
        }
        if (!TextUtils.isEmpty(e.getPrice())) {
            values.put("price", e.getPrice());
        }
        if (!TextUtils.isEmpty(e.getPublicDate())) {
            values.put("public_date", e.getPublicDate());
        }
        if (!TextUtils.isEmpty(e.getParameter())) {
            values.put("parameter", e.getParameter());
        }
        if (!TextUtils.isEmpty(e.getDesc())) {
            values.put("desc", e.getDesc());
        }
        if (!TextUtils.isEmpty(e.getContact())) {
            values.put("contact", e.getContact());
        }
        if (!TextUtils.isEmpty(e.getPhone())) {
            values.put("phone", e.getPhone());
        }

        if (!TextUtils.isEmpty(e.getBrand())) {
            values.put("brand", e.getBrand());
        }
        if (!TextUtils.isEmpty(e.getProduct())) {
            values.put("product", e.getProduct());
        }
        if (!TextUtils.isEmpty(e.getModel())) {
            values.put("model", e.getModel());
        }
        if (!TextUtils.isEmpty(e.getFactoryDate())) {
            values.put("factory_date", e.getFactoryDate());
        }
        if (!TextUtils.isEmpty(e.getNewOldDegree())) {
            values.put("newold_degree", e.getNewOldDegree());
        }
        if (!TextUtils.isEmpty(e.getCity())) {
            values.put("city", e.getCity());
        }
        if (e.getStatus() != 0) {
            values.put("status", e.getStatus());
        }
        if (e.getType() != 0) {
            values.put("type", e.getType());
        }
        return values;
    }
}
