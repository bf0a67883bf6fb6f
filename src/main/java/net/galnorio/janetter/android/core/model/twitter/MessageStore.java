/*
 * Keeps one account's direct messages, sent and received together, in the messages table of the
 * database file named after the account's message timeline key. Saving splits the messages into
 * parallel id and sender arrays for JsonRows.insert, and reads go through JsonRows.query newest
 * first. The since-id methods give the highest stored id in each direction, or -1 when there is
 * none.
 */
package net.galnorio.janetter.android.core.model.twitter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.galnorio.janetter.android.core.data.db.DatabaseNames;
import net.galnorio.janetter.android.core.data.db.TweetDatabases;
import net.galnorio.janetter.android.core.fragment.timeline.MessageTimelineKeys;

/**
 * アカウントの送受信メッセージ。message タイムラインの SQLite ファイルに保存する。
 */
public final class MessageStore
{
	private static final String TABLE = "messages";

	private MessageStore()
	{
	}

	private static SQLiteDatabase db(Context context, long accountId)
	{
		// Names the file with DatabaseNames.buildName over the message timeline key, the same
		// scheme TimelineStore uses for every timeline.
		return TweetDatabases.getDatabase(context,
				DatabaseNames.buildName(accountId, MessageTimelineKeys.forUser(accountId)), TABLE, true);
	}

	/**
	 * @return how many messages were new
	 */
	public static int saveMessages(Context context, long accountId, List<DirectMessage> messages)
	{
		long[] ids = new long[messages.size()];
		long[] senderIds = new long[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = messages.get(i).getId();
			// The sender fills user_id, and that is the column latest filters on to split sent
			// messages from received ones.
			senderIds[i] = messages.get(i).getSenderId();
		}
		return JsonRows.insert(db(context, accountId), TABLE, ids, senderIds, messages);
	}

	/**
	 * @return up to limit messages, sent and received, newest first
	 */
	public static List<DirectMessage> getMessages(Context context, long accountId, int limit)
	{
		return JsonRows.query(db(context, accountId), TABLE, null, null, limit, DirectMessage.class);
	}

	/**
	 * @return the newest message the account sent, or null
	 */
	public static DirectMessage getLatestSentMessage(Context context, long accountId)
	{
		return latest(context, accountId, "user_id = ?");
	}

	/**
	 * @return the newest message the account received, or null
	 */
	public static DirectMessage getLatestReceivedMessage(Context context, long accountId)
	{
		// Any sender other than the account counts as received; for example, for account 10 a row
		// with user_id 42 is received.
		return latest(context, accountId, "user_id <> ?");
	}

	public static long getSentSinceId(Context context, long accountId)
	{
		DirectMessage message = getLatestSentMessage(context, accountId);
		return (message == null) ? -1 : message.getId();
	}

	public static long getReceivedSinceId(Context context, long accountId)
	{
		DirectMessage message = getLatestReceivedMessage(context, accountId);
		return (message == null) ? -1 : message.getId();
	}

	private static DirectMessage latest(Context context, long accountId, String selection)
	{
		List<DirectMessage> messages = JsonRows.query(db(context, accountId), TABLE, selection,
				new String[] { String.valueOf(accountId) }, 1, DirectMessage.class);
		return messages.isEmpty() ? null : messages.get(0);
	}
}
