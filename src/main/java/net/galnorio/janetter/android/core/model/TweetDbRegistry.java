/*
 * Stores registered timelines in the timelines table, one row per account and contents key, with a
 * single sort_order shared across all accounts. Reads map the three columns straight into
 * TweetDbInfo through read, which closes each cursor. add appends after the highest existing order
 * and skips duplicates without error. register is a loop over add, and AccountManager pairs it
 * with defaultsFor when it first saves an account.
 */
package net.galnorio.janetter.android.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MentionTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MessageTimelineKeys;

/**
 * 登録 (ブックマーク) されたタイムラインを順番付きで保存する
 */
public final class TweetDbRegistry
{
	private static final String TABLE = "timelines";
	/**
	 * The composite primary key is what lets add rely on CONFLICT_IGNORE to reject a second
	 * registration of the same timeline.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS timelines (account_id INTEGER NOT NULL,"
			+ " contents_key TEXT NOT NULL, title TEXT, sort_order INTEGER NOT NULL, PRIMARY KEY (account_id, contents_key))";
	/**
	 * The column order here fixes the indexes 0, 1 and 2 that read uses.
	 */
	private static final String[] COLUMNS = { "account_id", "contents_key", "title" };

	private TweetDbRegistry()
	{
	}

	private static SQLiteDatabase db(Context context)
	{
		return AppDatabase.open(context, CREATE_SQL);
	}

	/**
	 * @return every registered timeline in order
	 */
	public static List<TweetDbInfo> getAll(Context context)
	{
		return read(db(context).query(TABLE, COLUMNS, null, null, null, null, "sort_order"));
	}

	/**
	 * @return the account's registered timelines in order
	 */
	public static List<TweetDbInfo> getByUserId(Context context, long userId)
	{
		return read(db(context).query(TABLE, COLUMNS, "account_id = ?", new String[] { String.valueOf(userId) },
				null, null, "sort_order"));
	}

	/**
	 * Adds the timeline at the end.
	 *
	 * @return false when it was registered already
	 */
	public static boolean add(Context context, TweetDbInfo info)
	{
		SQLiteDatabase db = db(context);
		ContentValues values = new ContentValues();
		values.put("account_id", info.accountId);
		values.put("contents_key", info.contentsKey);
		values.put("title", info.title);
		// Computed before the insert, so a rejected duplicate still queries for the next slot but
		// stores nothing. The first row of an empty table gets 0.
		values.put("sort_order", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sort_order), -1) + 1 FROM timelines", null));
		// insertWithOnConflict returns -1 when the ignore rule drops the row, and that becomes
		// false.
		return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/**
	 * Adds each timeline not registered yet, in the list's order.
	 */
	public static void register(Context context, List<TweetDbInfo> infos)
	{
		for (TweetDbInfo info : infos)
		{
			// The result of add is dropped: an entry that is already registered keeps its old
			// place.
			add(context, info);
		}
	}

	public static void remove(Context context, TweetDbInfo info)
	{
		db(context).delete(TABLE, "account_id = ? AND contents_key = ?",
				new String[] { String.valueOf(info.accountId), info.contentsKey });
	}

	public static void removeByUserId(Context context, long userId)
	{
		db(context).delete(TABLE, "account_id = ?", new String[] { String.valueOf(userId) });
	}

	/**
	 * @return the home, mention and message timelines every account gets
	 */
	public static List<TweetDbInfo> defaultsFor(Context context, long userId)
	{
		List<TweetDbInfo> infos = new ArrayList<TweetDbInfo>();
		// Titles are localised strings resolved now, so they stay in the language that was active
		// when the timeline was registered.
		infos.add(new TweetDbInfo(userId, HomeTimelineKeys.forUser(userId), context.getString(R.string.data_timeline_home)));
		infos.add(new TweetDbInfo(userId, MentionTimelineKeys.forUser(userId), context.getString(R.string.data_timeline_mention)));
		infos.add(new TweetDbInfo(userId, MessageTimelineKeys.forUser(userId), context.getString(R.string.data_timeline_message)));
		return infos;
	}

	private static List<TweetDbInfo> read(Cursor cursor)
	{
		List<TweetDbInfo> infos = new ArrayList<TweetDbInfo>();
		try
		{
			while (cursor.moveToNext())
			{
				infos.add(new TweetDbInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
			}
		}
		finally
		{
			// Closed in finally, so an exception during the read still releases the cursor.
			cursor.close();
		}
		return infos;
	}
}
