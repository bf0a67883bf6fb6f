/*
 * Refreshes timelines in the background on a repeating alarm and posts a notification for each
 * timeline that received new items. Each run ignores the intent's action and args. It goes through
 * every account and each timeline kind enabled in settings, builds a bundle with since-IDs from
 * storage, and runs the inherited duplicate check, reset, fetch and save. Its static methods set
 * or cancel the AlarmManager alarm that starts this service, and they share one cached
 * PendingIntent so that setting and cancelling refer to the same alarm. broadcastUpdate is a no-op
 * here, so this service sends only the per-timeline broadcasts that refreshAccountTimeline makes.
 */
package net.galnorio.janetter.android.core.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.activity.MainActivity;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MentionTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MessageTimelineKeys;
import net.galnorio.janetter.android.core.util.TimelineKeys;
import net.galnorio.janetter.android.core.util.AppCleaner;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.twitter.MessageStore;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.ModelRegistry;

/**
 * タイムラインの定期更新サービス
 */
public class ScheduledTimelineRefreshService extends MultiTimelineUpdateService
{
    private static final String TAG = ScheduledTimelineRefreshService.class.getSimpleName();
    /**
     * Created once per process and reused; cancelScheduledRefresh creates it while still null.
     */
    private static PendingIntent pendingIntent = null;

    @Override
    protected void executeService(String action, Bundle args)
    {
        // Accounts are handled one after another, and each account's timelines in the order given
        // by getActiveContentsKeys.
        for (Account account : AccountManager.getAccounts(getApplicationContext()))
        {
            for (String contentsKey : getActiveContentsKeys(account.userId))
            {
                refreshAccountTimeline(account, contentsKey);
            }
        }
    }

    /**
     * タイムラインを更新する
     * @param account
     * @param contentsKey
     */
    private void refreshAccountTimeline(Account account, String contentsKey)
    {
        long accountId = account.userId;
        // A new bundle is built for each timeline, because a scheduled run carries no per-timeline
        // arguments in its intent.
        Bundle args = new Bundle();
        args.putLong("JN_EX_L_AUTH_USER_ID", accountId);
        args.putString("JN_EX_S_CONTENTS_KEY", contentsKey);

        // put sinceId if exists
        if (TimelineKeys.isMessageTimeline(contentsKey))
        {
            args.putLong("JN_EX_L_MSG_SEND_SINCE_ID", MessageStore.getSentSinceId(getApplicationContext(), accountId));
            args.putLong("JN_EX_L_MSG_RECV_SINCE_ID", MessageStore.getReceivedSinceId(getApplicationContext(), accountId));
        }
        else
        {
            long lastTweetId = TimelineStore.getSinceId(getApplicationContext(), accountId, contentsKey);
            args.putLong("JN_EX_L_SINCE_ID", lastTweetId);
        }

        // Background refreshes never ask for a toast.
        args.putBoolean("JN_EX_B_SHOW_TOAST_RESULT", false);
        
        // duplicates check
        if (isUpdateDuplicate(accountId, contentsKey)) return;
        
        // The base class marks the timeline as updating here and clears the mark in
        // saveTimelineState. Leaving either call out would make later refreshes of this timeline
        // look like duplicates until the update times out.
        resetTimelineState(accountId, contentsKey);

        String action = getUpdateAction(contentsKey);
        executeUpdateTimeline(action, args, accountId, contentsKey);
        
        saveTimelineState(args, accountId, contentsKey);

        // notification
        // The notification and the per-timeline broadcast happen only when at least one item was
        // stored. A failed or empty fetch stays silent.
        if (getResultCount(args) >= 1)
        {
            showNotification(account, contentsKey, args);
            broadcastTimelineResult(args);
            AppLog.debug(TAG, "scheduleRefresh: done. " + contentsKey + " " + getResultCount(args));
        }
    }

    /**
     * An empty override drops the result broadcast the base classes would send for the scheduled
     * action as a whole.
     */
    @Override
    protected void broadcastUpdate(String action, Bundle resultBundle) {}

    /**
     * ノーティフィケーションの発行
     * @param account
     * @param contentsKey
     * @param args
     */
    private void showNotification(Account account, String contentsKey, Bundle args)
    {
        // Reads the counts that saveTimelineState just stored for this timeline.
        int newTweetCount = ModelRegistry.getNewCount(contentsKey);
        int totalTweetCount = ModelRegistry.getTotalCount(contentsKey);

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.push_icon,
                                                     getNotificationText(contentsKey, account.screenName, newTweetCount),
                                                     System.currentTimeMillis());
        // The notification is dismissed when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The action and extras tell MainActivity which account and timeline to open.
        notificationIntent.setAction("JN_ACTION_FROM_NOTIFY");
        notificationIntent.putExtra("JN_EX_S_CONTENTS_KEY", contentsKey);
        notificationIntent.putExtra("JN_EX_L_AUTH_USER_ID", account.userId);
        // The ID depends on the timeline key. A later refresh of the same timeline replaces its
        // notification, while other timelines keep their own.
        int notificationId = AppCleaner.getNotificationId(contentsKey);
        // The notification ID is also used as the PendingIntent request code, so each timeline
        // gets its own PendingIntent and its extras are not overwritten by another timeline.
        notification.setLatestEventInfo(
                getApplicationContext(),
                getNotificationTitle(contentsKey, account.screenName),
                getNotificationSummary(contentsKey, newTweetCount, totalTweetCount),
                PendingIntent.getActivity(
                        this,
                        notificationId,
                        notificationIntent,
                        270532608));

        manager.notify(notificationId, notification);
    }

    private String getCountLabel(String contentsKey, int count)
    {
    	// The count is passed twice: once to choose the plural form, and once as the number in the
    	// formatted text.
    	return getResources().getQuantityString(TimelineKeys.getNewCountPluralsResId(contentsKey), count, count);
    }

    private String getTotalLabel(String contentsKey, int total)
    {
    	return getResources().getQuantityString(TimelineKeys.getTotalCountPluralsResId(contentsKey), total, total);
    }

	/**
	 * @param contentsKey
	 * @param screenName
	 * @param newTweetCount
	 * @return
	 */
    private String getNotificationText(String contentsKey, String screenName, int newTweetCount)
    {
    	int resId = TimelineKeys.getNotificationTextResId(contentsKey);
    	// -1 means the timeline kind has no text resource, and the notification then shows an
    	// empty string.
    	return (resId == -1) ? "" : getString(resId, screenName, getCountLabel(contentsKey, newTweetCount));
    }

    /**
	 * @param contentsKey
	 * @param screenName
	 * @return
	 */
	private String getNotificationTitle(String contentsKey, String screenName)
    {
		int resId = TimelineKeys.getNotificationTitleResId(contentsKey);
    	return (resId == -1) ? "" : getString(resId, screenName);
    }

    /**
	 * @param contentsKey
	 * @param newTweetCount
	 * @param totalTweetCount
	 * @return
	 */
	private String getNotificationSummary(String contentsKey, int newTweetCount, int totalTweetCount)
    {
		int resId = TimelineKeys.getNotificationSummaryResId(contentsKey);
    	return (resId == -1) 
    		? "" 
			: getString(resId, getCountLabel(contentsKey, newTweetCount), getTotalLabel(contentsKey, totalTweetCount));
    }

	/**
	 * 取得する必要のあるタイムラインのリストを取得
	 * @param userId
	 * @return
	 */
	private List<String> getActiveContentsKeys(long userId)
	{
		// The order is home, mention, message. The list is empty when all three settings are off,
		// and the run then does nothing for that account.
		List<String> contentsKeyList = new ArrayList<String>();
		if (AppConfig.isHomeRefreshEnabled()) contentsKeyList.add(HomeTimelineKeys.forUser(userId));
		if (AppConfig.isMentionRefreshEnabled()) contentsKeyList.add(MentionTimelineKeys.forUser(userId));
		if (AppConfig.isMessageRefreshEnabled()) contentsKeyList.add(MessageTimelineKeys.forUser(userId));
		return contentsKeyList;
	}
		
    //
	// スケジューラ実態
	//
	public static void scheduleRefresh(int alarmTime)
	{
	    // The first run happens one interval from now, and then repeats every alarmTime ms.
	    scheduleRefreshWithDelay(alarmTime, alarmTime);
	}

	public static void scheduleRefreshNow(int alarmTime)
	{
	    // A delay of 0 fires at once, and then repeats every alarmTime ms.
	    scheduleRefreshWithDelay(alarmTime, 0);
	}

	/**
	 * PendingInfentを作る
	 * @param context
	 * @return
	 */
	public static PendingIntent createServicePendingIntent(Context context, Intent intent)
	{
	    // Request code 2 together with FLAG_CANCEL_CURRENT means any existing PendingIntent with
	    // the same intent is cancelled and replaced by the new one.
	    return PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public static void scheduleRefreshWithDelay(int alarmTime, int delayTime)
	{
	    Context context = JanetterApplication.appInstance;
	    // The PendingIntent is built only once per process. Later schedules reuse it, so
	    // setRepeating replaces the earlier alarm instead of adding a second one.
	    if (pendingIntent == null) pendingIntent = createServicePendingIntent(context,
	            new Intent(context, ScheduledTimelineRefreshService.class).setAction("JN_ACTION_SCHEDULE_TIMELINE_UPDATE"));

	    AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // RTC_WAKEUP fires on wall-clock time and wakes the device. For example, alarmTime 900,000
	    // and delayTime 0 fire now, then every 15 minutes.
	    manager.setRepeating(AlarmManager.RTC_WAKEUP,
	    					 System.currentTimeMillis() + delayTime,
	                         alarmTime,
	                         pendingIntent);
	}
	
	/**
	 * タイライン定期更新を止める
	 */
	public static void cancelScheduledRefresh()
	{
        Context context = JanetterApplication.appInstance;
        // After a restart the alarm is found again through the same service intent.
        if (pendingIntent == null) pendingIntent = createServicePendingIntent(context,
                new Intent(context, ScheduledTimelineRefreshService.class).setAction("JN_ACTION_SCHEDULE_TIMELINE_UPDATE"));
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled through the same cached PendingIntent that
        // scheduleRefreshWithDelay registered.
        manager.cancel(pendingIntent);
	}

}
