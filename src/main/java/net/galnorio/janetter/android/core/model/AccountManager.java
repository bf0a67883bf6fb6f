/*
 * Keeps signed-in accounts as JSON rows in the accounts table, ordered by sort_order, and holds an
 * in-memory current user id per service. Reads decode the json column through
 * AppDatabase.readJson, and the default account is simply the row with the lowest sort_order. save
 * either rewrites an existing row in place, or appends a new row and registers that account's
 * three default timelines through TweetDbRegistry. delete removes both the row and the account's
 * timelines. setCurrent needs save to run first, because it then moves the saved row ahead of all
 * the others.
 */
package net.galnorio.janetter.android.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.util.JsonMapper;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * 認証済みアカウントを順番付きで保存する。先頭がデフォルトアカウント。
 */
public final class AccountManager
{
	private static final String TABLE = "accounts";
	/**
	 * user_id is the primary key, so each account has one row. sort_order alone decides the order,
	 * and it can go below zero after setCurrent.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS accounts"
			+ " (user_id INTEGER PRIMARY KEY, sort_order INTEGER NOT NULL, json TEXT NOT NULL)";

	/**
	 * サービス名 ("twitter") ごとの現在のアカウント
	 */
	private static final Map<String, Long> currentUserIds = new HashMap<String, Long>();

	private AccountManager()
	{
	}

	/**
	 * Every access goes through AppDatabase.open with this table's CREATE TABLE IF NOT EXISTS
	 * statement, so the table definition travels with each open.
	 */
	private static SQLiteDatabase db(Context context)
	{
		return AppDatabase.open(context, CREATE_SQL);
	}

	/**
	 * @return every account in order, a new list on each call
	 */
	public static List<Account> getAccounts(Context context)
	{
		return AppDatabase.readJson(db(context).query(TABLE, new String[] { "json" }, null, null, null, null, "sort_order"),
				Account.class);
	}

	/**
	 * @return the account, or null when it is not stored
	 */
	public static Account getAccount(Context context, long userId)
	{
		List<Account> found = AppDatabase.readJson(db(context).query(TABLE, new String[] { "json" }, "user_id = ?",
				new String[] { String.valueOf(userId) }, null, null, null), Account.class);
		return found.isEmpty() ? null : found.get(0);
	}

	public static List<Long> getAccountIds(Context context)
	{
		List<Long> ids = new ArrayList<Long>();
		for (Account account : getAccounts(context))
		{
			ids.add(account.userId);
		}
		return ids;
	}

	public static int getAccountCount(Context context)
	{
		// Counts rows directly instead of loading and decoding every JSON blob; the long count is
		// narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(db(context), TABLE);
	}

	/**
	 * @return the first account, or null when there is none
	 */
	public static Account getDefaultAccount(Context context)
	{
		List<Account> accounts = getAccounts(context);
		return accounts.isEmpty() ? null : accounts.get(0);
	}

	/**
	 * @return the first account's user id, or -1 when there is none
	 */
	public static long getDefaultUserId(Context context)
	{
		Account account = getDefaultAccount(context);
		return (account == null) ? -1 : account.userId;
	}

	/**
	 * Stores the account: an update keeps its place, a new account goes last and gets its home,
	 * mention and message timelines registered.
	 */
	public static void save(Context context, Account account)
	{
		SQLiteDatabase db = db(context);
		ContentValues values = new ContentValues();
		values.put("json", JsonMapper.toJson(account));
		// Update first: a positive row count means the account was already stored, so only its
		// json is replaced and its sort_order and timelines stay as they were.
		if (db.update(TABLE, values, "user_id = ?", new String[] { String.valueOf(account.userId) }) > 0) return;

		values.put("user_id", account.userId);
		// Takes the slot after the current highest. IFNULL makes an empty table start at 0 (MAX is
		// NULL, so -1 + 1 = 0), and with orders 0, 1, 2 the new row gets 3.
		values.put("sort_order", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sort_order), -1) + 1 FROM accounts", null));
		db.insert(TABLE, null, values);
		// Runs only on a first insert. After delete has removed an account's timelines, saving
		// that account again appends them once more.
		TweetDbRegistry.register(context, TweetDbRegistry.defaultsFor(context, account.userId));
	}

	/**
	 * Stores a restored account and makes it the first (default) one.
	 */
	public static void setCurrent(Context context, Account account)
	{
		// save guarantees the row exists, so the update below always has a row to match.
		save(context, account);
		SQLiteDatabase db = db(context);
		ContentValues values = new ContentValues();
		// One below the current minimum puts the account first: with orders 0, 1, 2 it gets -1 and
		// becomes the default. MIN includes this row itself, so each further call lowers the value
		// again.
		values.put("sort_order", DatabaseUtils.longForQuery(db, "SELECT MIN(sort_order) - 1 FROM accounts", null));
		db.update(TABLE, values, "user_id = ?", new String[] { String.valueOf(account.userId) });
	}

	/**
	 * Stores the order of the accounts screen: the list's order becomes the accounts' order.
	 */
	public static void saveOrder(Context context, List<Account> accounts)
	{
		SQLiteDatabase db = db(context);
		// One transaction covers all the updates; an exception before setTransactionSuccessful
		// rolls every one of them back.
		db.beginTransaction();
		try
		{
			for (int i = 0; i < accounts.size(); i++)
			{
				ContentValues values = new ContentValues();
				// The list index becomes sort_order. An account missing from the list keeps its
				// old value.
				values.put("sort_order", i);
				db.update(TABLE, values, "user_id = ?", new String[] { String.valueOf(accounts.get(i).userId) });
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Deletes the account and its registered timelines.
	 */
	public static void delete(Context context, long userId)
	{
		db(context).delete(TABLE, "user_id = ?", new String[] { String.valueOf(userId) });
		// The account's registered timelines go with it. Bookmarks and pins live in their own
		// tables and are not touched here.
		TweetDbRegistry.removeByUserId(context, userId);
	}

	/**
	 * Makes the account the current one of the service (e.g. "twitter").
	 */
	public static synchronized void setCurrentAccount(Context context, String service, long userId)
	{
		// Kept in memory only: the static map lasts for the life of the process and is never
		// written to the database.
		currentUserIds.put(service, userId);
	}

	/**
	 * @return the service's current account, or -1 when none was set
	 */
	public static synchronized long getCurrentUserId(String service)
	{
		Long userId = currentUserIds.get(service);
		// Unboxed only after the null check, so an unknown service gives -1.
		return (userId == null) ? -1 : userId;
	}

	/**
	 * @return a Twitter for the account's stored access token, or null when the account is not
	 *         stored. Consumer key and URLs come from twitter4j's own configuration.
	 */
	public static Twitter getTwitter(Context context, long userId)
	{
		Account account = getAccount(context, userId);
		if (account == null) return null;
		// credentialsJson is a second JSON document stored inside the account's own JSON.
		AccountCredentials credentials = JsonMapper.fromJson(account.credentialsJson, AccountCredentials.class);
		// Builds a new TwitterFactory on every call; only the access token pair is set here.
		return new TwitterFactory().getInstance(
				new AccessToken(credentials.getAccessToken(), credentials.getAccessTokenSecret()));
	}
}
