/*
 * Runs TimelineUpdateService and MultiTimelineUpdateService against the in-memory ApiServer and
 * checks what they store and broadcast. account() signs a user in on the server, saves the account
 * through AccountManager and returns a twitter4j client for posting test data. intent() builds a
 * request with the user id and timeline key, and lastBroadcast() reads the newest broadcast of an
 * action from Robolectric's record. Each test calls onHandleIntent directly, then reads
 * TimelineStore or MessageStore and the broadcast bundle. Distinct screen names keep the tests'
 * timelines apart on the server, which lives for the whole JVM.
 */
package net.galnorio.janetter.android.core.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MentionTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MessageTimelineKeys;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;
import net.galnorio.janetter.android.core.model.twitter.MessageStore;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TimelineUpdateServiceTest
{
	private final Application ctx = RuntimeEnvironment.getApplication();

	/** Signs name in on the server, stores it as an account and returns its client. */
	static Twitter account(Context ctx, String name) throws Exception
	{
		// The server creates the user on first sign-in, so a new name starts with empty timelines.
		AccessToken t = ApiServer.signIn(name);
		// Saves the server's user id with the token pair; the requests below name this account by
		// the same id in JN_EX_L_AUTH_USER_ID.
		AccountManager.save(ctx, new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null));
		return new TwitterFactory().getInstance(t);
	}

	private static Intent intent(String action, long userId, String key)
	{
		return new Intent(action).putExtra("JN_EX_L_AUTH_USER_ID", userId).putExtra("JN_EX_S_CONTENTS_KEY", key);
	}

	/**
	 * Keeps the extras of the last matching broadcast, so after several refreshes it sees the
	 * latest result; null when none matched.
	 */
	private Bundle lastBroadcast(String action)
	{
		Bundle extras = null;
		for (Intent i : shadowOf(ctx).getBroadcastIntents()) if (i.getAction().equals(action)) extras = i.getExtras();
		return extras;
	}

	@Test
	public void homeRefreshStoresNewTweetsThenOnlyNewerOnesAndSkipsDuplicates() throws Exception
	{
		Twitter alice = account(ctx, "tl_alice");
		long id = alice.getId();
		String key = HomeTimelineKeys.forUser(id);
		// The server types this upload image/png because its second byte is 'P', which gives the
		// .png checked in the thumbnail URL below.
		long media = alice.uploadMedia("a.png", new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G' })).getMediaId();
		StatusUpdate one = new StatusUpdate("one");
		one.setMediaIds(media);
		alice.updateStatus(one);
		// Posted after "one", so "two" gets the higher id and is the newest tweet.
		alice.updateStatus("two");
		TimelineUpdateService service = Robolectric.buildService(TimelineUpdateService.class).create().get();

		// request count 2: more than half of it came back, so the newest tweet marks a gap
		service.onHandleIntent(intent("JN_ACTION_TIMELINE_UPDATE", id, key).putExtra("JN_EX_I_REQUEST_COUNT", 2));
		Bundle result = lastBroadcast("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
		assertEquals(2, BaseUpdateService.getUpdatedCount(result));
		assertTrue(TimelineStore.getLatestTweet(ctx, id, key).isGap());

		alice.updateStatus("three");
		// With since_id at the newest stored id, the server returns only "three". That is one
		// tweet for a count of 2, not more than half of it, so no gap is set.
		service.onHandleIntent(intent("JN_ACTION_TIMELINE_UPDATE", id, key).putExtra("JN_EX_I_REQUEST_COUNT", 2)
				.putExtra("JN_EX_L_SINCE_ID", TimelineStore.getSinceId(ctx, id, key)));
		assertEquals(1, BaseUpdateService.getUpdatedCount(lastBroadcast("JN_ACTION_RECEIVE_TIMELINE_UPDATE")));
		List<Tweet> stored = TimelineStore.getTweets(ctx, id, key, 10);
		assertEquals("three", stored.get(0).getText());
		assertFalse("only the one newer tweet was fetched", stored.get(0).isGap());
		assertEquals(3, stored.size());
		// The store lists newest first, so index 2 is "one", the tweet posted with the media.
		MediaItem image = stored.get(2).getMediaItems().get(0);
		// The server builds the media URL from its base, media/, the id and the extension cut from
		// image/png.
		assertTrue(image.isImage() && image.getThumbnailUrl().endsWith("/media/" + media + ".png"));

		// an update of the key still running: marked duplicate, nothing fetched
		alice.updateStatus("four");
		// Marks the key as under update, as a refresh still running would, so this call must stop
		// at RESULT_DUPLICATE without fetching "four".
		ModelRegistry.beginUpdate(key);
		service.onHandleIntent(intent("JN_ACTION_TIMELINE_UPDATE", id, key));
		result = lastBroadcast("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
		assertEquals(BaseUpdateService.RESULT_DUPLICATE, BaseUpdateService.getResultState(result));
		assertEquals(0, BaseUpdateService.getUpdatedCount(result));
		assertEquals(3, TimelineStore.getTweets(ctx, id, key, 10).size());
		// ModelRegistry keeps the mark in static state, so it is cleared before other tests
		// refresh.
		ModelRegistry.clear();
	}

	@Test
	public void messageRefreshCountsReceivedMessagesAndStoresSentOnes() throws Exception
	{
		Twitter alice = account(ctx, "dm_alice");
		Twitter bob = new TwitterFactory().getInstance(ApiServer.signIn("dm_bob"));
		bob.sendDirectMessage(alice.getId(), "hi alice");
		alice.sendDirectMessage(bob.getId(), "hi bob");

		Robolectric.buildService(TimelineUpdateService.class).create().get().onHandleIntent(
				intent("JN_ACTION_MESSAGE_TIMELINE_UPDATE", alice.getId(), MessageTimelineKeys.forUser(alice.getId())));

		List<DirectMessage> stored = MessageStore.getMessages(ctx, alice.getId(), 10);
		assertEquals(2, stored.size());
		// Newest first: "hi bob", which alice sent, is the later message.
		assertEquals("hi bob", stored.get(0).getText());
		assertEquals("hi alice", stored.get(1).getText());
		// Both messages are stored, but only the received one counts as updated.
		assertEquals(1, BaseUpdateService.getUpdatedCount(lastBroadcast("JN_ACTION_RECEIVE_TIMELINE_UPDATE")));
	}

	/** Asks for a cancel, as a user would, once the first timeline of a batch is done. */
	public static class CancellingService extends MultiTimelineUpdateService
	{
		@Override
		protected void broadcastTimelineResult(Bundle bundle)
		{
			super.broadcastTimelineResult(bundle);
			// Called from inside the running batch, so the cancel arrives while onHandleIntent is
			// still working through it.
			onStartCommand(new Intent("JN_ACTION_CANCEL_MULTI_TIMELINE_UPDATE"), 0, 2);
		}
	}

	@Test
	public void multiRefreshGoesThroughTheBatchAndStopsAtACancel() throws Exception
	{
		Twitter carol = account(ctx, "multi_carol");
		long id = carol.getId();
		// Her own tweet mentioning her lands on both her home timeline and her mention timeline on
		// the server.
		carol.updateStatus("hello @multi_carol");
		ArrayList<Bundle> batch = new ArrayList<Bundle>();
		// Only the extras are used, one bundle per timeline, with home first and mention second.
		for (String key : new String[] { HomeTimelineKeys.forUser(id), MentionTimelineKeys.forUser(id) })
			batch.add(intent("", id, key).getExtras());
		Intent intent = new Intent("JN_ACTION_MULTI_TIMELINE_UPDATE").putParcelableArrayListExtra("JN_EX_BL_TIMELINE_ARGS", batch);

		Robolectric.buildService(MultiTimelineUpdateService.class).create().get().onHandleIntent(intent);
		assertEquals(2, lastBroadcast("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE").getParcelableArrayList("JN_EX_BL_TIMELINE_ARGS").size());
		assertEquals(1, TimelineStore.getTweets(ctx, id, MentionTimelineKeys.forUser(id), 10).size());

		carol.updateStatus("again @multi_carol");
		// The cancel comes after the home timeline, the first in the batch, has broadcast its
		// result.
		Robolectric.buildService(CancellingService.class).create().get().onHandleIntent(intent);
		assertEquals(1, lastBroadcast("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE").getParcelableArrayList("JN_EX_BL_TIMELINE_ARGS").size());
		assertEquals(2, TimelineStore.getTweets(ctx, id, HomeTimelineKeys.forUser(id), 10).size());
		assertEquals("the mention timeline was not reached", 1, TimelineStore.getTweets(ctx, id, MentionTimelineKeys.forUser(id), 10).size());
	}
}
