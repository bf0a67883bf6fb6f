/*
 * Reads and clears each account's pins, stored as PinItem JSON keyed by user id and contents key.
 * getByUser returns them in rowid order, and deleteByUser drops all of an account's pins.
 */
package net.galnorio.janetter.android.core.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.galnorio.janetter.android.core.data.db.AppDatabase;

/**
 * アカウントごとのピン留め
 */
public final class PinDb
{
	private static final String TABLE = "pins";
	/**
	 * The user id and contents key pair is the primary key, so each account can have at most one
	 * pin per contents key.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS pins (user_id INTEGER NOT NULL,"
			+ " contents_key TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (user_id, contents_key))";

	private PinDb()
	{
	}

	private static SQLiteDatabase db(Context context)
	{
		return AppDatabase.open(context, CREATE_SQL);
	}

	/**
	 * @return the account's pins in the order they were added
	 */
	public static List<PinItem> getByUser(Context context, long userId)
	{
		return AppDatabase.readJson(db(context).query(TABLE, new String[] { "json" }, "user_id = ?",
				new String[] { String.valueOf(userId) }, null, null, "rowid"), PinItem.class);
	}

	public static void deleteByUser(Context context, long userId)
	{
		db(context).delete(TABLE, "user_id = ?", new String[] { String.valueOf(userId) });
	}
}
