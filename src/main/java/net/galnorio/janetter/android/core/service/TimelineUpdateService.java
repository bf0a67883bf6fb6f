/*
 * Fetches one timeline or the direct messages for an account, filters them, stores them and
 * records the outcome in ModelRegistry. A run checks for a duplicate update, then calls
 * resetTimelineState, executeUpdateTimeline and saveTimelineState. The reset marks the timeline as
 * updating and the save clears that mark, and subclasses follow the same sequence.
 * executeUpdateTimeline dispatches on the action, turns any exception into an error result, and
 * writes the stored item count into the args bundle. saveTimelineState then copies that count into
 * the registry. shouldRefreshGap and broadcastUpdate are the points where subclasses change
 * behavior.
 */
package net.galnorio.janetter.android.core.service;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.filter.TimelineFilter;
import net.galnorio.janetter.android.core.util.TimelineKeys;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;
import net.galnorio.janetter.android.core.model.twitter.MessageStore;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.ModelRegistry;

import twitter4j.TwitterException;

/**
 * タイムラインを更新するサービス
 */
public class TimelineUpdateService extends BaseUpdateService
{
	private static final String TAG = TimelineUpdateService.class.getSimpleName();

	@Override
	protected void executeService(String action, Bundle args)
	{
		long accountId = args.getLong("JN_EX_L_AUTH_USER_ID", -1);
		String contentsKey = args.getString("JN_EX_S_CONTENTS_KEY");

		// A second request for a timeline already being updated is marked as a duplicate and does
		// no work.
		if (isUpdateDuplicate(accountId, contentsKey))
		{
			markDuplicate(args);
			AppLog.debug(TAG, "executeService: update duplicate. " + contentsKey);
			return;
		}

		resetTimelineState(accountId, contentsKey);
		executeUpdateTimeline(action, args, accountId, contentsKey);
		saveTimelineState(args, accountId, contentsKey);
	}

	/**
	 * タイムラインを更新する
	 * @param action
	 * @param args
	 * @param accountId
	 * @param contentsKey
	 */
	protected void executeUpdateTimeline(String action, Bundle args, long accountId, String contentsKey)
	{
		//
		// update action
		//
		args.putBoolean("JN_EX_B_SUCCESS", true);
		// A TwitterException and any other exception both end in finishWithError, so a failed
		// fetch still reaches saveTimelineState in the callers.
		try
		{
			int gotTweetCount;
			if (action.equals("JN_ACTION_TIMELINE_UPDATE"))
			{
				// The count returned is the number of tweets saved after filtering, not the number
				// the API returned.
				gotTweetCount = fetchTimeline(args, accountId, contentsKey);
				if (shouldRefreshGap()) {
					// The timeline position is adjusted by 500 only after the new tweets are
					// stored.
					applyTimelinePosition(args, accountId, contentsKey, 500);
				}
			}
			else if (action.equals("JN_ACTION_MESSAGE_TIMELINE_UPDATE"))
			{
				gotTweetCount = fetchMessageTimeline(args, accountId, contentsKey);
			}
			else
			{
				AppLog.warn(TAG, "executeService: invalid action. " + action);
				// An unknown action returns before finishUpdate, so no result count is written for
				// it.
				return;
			}
			AppLog.debug(TAG, String.format("executeUpdateTimeline done. key:%s count:%d thread:%s", contentsKey, gotTweetCount, Thread.currentThread().getName()));

			finishUpdate(args, gotTweetCount);
		}
		catch (TwitterException twex)
		{
			AppLog.error(TAG, "executeUpdateTimeline twex:" + twex.toString());
			finishWithError(args, twex);
		}
		catch (Exception ex)
		{
			AppLog.error(TAG, "executeUpdateTimeline ex:" + ex.toString());
			finishWithError(args, ex);
		}
	}
	
	/**
	 * タイムライン取得
	 * @param args
	 * @param accountId
	 * @param contentsKey
	 * @return
	 * @throws TwitterException
	 */
	private int fetchTimeline(Bundle args, long accountId, String contentsKey)
		throws TwitterException
	{
		//
		// タイムライン取得
		//
		List<Tweet> timeline = fetchTweets(args, contentsKey, accountId);
	
		//
		// フィルター
		//
		TimelineFilter filter = new TimelineFilter(getApplicationContext());
		// Only timelines that TimelineKeys marks as filter targets get tweet filtering. The
		// account IDs are passed to the filter in every case.
		filter.setTweetFilterEnabled(TimelineKeys.isFilterTarget(contentsKey));
		filter.setAccountIds(AccountManager.getAccountIds(getApplicationContext()));
		timeline = filter.filterTweets(timeline);

		if (TimelineKeys.isFilterTarget(contentsKey)) {
			// 非表示のツイートを除く
			timeline = removeHiddenTweets(timeline);
		}
		
		// max_idは除く
		removeMaxIdTweet(timeline, args);

		markGapIfNeeded(timeline, args);
	
		// Gap marking and max_id removal happen before saving, so the store sees the final list.
		return TimelineStore.saveTweets(getApplicationContext(), accountId, contentsKey, timeline);
	}

	private List<Tweet> removeHiddenTweets(List<Tweet> timeline) {
		List<Tweet> tweetList = new ArrayList<Tweet>();

		// Builds a new list instead of removing in place, so the list that was passed in is left
		// unchanged.
		for (Tweet tweet: timeline) {
			if (!tweet.isHidden()) {
				tweetList.add(tweet);
			}
		}

		return tweetList;
	}

	/**
	 * メッセージ取得
	 * @param args
	 * @param accountId
	 * @param contentsKey
	 * @return
	 * @throws TwitterException
	 */
	private int fetchMessageTimeline(Bundle args, long accountId, String contentsKey)
		throws TwitterException
	{
		//
		// タイムライン取得
		//
		List<DirectMessage> recvDmList = fetchReceivedMessages(args, accountId);
		// Received messages are fetched before sent messages. An exception in either fetch skips
		// both saves.
		List<DirectMessage> sentDmList = fetchSentMessages(args, accountId);
	
		//
		// フィルター
		//
		TimelineFilter filter = new TimelineFilter(getApplicationContext());
		filter.setMessageFilterEnabled(true);
		filter.setAccountIds(AccountManager.getAccountIds(getApplicationContext()));

		// Only received messages are filtered and stripped of the account's own messages. Sent
		// messages are saved as fetched.
		recvDmList = filter.filterMessages(recvDmList);
		recvDmList = removeOwnMessages(recvDmList, accountId);
		MessageStore.saveMessages(getApplicationContext(), accountId, sentDmList);
		// The count returned covers only the received messages saved. Saved sent messages do not
		// count toward notifications.
		return MessageStore.saveMessages(getApplicationContext(), accountId, recvDmList);
	}
	
	private List<DirectMessage> removeOwnMessages(List<DirectMessage> messages, long ownUserId)
	{
		List<DirectMessage> filteredMessages = new ArrayList<DirectMessage>();

		// A null list gives an empty list, not null.
		if (messages != null)
		{
			for (DirectMessage message: messages)
			{
				if (message.getSenderId() != ownUserId)
				{
					filteredMessages.add(message);
				}
			}
		}
		return filteredMessages;
	}

	/**
	 * max_idのツイートを削除する
	 * @param tweetList
	 */
	private void removeMaxIdTweet(List<Tweet> tweetList, Bundle args)
	{
		// Returns early when args is null, when no max ID was passed (negative), when the list is
		// null, or when the list is empty.
		if (args == null) return;

		long maxId = args.getLong("JN_EX_L_MAX_ID", -1);
		if (maxId < 0 || tweetList == null) return;
		
		int size = tweetList.size();
		if (size == 0) return;
		
		Tweet lastTweet = tweetList.get(size - 1);
		// Only the last element is compared with max_id, because that is where the paging boundary
		// tweet appears. A tweet with that ID anywhere else stays in the list.
		if (lastTweet.getId() == maxId) tweetList.remove(lastTweet);
	}

	/**
	 * 要求したツイート数の50%を超えて返ってきたらGap判定
	 * @param tweetList 
	 * @param args 
	 */
	private void markGapIfNeeded(List<Tweet> tweetList, Bundle args)
	{
		// When the list holds more than half the requested count, its first tweet is marked as a
		// gap. For a request of 200 the limit is 100, so 101 tweets mark a gap and 100 do not. The
		// count is taken after filtering and max_id removal.
		if (tweetList == null) return;
		
		if (tweetList.size() > getRequestCount(args) * 0.5)
		{
			// Gapマーク
			tweetList.get(0).markGap();
		}
	}

	/**
	 * Gapがなく前回位置が350未満ならTLの位置を調整する
	 *
	 * @param args
	 * @param accountId
	 * @param contentsKey
	 * @param count
	 */
	private void applyTimelinePosition(Bundle args, long accountId, String contentsKey, int count)
	{
		// Nothing moves when a gap is present.
		if (args.getBoolean("JN_EX_B_GAP", false)) return;

		int lastPosition = args.getInt("JN_EX_I_TWEET_POS", -1);
		// Only a saved position from 0 to 349 is moved. The default of -1 means no saved position.
		if (lastPosition < 0 || lastPosition >= 350) return;

		TimelineStore.movePosition(
				getApplicationContext(),
				accountId,
				contentsKey,
				count);

		// Saves the moved position so it is used the next time the timeline is loaded.
		TimelineStore.savePosition(getApplicationContext(), accountId, contentsKey);
	}

	/**
	 * 完了処理を行う
	 * 
	 * @param args
	 * @param timelineSize 
	 */
	protected void finishUpdate(Bundle args, int timelineSize)
	{
		// The count must be set after prepareResult, because saveTimelineState and the subclasses
		// read it back through getResultCount.
		super.prepareResult(args);
		setResultCount(args, timelineSize);
	}
	
	/**
	 * 更新結果をブロードキャストする
	 * @param action
	 * @param resultBundle
	 */
	@Override
	protected void broadcastUpdate(String action, Bundle resultBundle)
	{
		sendBroadcast(new Intent("JN_ACTION_RECEIVE_TIMELINE_UPDATE").putExtras(resultBundle));
	}
	
	/**
	 * タイムラインの状態を保存する
	 *
	 * @param args
	 * @param accountId
	 * @param contentsKey
	 */
	protected void saveTimelineState(Bundle args, long accountId, String contentsKey)
	{
		int count = getResultCount(args);
		// The state and counts are stored before endUpdate. Anything that sees the update as
		// finished then also sees the new counts.
		ModelRegistry.setResultState(contentsKey, getResultState(args));
		ModelRegistry.setTotalCount(contentsKey, getTotalCount(args));
		ModelRegistry.setNewCount(contentsKey, count);

		ModelRegistry.endUpdate(contentsKey);
		ModelRegistry.addResultCount(contentsKey, count);
	}

	/**
	 * 更新重複チェック
	 *
	 * @param accountId
	 * @param contentsKey
	 * @return
	 */
	protected boolean isUpdateDuplicate(long accountId, String contentsKey)
	{
		// A timeline marked as updating still allows a new update once the old update has timed
		// out.
		return ModelRegistry.isUpdating(contentsKey) && !ModelRegistry.isUpdateTimedOut(contentsKey);
	}

	/**
	 * 状態をリセットする
	 *
	 * @param accountId
	 * @param contentsKey
	 */
	protected void resetTimelineState(long accountId, String contentsKey)
	{
		// beginUpdate comes first so that another request arriving during this update is caught by
		// isUpdateDuplicate.
		ModelRegistry.beginUpdate(contentsKey);
		ModelRegistry.resetResult(contentsKey);
	}

	protected boolean shouldRefreshGap() {
		// Subclasses that update many timelines at once override this to skip the position
		// adjustment.
		return true;
	}
}
