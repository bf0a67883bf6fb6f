/*
 * Deletes tweet cache databases that the app no longer needs. The names come from the app's
 * database list, and each name passes through a chain of checks in order. A name is skipped if it
 * is not a tweet database or is a journal file, if it matches the home/mention naming pattern, if
 * it belongs to a registered timeline, if a database handle is returned for it, or if it was
 * modified in the last three days. Only names that pass every check are deleted. When the intent
 * asks for it, a broadcast announces that the cleanup is finished.
 */
package net.galnorio.janetter.android.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.core.data.db.DatabaseNames;
import net.galnorio.janetter.android.core.data.db.TweetDatabases;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;

public class TweetCacheCleanService extends IntentService {
	/**
	 * TAG
	 */
	private static final String TAG = TweetCacheCleanService.class.getSimpleName();

	// 削除対象から外すhome/mentionのDB名
	private static final Pattern tweetDbPattern = Pattern.compile("tweets-[0-9]+-(home|mention)\\.[0-9]+\\.sqlite");

	/**
	 * Reloaded on every intent.
	 */
	private List<String> activeDatabaseNames = new ArrayList<String>();

	/**
	 * コンストラクタ
	 * @param name
	 */
	public TweetCacheCleanService(String name)
	{
		super(name);
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public TweetCacheCleanService()
	{
		this(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent, which an IntentService can receive after being restarted, counts as no
		// request to notify.
		boolean notify = intent != null && intent.getBooleanExtra("JN_EX_B_NOTIFY", false);

		String[] nameList = databaseList();
		// With no databases the method returns before the broadcast, so even a notify request gets
		// no broadcast.
		if (nameList == null || nameList.length == 0) return;

		long now = System.currentTimeMillis();
		// The registered names are loaded before the loop, so every name is compared against the
		// same list.
		loadActiveDatabaseNames();
		
		for (String dbName : nameList)
		{
			// other files
			if (isIgnoredFile(dbName)) continue;

			if (matchesTweetPattern(dbName)) continue;
			
			if (isActiveDatabase(dbName)) continue;

			// check db in use
			if (isDatabaseInUse(dbName)) continue;
			
			// check recent modified
			if (isDatabaseRecent(dbName, now)) continue;
			
			// Reached only after every keep check has failed.
			boolean result = deleteDatabase(dbName);
			AppLog.info(TAG, "Delete " + result + " " + dbName);
		}

		if (notify) notifyCacheCleaned();
		
		AppLog.info(TAG, "onHandleIntent: end");
	}

	/**
	 * キャッシュ削除の完了をブロードキャストする
	 */
	private void notifyCacheCleaned() {
		sendBroadcast(new Intent("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE"));
	}

	/**
	 * データベースファイルが3日以内に更新されたものかどうかを判定する
	 * @param dbName
	 * @return
	 */
	private boolean isDatabaseRecent(String dbName, long now) {
		File dbFile = getDatabasePath(dbName);
		// Three days is 259,200,000 ms. A file that does not exist reports lastModified 0, so it
		// never counts as recent.
		return dbFile != null && now - dbFile.lastModified() < 3 * DateUtils.DAY_IN_MILLIS;
	}

	private boolean isDatabaseInUse(String dbName)
	{
		// Any non-null result counts as in use, and the file is kept.
		return TweetDatabases.getDatabase(getApplicationContext(), dbName, "tweets", false) != null;
	}

	private void loadActiveDatabaseNames()
	{
		activeDatabaseNames.clear();
		for (TweetDbInfo info : TweetDbRegistry.getAll(getApplicationContext()))
		{
			// Builds each name with the same scheme used for the database files, so a plain string
			// comparison finds them.
			activeDatabaseNames.add(DatabaseNames.buildName(info.accountId, info.contentsKey));
		}
	}
	
	private boolean isActiveDatabase(String dbName)
	{
		return activeDatabaseNames != null && activeDatabaseNames.contains(dbName);
	}
	
	private boolean matchesTweetPattern(String dbName)
	{
		return tweetDbPattern.matcher(dbName).matches();
	}
	
	private boolean isIgnoredFile(String dbName)
	{
		// Skips names without the "tweets-" prefix and SQLite "-journal" files.
		return (!dbName.startsWith("tweets-")
			|| dbName.endsWith("-journal"));
	}

}
