/*
 * Shared row helpers for the tweet and message tables, which both have id, user_id and json
 * columns.
 */
package net.galnorio.janetter.android.core.model.twitter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * Rows (id, user_id, json) of a tweet database table.
 */
final class JsonRows
{
	private JsonRows()
	{
	}

	/**
	 * @return how many rows were new; an id stored already is left as it is
	 */
	static int insert(SQLiteDatabase db, String table, long[] ids, long[] userIds, List<?> items)
	{
		int count = 0;
		db.beginTransaction();
		try
		{
			// The three inputs are parallel: index i of ids, userIds and items makes one row, so
			// userIds and items must be at least as long as ids.
			for (int i = 0; i < ids.length; i++)
			{
				ContentValues values = new ContentValues();
				values.put("id", ids[i]);
				values.put("user_id", userIds[i]);
				values.put("json", JsonMapper.toJson(items.get(i)));
				// CONFLICT_IGNORE gives -1 for an id that is already stored, so only new rows add
				// to count; for example, 5 items of which 2 exist give 3.
				if (db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) count++;
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return count;
	}

	/**
	 * @return the matching items, newest (highest id) first
	 */
	static <T> List<T> query(SQLiteDatabase db, String table, String selection, String[] args, int limit, Class<T> type)
	{
		return AppDatabase.readJson(db.query(table, new String[] { "json" }, selection, args, null, null, "id DESC",
				String.valueOf(limit)), type);
	}
}
