/*
 * Keeps each timeline's tweets in its own database file, named from the account id and contents
 * key, and keeps its read position in shared preferences under the same name. Tweets are saved as
 * JSON rows keyed by tweet id, so repeats are skipped; they are read newest first and trimmed by
 * movePosition. getSinceId gives the newest stored id, and savePosition records that id as the
 * read position.
 */
package net.galnorio.janetter.android.core.model.twitter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.galnorio.janetter.android.core.data.db.DatabaseNames;
import net.galnorio.janetter.android.core.data.db.TweetDatabases;

/**
 * タイムラインのツイート。タイムラインごとに DatabaseNames.buildName の SQLite ファイルに保存する。
 */
public final class TimelineStore
{
	private static final String TABLE = "tweets";
	private static final String POSITION_PREF = "timeline_positions";

	private TimelineStore()
	{
	}

	private static SQLiteDatabase db(Context context, long accountId, String contentsKey)
	{
		return TweetDatabases.getDatabase(context, DatabaseNames.buildName(accountId, contentsKey), TABLE, true);
	}

	/**
	 * @return how many tweets were new to the timeline
	 */
	public static int saveTweets(Context context, long accountId, String contentsKey, List<Tweet> tweets)
	{
		long[] ids = new long[tweets.size()];
		long[] userIds = new long[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = tweets.get(i).getId();
			// The author's id fills user_id, so getUser must not return null for any tweet in the
			// list.
			userIds[i] = tweets.get(i).getUser().getId();
		}
		return JsonRows.insert(db(context, accountId, contentsKey), TABLE, ids, userIds, tweets);
	}

	/**
	 * @return up to limit tweets, newest first
	 */
	public static List<Tweet> getTweets(Context context, long accountId, String contentsKey, int limit)
	{
		return JsonRows.query(db(context, accountId, contentsKey), TABLE, null, null, limit, Tweet.class);
	}

	/**
	 * @return the newest stored tweet, or null
	 */
	public static Tweet getLatestTweet(Context context, long accountId, String contentsKey)
	{
		List<Tweet> tweets = getTweets(context, accountId, contentsKey, 1);
		return tweets.isEmpty() ? null : tweets.get(0);
	}

	/**
	 * @return the newest stored tweet's id, or -1
	 */
	public static long getSinceId(Context context, long accountId, String contentsKey)
	{
		Tweet tweet = getLatestTweet(context, accountId, contentsKey);
		return (tweet == null) ? -1 : tweet.getId();
	}

	/**
	 * Moves the timeline up to its newest count tweets: older ones are dropped.
	 */
	public static void movePosition(Context context, long accountId, String contentsKey, int count)
	{
		// Keeps the count highest ids: with ids 1 to 10 and count 3, ids 1 to 7 are deleted, and a
		// count of 0 empties the table.
		db(context, accountId, contentsKey).delete(TABLE, "id NOT IN (SELECT id FROM tweets ORDER BY id DESC LIMIT ?)",
				new String[] { String.valueOf(count) });
	}

	/**
	 * Saves the newest stored tweet as the timeline's read position.
	 */
	public static void savePosition(Context context, long accountId, String contentsKey)
	{
		// The stored value comes from getSinceId, so an empty timeline records -1; commit writes
		// synchronously.
		context.getSharedPreferences(POSITION_PREF, Context.MODE_PRIVATE).edit()
				.putLong(DatabaseNames.buildName(accountId, contentsKey), getSinceId(context, accountId, contentsKey))
				.commit();
	}

	/**
	 * @return the id of the tweet saved as read position, or -1
	 */
	public static long getPosition(Context context, long accountId, String contentsKey)
	{
		// Gives -1 when no position was ever saved, the same value savePosition writes for an
		// empty timeline.
		return context.getSharedPreferences(POSITION_PREF, Context.MODE_PRIVATE)
				.getLong(DatabaseNames.buildName(accountId, contentsKey), -1);
	}
}
