/*
 * Keeps each account's bookmarked lists as JSON rows keyed by user id and list id. add writes the
 * whole ListItem under its id, and getByUser reads the items back in rowid order. remove drops one
 * list and deleteByUser drops all of an account's lists.
 */
package net.galnorio.janetter.android.core.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.model.list.ListItem;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * アカウントごとにブックマークしたリスト
 */
public final class BookmarkDb
{
	private static final String TABLE = "bookmarks";
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS bookmarks (user_id INTEGER NOT NULL,"
			+ " list_id INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (user_id, list_id))";

	private BookmarkDb()
	{
	}

	private static SQLiteDatabase db(Context context)
	{
		return AppDatabase.open(context, CREATE_SQL);
	}

	/**
	 * @return the account's bookmarked lists in the order they were added
	 */
	public static List<ListItem> getByUser(Context context, long userId)
	{
		// rowid follows insertion, but see add: a replaced row is inserted anew and so moves to
		// the end.
		return AppDatabase.readJson(db(context).query(TABLE, new String[] { "json" }, "user_id = ?",
				new String[] { String.valueOf(userId) }, null, null, "rowid"), ListItem.class);
	}

	public static void add(Context context, long userId, ListItem item)
	{
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("list_id", item.id);
		values.put("json", JsonMapper.toJson(item));
		// CONFLICT_REPLACE makes re-adding the same list replace its stored JSON instead of
		// failing; the old row is deleted and a new one inserted.
		db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void remove(Context context, long userId, long listId)
	{
		db(context).delete(TABLE, "user_id = ? AND list_id = ?", new String[] { String.valueOf(userId), String.valueOf(listId) });
	}

	public static void deleteByUser(Context context, long userId)
	{
		db(context).delete(TABLE, "user_id = ?", new String[] { String.valueOf(userId) });
	}
}
