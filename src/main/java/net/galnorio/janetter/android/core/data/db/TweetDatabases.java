/*
 * Caches one open SQLiteDatabase per file path for the per-timeline tweet files. getDatabase opens
 * and prepares a file on demand, and closeAll releases all of them.
 */
package net.galnorio.janetter.android.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 開いているツイート DB (タイムラインごとの SQLite ファイル)。
 * 各ファイルは一つのテーブル (id, user_id, json) を持つ。
 */
public final class TweetDatabases
{
	/**
	 * Keyed by the full path from getDatabasePath.
	 */
	private static final Map<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();

	private TweetDatabases()
	{
	}

	/**
	 * @param name file name from DatabaseNames.buildName
	 * @param table the table the file holds
	 * @param create false returns the database only if it is open (else null); true opens or creates it
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context, String name, String table, boolean create)
	{
		String path = context.getDatabasePath(name).getPath();
		SQLiteDatabase db = openDatabases.get(path);
		// With create false, a file that exists on disk but is not yet open still gives null.
		if (db != null || !create) return db;

		db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		// Runs only when the file is first opened here; a later call with another table name gets
		// the cached handle without that table being created.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, json TEXT NOT NULL)");
		openDatabases.put(path, db);
		return db;
	}

	static synchronized void closeAll()
	{
		for (SQLiteDatabase db : openDatabases.values())
		{
			db.close();
		}
		// Emptied so that the next getDatabase opens the file again from disk.
		openDatabases.clear();
	}
}
