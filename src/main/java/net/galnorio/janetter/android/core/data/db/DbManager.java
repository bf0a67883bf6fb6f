/*
 * Closes every open database in one call: the per-timeline tweet files first, then the app's
 * database.
 */
package net.galnorio.janetter.android.core.data.db;

/**
 * 開いている DB をまとめて閉じる
 */
public final class DbManager
{
	private DbManager()
	{
	}

	/**
	 * Closes the tweet databases and the app's database. They reopen on their next use.
	 */
	public static void closeAll()
	{
		TweetDatabases.closeAll();
		AppDatabase.closeAll();
	}
}
