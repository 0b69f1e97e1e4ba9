package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.Talent;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.List;

/**
 * Singleton DAO for tab_received_talents, with rows identified by id.
 */
public class TalentDao {

	private static class Holder {
		public static TalentDao INSTANCE = new TalentDao();
	}

	public static synchronized TalentDao getInstance() {
		return Holder.INSTANCE;
	}

	private TalentDao() {
	}

	private static SQLiteDatabase database = null;

	/**
	 * Merges by id and never deletes. A null or empty list does nothing. An exception stops the
	 * loop, and talents written before it stay written.
	 */
	public void saveTalents(List<Talent> talents) {
		if (talents == null || talents.size() == 0)
			return;
		database = DatabaseHelper.getInstance().getWritableDatabase();

		try {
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
			cursor = db.rawQuery(
					"select * from tab_received_talents where id = ?",
					new String[] { String.valueOf(t.getId()) });
			// An update carries only the non-empty fields, so a stored value survives when the
			// incoming Talent has that field empty.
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
	 * Returns an empty Talent, not null, when no row matches or the query throws.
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
	 * Column names must match the ones toContentValues writes. For example, setLiveCity reads
	 * "city", and update_date, date_of_work and expected_* use underscores.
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
		// Educations and experiences are each stored and read back as one string column.
		talent.setEducations(cursor
				.getString(cursor.getColumnIndex("educations")));
		talent.setExperiences(cursor.getString(cursor
				.getColumnIndex("experiences")));
		return talent;
	}



	/**
	 * Null or empty fields are skipped. An insert leaves those columns at their default, and an
	 * update keeps the stored value. The id is skipped when empty, so an insert then relies on the
	 * table default for it.
	 */
	private ContentValues toContentValues(Talent product) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(product.getId())) {
			values.put("id", product.getId());

		}
		if (!TextUtils.isEmpty(product.getUpdateDate())) {
			values.put("update_date", product.getUpdateDate());
		}
		if (!TextUtils.isEmpty(product.getTel())) {
			values.put("tel", product.getTel());
		}
		if (!TextUtils.isEmpty(product.getEmail())) {
			values.put("email", product.getEmail());
		}
		if (!TextUtils.isEmpty(product.getName())) {
			values.put("name", product.getName());
		}
		if (!TextUtils.isEmpty(product.getSex())) {
			values.put("sex", product.getSex());
		}
		if (!TextUtils.isEmpty(product.getAvatar())) {
			values.put("avatar", product.getAvatar());
		}
		if (!TextUtils.isEmpty(product.getBirth())) {
			values.put("birth", product.getBirth());
		}
		if (!TextUtils.isEmpty(product.getDegree())) {
			values.put("degree", product.getDegree());
		}
		if (!TextUtils.isEmpty(product.getDateOfWork())) {
			values.put("date_of_work", product.getDateOfWork());
		}
		if (!TextUtils.isEmpty(product.getExpectedSalary())) {
			values.put("expected_salary", product.getExpectedSalary());
		}
		if (!TextUtils.isEmpty(product.getExpectedPost())) {
			values.put("expected_post", product.getExpectedPost());
		}
		if (!TextUtils.isEmpty(product.getCategory())) {
			values.put("category", product.getCategory());
		}
		if (!TextUtils.isEmpty(product.getLiveCity())) {
			values.put("city", product.getLiveCity());
		}
		if (!TextUtils.isEmpty(product.getEducations())) {
			values.put("educations", product.getEducations());
		}
		if (!TextUtils.isEmpty(product.getExperiences())) {
			values.put("experiences", product.getExperiences());
		}
		return values;
	}
}
