/*
 * Runs a batch of timeline refreshes in one service call. Each bundle in the
 * JN_EX_BL_TIMELINE_ARGS list describes one account and timeline. A cancel action sets a shared
 * flag under a lock. The batch loop checks that flag before each timeline, so it stops between
 * timelines, never in the middle of one. For each timeline, this class uses the base class's
 * duplicate check, state reset, fetch and state save. It loads since-IDs from local storage first,
 * and afterwards either broadcasts the result or, when reload-on-wake is set, only records the
 * refresh time. Gap refresh is turned off for every timeline this class updates.
 */
package net.galnorio.janetter.android.core.service;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.util.TimelineKeys;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;
import net.galnorio.janetter.android.core.model.twitter.MessageStore;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.model.AccountManager;

/**
 * 複数のタイムライン更新するサービス
 */
public class MultiTimelineUpdateService extends TimelineUpdateService
{
	private static final String TAG = MultiTimelineUpdateService.class.getSimpleName();

	/**
	 * キャンセルリクエスト状態
	 */
	private boolean cancelRequested = false;
	/**
	 * Guards cancelRequested, which the cancel action writes and the batch loop reads.
	 */
	private Object lock = new Object();

	@Override
	protected void executeService(String action, Bundle args)
	{
		// A cancel request only sets the flag and returns. A batch that is running stops before
		// its next timeline.
		if (action.equals("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE"))
		{
			requestCancel();
			return;
		}

		// Each new batch clears any earlier cancel, so an old cancel request does not skip this
		// batch.
		clearCancelRequest();

		ArrayList<Bundle> bundles = args.getParcelableArrayList("JN_EX_BL_TIMELINE_ARGS");

		ArrayList<Bundle> updatedBundles = new ArrayList<Bundle>();
		for (Bundle bundle : bundles)
		{
			// キャンセルされたらループを抜けるように
			if (isCancelRequested()) break;

			// The flag is read from the outer args, not from the per-timeline bundle, so one
			// setting applies to the whole batch.
			boolean reloadOnWake = args.getBoolean("JN_EX_B_RELOAD_ON_WAKE", false);
			executeOneTimelineUpdate(bundle, reloadOnWake);
			// Every bundle the loop reached is added, including ones skipped as duplicates. Only
			// bundles left unprocessed after a cancel are dropped.
			updatedBundles.add(bundle);
		}
		// Replaces the caller's list with only the bundles that were handled, so the reply shows
		// how far the batch got.
		args.putParcelableArrayList("JN_EX_BL_TIMELINE_ARGS", updatedBundles);
	}

	/**
	 * @return true if cancellation of service is requested
	 */
	private boolean isCancelRequested()
	{
		synchronized (lock)
		{
			return cancelRequested;
		}
	}

	/**
	 * clears the cancellation request
	 */
	private void clearCancelRequest()
	{
		synchronized (lock)
		{
			cancelRequested = false;
		}
	}

	/**
	 * requests cancellation of service
	 */
	private void requestCancel()
	{
		synchronized (lock)
		{
			cancelRequested = true;
		}
	}

	/**
	 * タイムラインを更新する
	 * @param args
	 * @param reloadOnWake
	 */
	private void executeOneTimelineUpdate(Bundle args, boolean reloadOnWake)
	{
		// The defaults are -1 for the account and null for the key when the bundle lacks them.
		long accountId = args.getLong("JN_EX_L_AUTH_USER_ID", -1);
		String contentsKey = args.getString("JN_EX_S_CONTENTS_KEY");		
		AppLog.debug(TAG, "executeOneTimelineUpdate " + contentsKey);

		// duplicates check
		if (isUpdateDuplicate(accountId, contentsKey)) return;

		// Must come after the duplicate check. Marking the timeline as updating before that check
		// would make this call treat itself as a duplicate.
		resetTimelineState(accountId, contentsKey);

		// Since-IDs come from the newest stored items. When a store is empty the ID is -1.
		putSinceIds(accountId, contentsKey, args);

		String action = getUpdateAction(contentsKey);
		executeUpdateTimeline(action, args, accountId, contentsKey);

		saveTimelineState(args, accountId, contentsKey);

		// With reload-on-wake the per-timeline broadcast is skipped, and broadcastUpdate only
		// records the refresh time.
		if (!reloadOnWake) {
			broadcastTimelineResult(args);
		}
	}

	/**
	 * Since Idをbundleにセットする
	 * @param accountId
	 * @param contentsKey
	 * @param args
	 */
	private void putSinceIds(long accountId, String contentsKey, Bundle args)
	{
	    // Message timelines need two since-IDs because sent and received messages are fetched
	    // separately.
	    if (TimelineKeys.isMessageTimeline(contentsKey))
	    {
            DirectMessage dmSent = MessageStore.getLatestSentMessage(getApplicationContext(), accountId);
            DirectMessage dmRecv = MessageStore.getLatestReceivedMessage(getApplicationContext(), accountId);
	        args.putLong("JN_EX_L_MSG_SEND_SINCE_ID", (dmSent != null) ? dmSent.getId() : -1);
	        args.putLong("JN_EX_L_MSG_RECV_SINCE_ID", (dmRecv != null) ? dmRecv.getId() : -1);
	    }
	    else
	    {
    		Tweet lastTweet = TimelineStore.getLatestTweet(getApplicationContext(), accountId, contentsKey);
    		args.putLong("JN_EX_L_SINCE_ID", (lastTweet != null) ? lastTweet.getId() : -1);
	    }
	}

	/**
	 * アクション名の取得
	 * @param contentsKey
	 */
	protected String getUpdateAction(String contentsKey)
	{
		// Picks the action that executeUpdateTimeline dispatches on, so a message key is always
		// fetched through the message path.
		return TimelineKeys.isMessageTimeline(contentsKey)
			? "JN_ACTION_MESSAGE_TIMELINE_UPDATE"
			: "JN_ACTION_TIMELINE_UPDATE";
	}

	/**
	 * 更新結果をブロードキャストする
	 * @param action 更新アクション
	 */
	@Override
	protected void broadcastUpdate(String action, Bundle resultBundle)
	{
		// Batches started with the no-notify action, and cancel requests, end without any
		// broadcast.
		if (action.equals("JN_ACTION_MULTI_TIMELINE_UPDATE_NO_NOTIFY")
			|| action.equals("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE"))
		{
			// notify しない
			return;
		}

		boolean reloadOnWake = resultBundle.getBoolean("JN_EX_B_RELOAD_ON_WAKE", false);
		if (reloadOnWake) {
			updateLastRefreshTime();
			AppLog.debug(TAG, "No Need Notify!");
		} else {
			sendBroadcast(new Intent("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE").putExtras(resultBundle));
		}
	}

	/**
	 * 最終更新時刻の更新
	 */
	private void updateLastRefreshTime()
	{
		ChangelogNotifier.setLastRefreshTime(getApplicationContext(), new Date().getTime());
	}

	/**
	 * タイムラインの結果を伝える
	 * @param bundle
	 */
	protected void broadcastTimelineResult(Bundle bundle)
	{
		// Batch results are delivered without a toast, so results from several timelines don't
		// each pop a message.
		bundle.putBoolean("JN_EX_B_SHOW_TOAST_RESULT", false);

		sendBroadcast(new Intent("JN_ACTION_RECEIVE_TIMELINE_UPDATE").putExtras(bundle));
	}

	@Override
	protected boolean shouldHandleIntent(Intent intent)
	{
		// With no accounts registered, the intent is refused before any base-class checks.
		return AccountManager.getAccountCount(getApplicationContext()) != 0 && super.shouldHandleIntent(intent);
	}

	@Override
	protected boolean shouldRefreshGap() {
		// Turning gap refresh off means executeUpdateTimeline never calls applyTimelinePosition
		// for these timelines.
		return false;
	}
}
