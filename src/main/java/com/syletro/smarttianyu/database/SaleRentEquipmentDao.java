/*
 * Keeps two local tables of equipment listings, tab_equipment_sell and tab_equipment_rent, which
 * are read with the same column mapping. Incoming lists are saved one item at a time through an
 * upsert that first looks up the id and then updates or inserts. Single rows and pages of 20 rows,
 * newest public_date first, are read back through cursorToEquipment. A per-row favourite flag can
 * be set, reset across both tables, or lost when a table is emptied. Writes go through
 * toContentValues, which leaves out empty strings and zero numbers, so an update only touches the
 * columns the incoming Equipment fills.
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

public class SaleRentEquipmentDao {

	/**
	 * Shared by all methods, and each one reassigns it before use, so it holds whichever handle
	 * was fetched last.
	 */
	private static SQLiteDatabase database = null;

	public synchronized static SaleRentEquipmentDao getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private SaleRentEquipmentDao() {
	}

	/**
	 * The JVM initialises this holder only when getInstance first reads INSTANCE, so the object is
	 * created lazily and only once.
	 */
	private static class InstanceHolder {
		public static SaleRentEquipmentDao INSTANCE = new SaleRentEquipmentDao();
	}

	/**
	 * A null or empty list returns before any database is opened. Items are written one by one
	 * with no surrounding transaction. An exception for one item is caught inside
	 * upsertSellEquipment, so the remaining items are still saved.
	 */
	public void saveSellEquipments(List<Equipment> equipmentList) {
		if (equipmentList == null || equipmentList.size() == 0) {
			return;
		}
		database = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			for (int i = 0; i < equipmentList.size(); ++i) {
				upsertSellEquipment(database, equipmentList.get(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the new row id after an insert, 0 after updating an existing row, and -1 when the
	 * lookup or write throws. SQLiteDatabase.insert also returns -1 when the insert fails. For
	 * example, saving id "12" twice inserts on the first call and updates on the second.
	 */
	private long upsertSellEquipment(SQLiteDatabase db, Equipment equipment) {
    	long returnId = -1;
		Cursor cursor = null;
    	try {
    		ContentValues contentValues = toContentValues(equipment);
    		String sqlSelect = "select * from tab_equipment_sell where id = ?";
    		cursor = db.rawQuery(sqlSelect, new String []{String.valueOf(equipment.getId())});
        	if (cursor.moveToFirst()) {
        		LogUtils.logMessage("equipment_sell已存在，更新:" + equipment.getTitle());
        		// toContentValues omits zero and empty fields. So a refreshed item that arrives
        		// with favourite 0 leaves the stored flag unchanged, and a row the user marked
        		// stays marked.
        		db.update("tab_equipment_sell", contentValues, "id =?", new String[] {equipment.getId()});
        		returnId = 0;
        	} else {
        		LogUtils.logMessage("equipment_sell不存在，插入:" + equipment.getTitle());
        		returnId = db.insert("tab_equipment_sell", null, contentValues);
        		LogUtils.logMessage("插入equipment_sell成功:" + equipment.getTitle());
        	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return returnId;
    }

	/**
	 * Removes every row, favourites included. Errors from execSQL reach the caller.
	 */
	public void clearRentEquipments() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("delete from tab_equipment_rent");
	}
	
	public void clearSellEquipments() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("delete from tab_equipment_sell");
	}
	
	/**
	 * Works like saveSellEquipments, but on the rent table through upsertRentEquipment.
	 */
	public void saveRentEquipments(List<Equipment> equipmentList) {
		if (equipmentList == null || equipmentList.size() == 0) {
			return;
		}
		database = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			for (int i = 0; i < equipmentList.size(); ++i) {
				upsertRentEquipment(database, equipmentList.get(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mirrors upsertSellEquipment on tab_equipment_rent, with the same return codes: the row id,
	 * 0, or -1.
	 */
	private long upsertRentEquipment(SQLiteDatabase db, Equipment equipment) {
    	long returnId = -1;
		Cursor cursor = null;
    	try {
    		ContentValues contentValues = toContentValues(equipment);
    		String sqlSelect = "select * from tab_equipment_rent where id = ?";
    		cursor = db.rawQuery(sqlSelect, new String []{String.valueOf(equipment.getId())});
        	if (cursor.moveToFirst()) {
        		LogUtils.logMessage("equipment_sell已存在，更新:" + equipment.getTitle());
        		db.update("tab_equipment_rent", contentValues, "id =?", new String[] {equipment.getId()});
        		returnId = 0;
        	} else {
        		LogUtils.logMessage("equipment_rent不存在，插入:" + equipment.getTitle());
        		returnId = db.insert("tab_equipment_rent", null, contentValues);
        		LogUtils.logMessage("插入equipment_rent成功:" + equipment.getTitle());
        	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return returnId;
    }
	
	/**
	 * Returns the first matching row mapped by cursorToEquipment. When no row matches or the query
	 * throws, it returns a new empty Equipment, never null, so callers must check its fields to
	 * tell a hit from a miss.
	 */
	public Equipment getRentEquipment(String id) {
		String sql = "select * from tab_equipment_rent where id = ?";
		Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String []{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                return cursorToEquipment(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return new Equipment();
	}
	
	/**
	 * Same lookup as getRentEquipment, against the sell table, with the same empty-object result
	 * on a miss.
	 */
	public Equipment getSellEquipment(String id) {
		String sql = "select * from tab_equipment_sell where id = ?";
		Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String []{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                return cursorToEquipment(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return new Equipment();
	}

	/**
	 * The offset is pageIndex times 20, so pageIndex 1 returns rows 21 to 40 in public_date order.
	 * A page past the end yields an empty list.
	 */
	public List<Equipment> getSellPage(int pageIndex) {
		List<Equipment> resultList = new ArrayList<Equipment>();
		String sql = "select * from tab_equipment_sell order by public_date desc limit " + (pageIndex * 20) + " , 20";
		Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String []{});
            while (cursor.moveToNext()) {
            	resultList.add(cursorToEquipment(cursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		return resultList;
    }

	/**
	 * The offset counts only favourite rows. pageIndex 1 therefore skips the first 20 favourites,
	 * not the first 20 rows of the table.
	 */
	public List<Equipment> getFavouriteSellPage(int pageIndex) {
		List<Equipment> resultList = new ArrayList<>();
		String sql = "select * from tab_equipment_sell where favourite = 1 " +
				"order by public_date desc limit " + (pageIndex * 20) + " , 20";
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();
			cursor = database.rawQuery(sql, new String []{});
			while (cursor.moveToNext()) {
				resultList.add(cursorToEquipment(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}
	
	/**
	 * Rent counterpart of getSellPage, with the same 20-row paging and empty list past the end.
	 */
	public List<Equipment> getRentPage(int pageIndex) {
		List<Equipment> resultList = new ArrayList<Equipment>();
		String sql = "select * from tab_equipment_rent order by public_date desc limit " + (pageIndex * 20) + " , 20";
		Cursor cursor = null;
        try {
            database = DatabaseHelper.getInstance().getReadableDatabase();
            cursor = database.rawQuery(sql, new String []{});
            while (cursor.moveToNext()) {
            	resultList.add(cursorToEquipment(cursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		return resultList;
    }

	/**
	 * Rent counterpart of getFavouriteSellPage. Paging again counts favourite rows only.
	 */
	public List<Equipment> getFavouriteRentPage(int pageIndex) {
		List<Equipment> resultList = new ArrayList<>();
		String sql = "select * from tab_equipment_rent where favourite = 1 " +
				"order by public_date desc limit " + (pageIndex * 20) + " , 20";
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();
			cursor = database.rawQuery(sql, new String []{});
			while (cursor.moveToNext()) {
				resultList.add(cursorToEquipment(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}

	/**
	 * Writes 1 or 0 for the row with this id. This is one way to clear a flag, since upserts never
	 * write favourite 0.
	 */
	public void setSellFavourite(String equipmentId, boolean isFavourite) {
    	database = DatabaseHelper.getInstance().getWritableDatabase();
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("favourite", isFavourite ? 1 : 0);
    	database.update("tab_equipment_sell",
				contentValues, "id = ?", new String [] {equipmentId});
    }

	/**
	 * Resets the flag on every row of both tables but keeps the rows themselves. The two updates
	 * run as separate statements.
	 */
	public void clearAllFavourites() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("update tab_equipment_rent set favourite = 0");
		database.execSQL("update tab_equipment_sell set favourite = 0");
	}

	/**
	 * Rent counterpart of setSellFavourite, writing 1 or 0 to the row with this id.
	 */
	public void setRentFavourite(String equipmentId, boolean isFavourite) {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("favourite", isFavourite ? 1 : 0);
		database.update("tab_equipment_rent",
				contentValues, "id = ?", new String [] {equipmentId});
	}

	/**
	 * Maps the cursor's current row, so the caller must have moved it onto a valid row first.
	 * Columns are found by name, which fits the select * queries above.
	 */
	private Equipment cursorToEquipment(Cursor cursor) {
    	Equipment equipment = new Equipment();
		equipment.setId(cursor.getString(cursor.getColumnIndex("id")));
		equipment.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		equipment.setImg(cursor.getString(cursor.getColumnIndex("image")));
		equipment.setImg2(cursor.getString(cursor.getColumnIndex("image2")));
		equipment.setImg3(cursor.getString(cursor.getColumnIndex("image3")));
		equipment.setPrice(cursor.getString(cursor.getColumnIndex("price")));
		equipment.setPublicDate(cursor.getString(cursor.getColumnIndex("public_date")));
		equipment.setParameter(cursor.getString(cursor.getColumnIndex("parameter")));
		equipment.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		equipment.setContact(cursor.getString(cursor.getColumnIndex("contact")));
		equipment.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		equipment.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
		equipment.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
		equipment.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
		equipment.setProduct(cursor.getString(cursor.getColumnIndex("product")));
		equipment.setModel(cursor.getString(cursor.getColumnIndex("model")));
		equipment.setFactoryDate(cursor.getString(cursor.getColumnIndex("factory_date")));
		equipment.setNewOldDegree(cursor.getString(cursor.getColumnIndex("newold_degree")));
		equipment.setCity(cursor.getString(cursor.getColumnIndex("city")));
		equipment.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		equipment.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return equipment;
    }

    /**
     * Puts a column only when its string is neither null nor empty, or its int is non-zero. As a
     * result, an update never blanks a stored value. For example, an Equipment with only id and
     * title set updates just those two columns.
     */
    private ContentValues toContentValues(Equipment equipment) {
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(equipment.getId())) {
			contentValues.put("id", equipment.getId());
		}
		// A favourite of 0 is skipped, so saving can set the flag but never clear it. Clearing
		// goes through setSellFavourite, setRentFavourite or clearAllFavourites.
		if (equipment.getFavourite() != 0) {
			contentValues.put("favourite", equipment.getFavourite());
		}
		if (!TextUtils.isEmpty(equipment.getH5Url())) {
			contentValues.put("h5_url", equipment.getH5Url());
		}
		if (!TextUtils.isEmpty(equipment.getTitle())) {
			contentValues.put("title", equipment.getTitle());
		}
		if (!TextUtils.isEmpty(equipment.getImg())) {
			contentValues.put("image", equipment.getImg());
		}
		if (!TextUtils.isEmpty(equipment.getImg2())) {
			contentValues.put("image2", equipment.getImg2());
		}
		if (!TextUtils.isEmpty(equipment.getImg3())) {
			contentValues.put("image3", equipment.getImg3());
		}
		if (!TextUtils.isEmpty(equipment.getPrice())) {
			contentValues.put("price", equipment.getPrice());
		}
		if (!TextUtils.isEmpty(equipment.getPublicDate())) {
			contentValues.put("public_date", equipment.getPublicDate());
		}
		if (!TextUtils.isEmpty(equipment.getParameter())) {
			contentValues.put("parameter", equipment.getParameter());
		}
		if (!TextUtils.isEmpty(equipment.getDesc())) {
			contentValues.put("desc", equipment.getDesc());
		}
		if (!TextUtils.isEmpty(equipment.getContact())) {
			contentValues.put("contact", equipment.getContact());
		}
		if (!TextUtils.isEmpty(equipment.getPhone())) {
			contentValues.put("phone", equipment.getPhone());
		}
		if (!TextUtils.isEmpty(equipment.getBrand())) {
			contentValues.put("brand", equipment.getBrand());
		}
		if (!TextUtils.isEmpty(equipment.getProduct())) {
			contentValues.put("product", equipment.getProduct());
		}
		if (!TextUtils.isEmpty(equipment.getModel())) {
			contentValues.put("model", equipment.getModel());
		}
		if (!TextUtils.isEmpty(equipment.getFactoryDate())) {
			contentValues.put("factory_date", equipment.getFactoryDate());
		}
		if (!TextUtils.isEmpty(equipment.getNewOldDegree())) {
			contentValues.put("newold_degree", equipment.getNewOldDegree());
		}
		if (!TextUtils.isEmpty(equipment.getCity())) {
			contentValues.put("city", equipment.getCity());
		}
		// Status and type of 0 are likewise left out, keeping the stored values on update.
		if (equipment.getStatus() != 0) {
			contentValues.put("status", equipment.getStatus());
		}
		if (equipment.getType() != 0) {
			contentValues.put("type", equipment.getType());
		}
		return contentValues;
	}
}
