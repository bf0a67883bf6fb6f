/*
 * Runs update work on the IntentService worker thread. onHandleIntent hands each intent's action
 * and extras to the subclass's executeService, which records its outcome in that same Bundle
 * through prepareResult, setResultCount, markDuplicate or finishWithError. broadcastUpdate then
 * sends the Bundle out, and receivers read it back with the static getters, which give defaults
 * for keys never written. The fetch helpers turn twitter4j statuses and direct messages into the
 * app's Tweet and DirectMessage models, using page size and since and max ids carried in the same
 * Bundle.
 */
package net.galnorio.janetter.android.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.ImageMediaItem;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;
import net.galnorio.janetter.android.core.model.twitter.Tweet;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserMentionEntity;

/**
 * 更新サービスの基底クラス。インテントの action と extras で executeService を呼び、結果を
 * extras の Bundle に入れて broadcastUpdate に渡す
 */
public abstract class BaseUpdateService extends IntentService
{
	/**
	 * Also the worker thread name given by the no-argument constructor.
	 */
	private static final String TAG = BaseUpdateService.class.getSimpleName();

	/** 結果状態: 未取得 */
	public static final int RESULT_NONE = 0;
	/** 結果状態: 成功 */
	public static final int RESULT_SUCCESS = 1;
	/** 結果状態: エラー */
	public static final int RESULT_ERROR = 2;
	/** 結果状態: 更新中のため重複 */
	public static final int RESULT_DUPLICATE = 3;

	/** 1回に要求する件数の既定値 */
	public static final int DEFAULT_REQUEST_COUNT = 200;

	public BaseUpdateService()
	{
		// IntentService uses this name for its worker thread.
		this(TAG);
	}

	public BaseUpdateService(String name)
	{
		super(name);
	}

	/**
	 * Only cancel intents get this extra call, made on the thread delivering the command rather
	 * than queued behind a running update. Every intent, the cancel included, still goes to super,
	 * which queues it for onHandleIntent on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A cancel is handled at once too, so a batch already running on the worker thread sees it.
		if (intent != null && "JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE".equals(intent.getAction()))
		{
			onHandleIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Subclasses can override shouldHandleIntent to drop intents before any work or broadcast;
		// by default only null is dropped.
		if (!shouldHandleIntent(intent)) return;

		String action = intent.getAction();
		// An intent without extras still gets a Bundle, so executeService always has somewhere to
		// write results.
		Bundle args = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
		// The same Bundle object goes to both calls, and executeService finishes first, so
		// whatever it writes is exactly what broadcastUpdate sends.
		executeService(action, args);
		broadcastUpdate(action, args);
	}

	/**
	 * @param intent
	 * @return インテントを処理するならtrue
	 */
	protected boolean shouldHandleIntent(Intent intent)
	{
		return intent != null;
	}

	/**
	 * 更新処理。結果は args に入れる
	 */
	protected abstract void executeService(String action, Bundle args);

	/**
	 * 更新結果を伝える
	 */
	protected abstract void broadcastUpdate(String action, Bundle resultBundle);

	//
	// 結果Bundle
	//

	/**
	 * 成功の結果を用意する
	 */
	protected void prepareResult(Bundle args)
	{
		// Both flags are written along with the state so readers of isError and of getResultState
		// agree; a Bundle that held an error is reset to success.
		args.putBoolean("JN_EX_B_SUCCESS", true);
		args.putBoolean("JN_EX_B_ERROR", false);
		args.putInt("JN_EX_I_RESULT_STATE", RESULT_SUCCESS);
	}

	/**
	 * 新しく保存した件数を入れる。合計は未読の件数にこの件数を足したもの
	 */
	protected void setResultCount(Bundle args, int count)
	{
		args.putInt("JN_EX_I_RESULT_COUNT", count);
		// Total is the unread count ModelRegistry gives for the Bundle's contents key plus the new
		// count: 5 unread and 3 new give 8. The contents key must already be in args.
		args.putInt("JN_EX_I_TOTAL_COUNT", ModelRegistry.countUnread(args.getString("JN_EX_S_CONTENTS_KEY")) + count);
	}

	/**
	 * 更新中の重複としてマークする
	 */
	protected void markDuplicate(Bundle args)
	{
		// Only the duplicate flag and state are set; the success and error flags keep whatever was
		// written before.
		args.putBoolean("JN_EX_B_DUPLICATE", true);
		args.putInt("JN_EX_I_RESULT_STATE", RESULT_DUPLICATE);
	}

	/**
	 * エラーの結果を入れる
	 */
	protected void finishWithError(Bundle args, Exception ex)
	{
		args.putBoolean("JN_EX_B_SUCCESS", false);
		args.putBoolean("JN_EX_B_ERROR", true);
		// The message is null when the exception has none, and getErrorMessage then returns null.
		args.putString("JN_EX_S_ERROR_MESSAGE", ex.getMessage());
		args.putInt("JN_EX_I_RESULT_STATE", RESULT_ERROR);
	}

	public static int getResultCount(Bundle args)
	{
		return args.getInt("JN_EX_I_RESULT_COUNT", 0);
	}

	public static int getResultState(Bundle args)
	{
		// A Bundle that never went through prepareResult, markDuplicate or finishWithError reads
		// as RESULT_NONE.
		return args.getInt("JN_EX_I_RESULT_STATE", RESULT_NONE);
	}

	public static int getTotalCount(Bundle args)
	{
		return args.getInt("JN_EX_I_TOTAL_COUNT", 0);
	}

	public static boolean isDuplicate(Bundle args)
	{
		return args.getBoolean("JN_EX_B_DUPLICATE", false);
	}

	public static boolean isError(Bundle args)
	{
		return args.getBoolean("JN_EX_B_ERROR", false);
	}

	public static String getErrorMessage(Bundle args)
	{
		return args.getString("JN_EX_S_ERROR_MESSAGE");
	}

	/**
	 * @return 成功した更新で新しく保存した件数。重複・エラーなら0
	 */
	public static int getUpdatedCount(Bundle extras)
	{
		// A count stored under a duplicate or error state is ignored: state 3 with count 4 gives
		// 0.
		return (getResultState(extras) == RESULT_SUCCESS) ? getResultCount(extras) : 0;
	}

	/**
	 * @return 1回に要求する件数
	 */
	public static int getRequestCount(Bundle args)
	{
		// Without JN_EX_I_REQUEST_COUNT every fetch asks for DEFAULT_REQUEST_COUNT, 200, items.
		return args.getInt("JN_EX_I_REQUEST_COUNT", DEFAULT_REQUEST_COUNT);
	}

	//
	// 取得
	//

	/**
	 * コンテンツキーの種類 (home, mention, list, search, user) のタイムラインを取得する
	 */
	protected List<Tweet> fetchTweets(Bundle args, String contentsKey, long accountId)
		throws TwitterException
	{
		// Each fetch gets the Twitter client for the given account from AccountManager.
		Twitter twitter = AccountManager.getTwitter(getApplicationContext(), accountId);
		// -1 marks an absent id; createPaging and the search branch only apply ids above 0.
		long sinceId = args.getLong("JN_EX_L_SINCE_ID", -1);
		long maxId = args.getLong("JN_EX_L_MAX_ID", -1);
		int count = getRequestCount(args);
		Paging paging = createPaging(count, sinceId, maxId);

		// The key must contain a dot: "list.123" splits into kind "list" and value "123", and
		// without a dot substring throws. The value is ignored for home and mention and must parse
		// as a long for list and user.
		String kind = contentsKey.substring(0, contentsKey.indexOf('.'));
		String value = contentsKey.substring(contentsKey.indexOf('.') + 1);
		List<Status> statuses;
		if (kind.equals("home"))
		{
			statuses = twitter.getHomeTimeline(paging);
		}
		else if (kind.equals("mention"))
		{
			statuses = twitter.getMentionsTimeline(paging);
		}
		else if (kind.equals("list"))
		{
			statuses = twitter.getUserListStatuses(Long.parseLong(value), paging);
		}
		else if (kind.equals("user"))
		{
			statuses = twitter.getUserTimeline(Long.parseLong(value), paging);
		}
		else if (kind.equals("search"))
		{
			// Search takes a Query rather than Paging, so the count and the since and max ids are
			// copied onto it under the same above-0 rule.
			Query query = new Query(value).count(count);
			if (sinceId > 0) query.setSinceId(sinceId);
			if (maxId > 0) query.setMaxId(maxId);
			statuses = twitter.search(query).getTweets();
		}
		else
		{
			// Any other kind, message keys included, is rejected; direct messages come through the
			// two message fetchers.
			throw new IllegalArgumentException("not a tweet timeline: " + contentsKey);
		}

		List<Tweet> tweets = new ArrayList<Tweet>();
		// Tweets keep the order in which the API returned the statuses.
		for (Status status : statuses)
		{
			tweets.add(toTweet(status));
		}
		return tweets;
	}

	/**
	 * 受信したダイレクトメッセージを取得する
	 */
	protected List<DirectMessage> fetchReceivedMessages(Bundle args, long accountId)
		throws TwitterException
	{
		Twitter twitter = AccountManager.getTwitter(getApplicationContext(), accountId);
		// Received and sent messages use separate since ids, so each list resumes from its own
		// newest message; neither takes a max id.
		Paging paging = createPaging(getRequestCount(args), args.getLong("JN_EX_L_MSG_RECV_SINCE_ID", -1), -1);
		return toMessages(twitter.getDirectMessages(paging));
	}

	/**
	 * 送信したダイレクトメッセージを取得する
	 */
	protected List<DirectMessage> fetchSentMessages(Bundle args, long accountId)
		throws TwitterException
	{
		Twitter twitter = AccountManager.getTwitter(getApplicationContext(), accountId);
		Paging paging = createPaging(getRequestCount(args), args.getLong("JN_EX_L_MSG_SEND_SINCE_ID", -1), -1);
		return toMessages(twitter.getSentDirectMessages(paging));
	}

	private Paging createPaging(int count, long sinceId, long maxId)
	{
		Paging paging = new Paging();
		paging.setCount(count);
		// Ids below 1 mean "not given".
		if (sinceId > 0) paging.setSinceId(sinceId);
		if (maxId > 0) paging.setMaxId(maxId);
		return paging;
	}

	private List<DirectMessage> toMessages(List<twitter4j.DirectMessage> messages)
	{
		List<DirectMessage> list = new ArrayList<DirectMessage>();
		for (twitter4j.DirectMessage message : messages)
		{
			// The creation date is stored as epoch milliseconds.
			list.add(new DirectMessage(message.getId(), message.getSenderId(), message.getSenderScreenName(),
					message.getRecipientId(), message.getText(), message.getCreatedAt().getTime()));
		}
		return list;
	}

	private Tweet toTweet(Status status)
	{
		twitter4j.User u = status.getUser();
		User user = new User(u.getId(), u.getScreenName(), u.getName(), u.getProfileImageURLHttps());
		UserMentionEntity[] mentions = status.getUserMentionEntities();
		// Only the mentioned users' ids are kept, in entity order.
		long[] mentionUserIds = new long[mentions.length];
		for (int i = 0; i < mentions.length; i++)
		{
			mentionUserIds[i] = mentions[i].getId();
		}
		return new Tweet(status.getId(), user, status.getText(), status.getCreatedAt().getTime(), status.getSource(),
				status.getInReplyToStatusId(), mentionUserIds, toMediaItems(status));
	}

	/**
	 * ツイートの画像をメディアにする。元ページは展開URL、表示とサムネイルは画像のURL
	 */
	private List<MediaItem> toMediaItems(Status status)
	{
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (MediaEntity entity : status.getMediaEntities())
		{
			// Entities of any type but photo are skipped, so a tweet without photos gives an empty
			// list, never null.
			if (!"photo".equals(entity.getType())) continue;

			ImageMediaItem item = new ImageMediaItem(entity.getExpandedURL());
			item.setDisplayUrl(entity.getMediaURLHttps());
			item.setThumbnailUrl(entity.getMediaURLHttps());
			items.add(item);
		}
		return items;
	}
}
