/*
 * Keeps received push messages in tab_pushmsg with a read_state flag, 0 for unread and 1 for read.
 * insertPushMsg writes one message through toContentValues, getPushMsgs lists all messages with
 * the highest aid first, markAsRead sets the flag for one id and getUnreadCount counts rows still
 * at 0. Updates and deletes address rows by the message's id column, not by aid.
 */
package com.syletro.smarttianyu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syletro.smarttianyu.model.PushMsg;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PushMsgDao {

	private static class Holder {
		private static PushMsgDao INSTANCE = new PushMsgDao();
	}

	private PushMsgDao() {
	}

	public static PushMsgDao getInstance() {
		return Holder.INSTANCE;
	}

	private static SQLiteDatabase database = null;

	/**
	 * SQLiteDatabase.insert reports a failed write by returning -1, and that value is passed
	 * straight back to the caller.
	 */
	public long insertPushMsg(PushMsg pushMsg) {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = toContentValues(pushMsg);
		long d = database.insert("tab_pushmsg", null, values);
		LogUtils.logMessage("插入pushmsg成功:" + pushMsg.getTitle());
		return d;
	}

	public List<PushMsg> getPushMsgs() {
		List<PushMsg> list = new ArrayList<PushMsg>();
		Cursor cursor = null;
		try {
			database = DatabaseHelper.getInstance().getReadableDatabase();
			cursor = database.rawQuery("select * from tab_pushmsg order by aid desc",
					new String[] {});
			while (cursor.moveToNext()) {
				PushMsg pm = new PushMsg();
				pm.setId(cursor.getString(cursor.getColumnIndex("id")));
				pm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				pm.setContent(cursor.getString(cursor.getColumnIndex("content")));
				pm.setUrl(cursor.getString(cursor.getColumnIndex("h5_url")));
				pm.setDate(cursor.getString(cursor.getColumnIndex("date")));
				pm.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
				list.add(pm);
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
	 * Every row carrying this id is marked, since the update matches on the id column; an unknown
	 * id changes nothing.
	 */
	public void markAsRead(String id) {
		database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("read_state", 1);

		database.update("tab_pushmsg", values, "id = ?", new String[] { id });
		LogUtils.logMessage("设置消息为已读:" + id);
	}

	public int getUnreadCount() {
		database = DatabaseHelper.getInstance().getReadableDatabase();

		Cursor cursor = database.rawQuery(
				"select * from tab_pushmsg where read_state = 0 ", new String[] {});


		if (cursor.moveToNext()) {
			cursor.getString(cursor.getColumnIndex("title"));

		}
		// The count is the number of rows the query returned, i.e. the unread messages; a table
		// with none gives 0.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Removes every row with this id; the id is bound as a parameter rather than joined into the
	 * SQL.
	 */
	public void deletePushMsg(String id) {
		String sql = "delete from tab_pushmsg where id = ?";
		database = DatabaseHelper.getInstance().getWritableDatabase();
		database.execSQL(sql, new Object[] { id });
	}

	private ContentValues toContentValues(PushMsg pushMsg) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(pushMsg.getId())) {
			values.put("id", pushMsg.getId());

		}
		if (!TextUtils.isEmpty(pushMsg.getTitle())) {
			values.put("title", pushMsg.getTitle());
		}
		if (!TextUtils.isEmpty(pushMsg.getContent())) {
			values.put("content", pushMsg.getContent());
		}
		if (!TextUtils.isEmpty(pushMsg.getUrl())) {
			values.put("h5_url", pushMsg.getUrl());
		}
		if (!TextUtils.isEmpty(pushMsg.getDate())) {
			values.put("date", pushMsg.getDate());
		}
		// read_state is always written, so a new message keeps whatever state the PushMsg carries,
		// unlike the text columns, which are skipped when empty.
		values.put("read_state", pushMsg.getReadState());

		return values;
	}
}
