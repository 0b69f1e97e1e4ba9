/*
 * Caches project bidding records in tab_projectbidding, keyed by the id column, and serves them
 * back in pages of 20 ordered by end_date, latest first. saveProjectBiddings merges rather than
 * replaces: for each item upsertProjectBidding checks for a row with the same id and updates it,
 * or inserts a new one, using the partial column set from toContentValues. The favourite column is
 * a local 0/1 flag set by setFavourite and cleared by clearFavourites; because toContentValues
 * omits a zero favourite, a later save does not reset a flag that is already set.
 * cursorToProjectBidding is the one mapping from a row back to a ProjectBidding, shared by the
 * single-row and paged reads.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.ProjectBidding;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectBiddingDao {

	private static class Holder {
		public static ProjectBiddingDao INSTANCE = new ProjectBiddingDao();
	}

	public static synchronized ProjectBiddingDao getInstance() {
		return Holder.INSTANCE;
	}

	private ProjectBiddingDao() {
	}

	private static SQLiteDatabase database = null;

	public void saveProjectBiddings(List<ProjectBidding> projects) {
		if (projects == null || projects.size() == 0)
			return;
		database = DatabaseHelper.getInstance().getWritableDatabase();

		try {
			// Each item's failure is caught inside upsertProjectBidding, so the loop continues;
			// only an exception raised outside the upsert stops the remaining items.
			for (int i = 0; i < projects.size(); i++) {
				upsertProjectBidding(database, projects.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the new row id, 0 when an existing row was updated, -1 on failure.
	private long upsertProjectBidding(SQLiteDatabase db, ProjectBidding p) {
		long index = -1;
		Cursor cursor = null;
		try {
			ContentValues values = toContentValues(p);
			// The existence check picks update or insert; both use the same values, so an update
			// rewrites only the columns present and keeps the rest of the row.
			cursor = db.rawQuery(
					"select * from tab_projectbidding where id = ?",
					new String[] { p.getId() });
			if (cursor.moveToFirst()) {
				LogUtils.logMessage("project已存在，更新:" + p.getTitle());
				db.update("tab_projectbidding", values, "id =?",
						new String[] { p.getId() });
				index = 0;
			} else {
				LogUtils.logMessage("project不存在，插入:" + p.getTitle());
				index = db.insert("tab_projectbidding", null, values);
				LogUtils.logMessage("插入project成功:" + p.getTitle());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return index;
	}

	public void clearProjectBiddings() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("delete from tab_projectbidding");
	}

	public ProjectBidding getProjectBidding(String id) {
		Cursor cursor = null;
		String sql = "select * from tab_projectbidding where id = ?";
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();

			cursor = database.rawQuery(sql, new String[] { id });
			if (cursor.moveToFirst()) {

				return cursorToProjectBidding(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return new ProjectBidding();
	}

	/**
	 * page is zero-based: begin = page * 20, and SQLite reads "limit begin , 20" as offset then
	 * count, so page 0 yields rows 1 to 20 and page 2 yields rows 41 to 60. A page past the end
	 * gives an empty list.
	 */
	public List<ProjectBidding> getProjectBiddings(int page) {
		List<ProjectBidding> list = new ArrayList<ProjectBidding>();
		int begin = page * 20;
		String sql = "select * from tab_projectbidding order by end_date desc limit "
				+ begin + " , 20";
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();

			cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {

				list.add(cursorToProjectBidding(cursor));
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
	 * Same paging as getProjectBiddings but only over rows with favourite = 1, so page numbers
	 * count favourite rows alone.
	 */
	public List<ProjectBidding> getFavouriteProjectBiddings(int page) {
		List<ProjectBidding> list = new ArrayList<ProjectBidding>();
		int begin = page * 20;
		String sql = "select * from tab_projectbidding where favourite = 1 order by end_date desc limit "
				+ begin + " , 20";
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();

			cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {

				list.add(cursorToProjectBidding(cursor));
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

	private ProjectBidding cursorToProjectBidding(Cursor cursor) {
		ProjectBidding project = new ProjectBidding();
		project.setId(cursor.getString(cursor.getColumnIndex("id")));
		project.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		project.setArea(cursor.getString(cursor.getColumnIndex("area")));
		project.setCorporation(cursor.getString(cursor
				.getColumnIndex("corporation")));
		project.setStartDate(cursor.getString(cursor
				.getColumnIndex("start_date")));
		project.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
		project.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		// The contact column maps to the contract property, matching the pairing in
		// toContentValues.
		project.setContract(cursor.getString(cursor.getColumnIndex("contact")));
		project.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		project.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
		project.setH5Url(cursor.getString(cursor.getColumnIndex("h5_url")));
		return project;
	}

	/**
	 * Writes only the favourite column of the row with this id; an unknown id changes no rows.
	 */
	public void setFavourite(String id, boolean favourite) {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("favourite", favourite ? 1 : 0);
		database.update("tab_projectbidding", values, "id = ?",
				new String[] { id });
	}

	public void clearFavourites() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL("update tab_projectbidding set favourite = 0");
	}

	private ContentValues toContentValues(ProjectBidding project) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(project.getId())) {
			values.put("id", project.getId());

		}
		// A zero favourite is left out, so saving fresh data over an existing row keeps its stored
		// flag; only setFavourite or clearFavourites set it back to 0.
		if (project.getFavourite() != 0) {
			values.put("favourite", project.getFavourite());
		}
		if (!TextUtils.isEmpty(project.getTitle())) {
			values.put("title", project.getTitle());
		}
		if (!TextUtils.isEmpty(project.getH5Url())) {
			values.put("h5_url", project.getH5Url());
		}
		if (!TextUtils.isEmpty(project.getArea())) {
			values.put("area", project.getArea());
		}
		if (!TextUtils.isEmpty(project.getCorporation())) {
			values.put("corporation", project.getCorporation());
		}
		if (!TextUtils.isEmpty(project.getEndDate())) {
			values.put("end_date", project.getEndDate());
		}
		if (!TextUtils.isEmpty(project.getStartDate())) {
			values.put("start_date", project.getStartDate());
		}
		if (!TextUtils.isEmpty(project.getDescription())) {
			values.put("description", project.getDescription());
		}
		if (!TextUtils.isEmpty(project.getContract())) {
			values.put("contact", project.getContract());
		}
		if (!TextUtils.isEmpty(project.getPhone())) {
			values.put("phone", project.getPhone());
		}
		return values;
	}
}
