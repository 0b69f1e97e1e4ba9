/*
 * Caches received talent profiles in tab_received_talents, one row per id. saveTalents merges a
 * list into the table: for each profile upsertTalent looks up the id and either updates that row
 * or inserts a new one, using the column set built by toContentValues. getTalent reads one row
 * back through cursorToTalent, which mirrors toContentValues column by column, including city for
 * the live-city property. Fields that are null or empty are never written, so an update keeps
 * whatever the row already held for them.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.List;

public class TalentDao {

	private static class Holder {
		public static TalentDao INSTANCE = new TalentDao();
	}

	/**
	 * The holder class is loaded on the first call, so the instance is created then and shared by
	 * every later call.
	 */
	public static synchronized TalentDao getInstance() {
		return Holder.INSTANCE;
	}

	private TalentDao() {
	}

	private static SQLiteDatabase database = null;

	public void saveTalents(List<Talent> talents) {
		// Null or empty input returns without opening the database.
		if (talents == null || talents.size() == 0)
			return;
		database = DatabaseHelper.getInstance().getWritableDatabase();

		try {
			// upsertTalent catches its own exceptions, so one failing profile does not stop the
			// rest from being saved.
			for (int i = 0; i < talents.size(); i++) {
				upsertTalent(database, talents.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the new row id, 0 when an existing row was updated, -1 on failure.
	private long upsertTalent(SQLiteDatabase db, Talent t) {
		long index = -1;
		Cursor cursor = null;
		try {
			ContentValues values = toContentValues(t);
			// Whether this lookup finds a row picks the branch: a match leads to an update with
			// the same values, otherwise a new row is inserted.
			cursor = db.rawQuery(
					"select * from tab_received_talents where id = ?",
					new String[] { String.valueOf(t.getId()) });
			if (cursor.moveToFirst()) {
				LogUtils.logMessage("talent已存在，更新:" + t.getName());
				db.update("tab_received_talents", values, "id =?",
						new String[] { t.getId() });
				index = 0;
			} else {
				LogUtils.logMessage("talent不存在，插入:" + t.getName());
				index = db.insert("tab_received_talents", null, values);
				LogUtils.logMessage("插入talent成功:" + t.getName());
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

	/**
	 * Returns the first row with this id, or an empty Talent when there is none or the query
	 * fails, so callers never get null.
	 */
	public Talent getTalent(String id) {
		Cursor cursor = null;
		String sql = "select * from tab_received_talents where id = ?";
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();

			cursor = database.rawQuery(sql, new String[] { id });
			if (cursor.moveToFirst()) {

				return cursorToTalent(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return new Talent();
	}

	/**
	 * Columns are read by name, so their order in the table does not matter; educations and
	 * experiences are stored and read back as plain strings.
	 */
	private Talent cursorToTalent(Cursor cursor) {
		Talent talent = new Talent();
		talent.setId(cursor.getString(cursor.getColumnIndex("id")));
		talent.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
		talent.setTel(cursor.getString(cursor
				.getColumnIndex("tel")));
		talent.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		talent.setName(cursor.getString(cursor.getColumnIndex("name")));
		talent.setSex(cursor.getString(cursor
				.getColumnIndex("sex")));
		talent.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		talent.setBirth(cursor
				.getString(cursor.getColumnIndex("birth")));
		talent.setDegree(cursor.getString(cursor
				.getColumnIndex("degree")));
		talent.setDateOfWork(cursor.getString(cursor
				.getColumnIndex("date_of_work")));
		talent.setExpectedSalary(cursor.getString(cursor.getColumnIndex("expected_salary")));
		talent.setExpectedPost(cursor
				.getString(cursor.getColumnIndex("expected_post")));
		talent.setCategory(cursor.getString(cursor
				.getColumnIndex("category")));
		talent.setLiveCity(cursor.getString(cursor
				.getColumnIndex("city")));
		talent.setEducations(cursor
				.getString(cursor.getColumnIndex("educations")));
		talent.setExperiences(cursor.getString(cursor
				.getColumnIndex("experiences")));
		return talent;
	}



	/**
	 * Example: a Talent with id "7", a name and every other field empty gives values holding only
	 * id and name, so updating an existing row 7 changes just its name.
	 */
	private ContentValues toContentValues(Talent talent) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(talent.getId())) {
			values.put("id", talent.getId());

		}
		if (!TextUtils.isEmpty(talent.getUpdateDate())) {
			values.put("update_date", talent.getUpdateDate());
		}
		if (!TextUtils.isEmpty(talent.getTel())) {
			values.put("tel", talent.getTel());
		}
		if (!TextUtils.isEmpty(talent.getEmail())) {
			values.put("email", talent.getEmail());
		}
		if (!TextUtils.isEmpty(talent.getName())) {
			values.put("name", talent.getName());
		}
		if (!TextUtils.isEmpty(talent.getSex())) {
			values.put("sex", talent.getSex());
		}
		if (!TextUtils.isEmpty(talent.getAvatar())) {
			values.put("avatar", talent.getAvatar());
		}
		if (!TextUtils.isEmpty(talent.getBirth())) {
			values.put("birth", talent.getBirth());
		}
		if (!TextUtils.isEmpty(talent.getDegree())) {
			values.put("degree", talent.getDegree());
		}
		if (!TextUtils.isEmpty(talent.getDateOfWork())) {
			values.put("date_of_work", talent.getDateOfWork());
		}
		if (!TextUtils.isEmpty(talent.getExpectedSalary())) {
			values.put("expected_salary", talent.getExpectedSalary());
		}
		if (!TextUtils.isEmpty(talent.getExpectedPost())) {
			values.put("expected_post", talent.getExpectedPost());
		}
		if (!TextUtils.isEmpty(talent.getCategory())) {
			values.put("category", talent.getCategory());
		}
		if (!TextUtils.isEmpty(talent.getLiveCity())) {
			values.put("city", talent.getLiveCity());
		}
		if (!TextUtils.isEmpty(talent.getEducations())) {
			values.put("educations", talent.getEducations());
		}
		if (!TextUtils.isEmpty(talent.getExperiences())) {
			values.put("experiences", talent.getExperiences());
		}
		return values;
	}
}
