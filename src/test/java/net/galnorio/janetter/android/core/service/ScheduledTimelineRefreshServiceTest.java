/*
 * Runs ScheduledTimelineRefreshService once for two accounts and checks, from the notifications it
 * posts, which timelines had new items. Each notification's content intent must open MainActivity
 * with the app's notify action and a contents key. The set of keys shows exactly which timelines
 * notified.
 */
package net.galnorio.janetter.android.core.service;

import static net.galnorio.janetter.android.core.service.TimelineUpdateServiceTest.account;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MentionTimelineKeys;
import twitter4j.Twitter;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTimelineRefreshServiceTest
{
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Test
	public void refreshesEachAccountsEnabledTimelinesAndNotifiesThoseWithNewItems() throws Exception
	{
		// With the message target off, erin's direct message must not lead to a notification.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(ctx.getString(R.string.pref_schedule_refresh_target_message_key), false).commit();
		// AppConfig.reload picks up the changed preference before the service runs.
		AppConfig.reload(ctx);
		// account comes from TimelineUpdateServiceTest and gives a twitter4j client for a newly
		// signed-in account.
		Twitter dave = account(ctx, "sched_dave"), erin = account(ctx, "sched_erin");
		// Dave's status lands on his home timeline and in erin's mentions, the two timelines
		// expected to notify.
		dave.updateStatus("hi @sched_erin");
		erin.sendDirectMessage(dave.getId(), "message targets are off");

		Robolectric.buildService(ScheduledTimelineRefreshService.class).create().get()
				.onHandleIntent(new Intent("JN_ACTION_SCHEDULE_TIMELINE_UPDATE"));

		// dave's mention and erin's home timelines got nothing new: no notification
		Set<String> keys = new HashSet<String>();
		for (Notification n : shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			// getSavedIntent gets back the intent wrapped in the notification's PendingIntent.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals("JN_ACTION_FROM_NOTIFY", open.getAction());
			assertEquals("net.galnorio.janetter.android.core.activity.MainActivity", open.getComponent().getClassName());
			keys.add(open.getStringExtra("JN_EX_S_CONTENTS_KEY"));
		}
		// There are exactly two keys, dave's home and erin's mentions, and none for messages.
		assertEquals(new HashSet<String>(Arrays.asList(HomeTimelineKeys.forUser(dave.getId()), MentionTimelineKeys.forUser(erin.getId()))), keys);
	}
}
