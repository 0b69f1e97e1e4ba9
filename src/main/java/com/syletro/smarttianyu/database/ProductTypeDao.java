/*
 * Stores product types in the SQLite table tab_product_type and reads them back as ProductType
 * objects, through one lazily created instance. saveProductTypes replaces the whole table: it
 * deletes every row, then inserts each list item through insertProductType, which builds its
 * columns with toContentValues. Each method fetches a connection from DatabaseHelper into the
 * static database field and uses it only within that call. Reads return an empty list or an empty
 * ProductType, not null, when nothing matches or a query fails.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.ProductType;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeDao {

	/**
	 * The nested holder is loaded on first access, so the single instance is created on the first
	 * getInstance call and shared after that.
	 */
	private static class Holder {
		public static ProductTypeDao INSTANCE = new ProductTypeDao();
	}

	public static synchronized ProductTypeDao getInstance() {
		return Holder.INSTANCE;
	}

	private ProductTypeDao() {
	}

	private static SQLiteDatabase database = null;

	public void saveProductTypes(List<ProductType> products) {
		// Null or empty input returns before the delete, so the stored rows survive; a one-item
		// list leaves exactly that one row.
		if (products == null || products.size() == 0)
			return;
		database = DatabaseHelper.getInstance().getWritableDatabase();

		try {
			database.execSQL("delete from tab_product_type");
			// insertProductType catches its own exceptions, so a failing item is logged and the
			// loop goes on with the next.
			for (int i = 0; i < products.size(); i++) {
				insertProductType(database, products.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the new row id from insert, or -1 when the insert throws.
	 */
	private long insertProductType(SQLiteDatabase db, ProductType p) {
		long index = -1;
		try {
			index = db.insert("tab_product_type", null, toContentValues(p));
			LogUtils.logMessage("插入producttype成功:" + p.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	public void clearProductTypes() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("delete from tab_product_type");
	}

	public List<ProductType> getAllProductTypes() {
		List<ProductType> list = new ArrayList<ProductType>();
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();
			cursor = database.rawQuery("select * from tab_product_type",
					new String[] {});
			while (cursor.moveToNext()) {
				ProductType pt = new ProductType();
				pt.setCode(cursor.getString(cursor.getColumnIndex("code")));
				pt.setName(cursor.getString(cursor.getColumnIndex("name")));
				list.add(pt);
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

	/**
	 * Only the first matching row is used; on no match or an error the caller gets an empty
	 * ProductType rather than null.
	 */
	public ProductType getProductType(String code) {
		String sql = "select * from tab_product_type where code = ?";
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();
			cursor = database.rawQuery(sql, new String[] { code });
			if (cursor.moveToFirst()) {
				ProductType pt = new ProductType();
				pt.setCode(cursor.getString(cursor.getColumnIndex("code")));
				pt.setName(cursor.getString(cursor.getColumnIndex("name")));
				return pt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ProductType();
	}

	private ContentValues toContentValues(ProductType product) {
		ContentValues values = new ContentValues();

		// Null or empty code and name are left out, so on insert those columns take their column
		// default.
		if (!TextUtils.isEmpty(product.getCode())) {
			values.put("code", product.getCode());
		}
		if (!TextUtils.isEmpty(product.getName())) {
			values.put("name", product.getName());
		}

		return values;
	}
}
