/*
 * Opens ContentsFragment pages inside PagesTest.Host and checks what their lists show and what
 * they ask of the rest of the app. The home test follows a refresh from end to end. Stored tweets
 * are listed, opening the page starts TimelineUpdateService with a since id, the service's handler
 * is run by hand, and its broadcast extras go back to the page. The other tests check row reuse
 * and taps on a list page, and a message page.
 */
package net.galnorio.janetter.android.core.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.*;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.PagesTest.Host;
import net.galnorio.janetter.android.core.fragment.timeline.*;
import net.galnorio.janetter.android.core.model.*;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.twitter.*;
import net.galnorio.janetter.android.core.service.TimelineUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TimelinePageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ContentsFragment open(String key, long authUserId) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ContentsFragment page = ContentsFragment.newInstance(key, authUserId, null);
		// commitNow attaches the page synchronously, so its view exists as soon as open returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, key).commitNow();
		return page;
	}

	private static Tweet tweet(long id, MediaItem... media) {
		// All tweets share user 7, bob, and the number of media items sets how many thumbnails a
		// row shows.
		return new Tweet(id, new User(7, "bob", "Bob", null), "old " + id, 0, null, -1, null, Arrays.asList(media));
	}

	@Test
	public void homePageListsStoredTweetsAndRefreshAddsNewOnesAtTop() throws Exception {
		AccessToken t = ApiServer.signIn("amy");
		long me = t.getUserId();
		AccountManager.save(app, new Account(new AccountCredentials(me, "amy", t.getToken(), t.getTokenSecret()), "amy", null));
		new TwitterFactory().getInstance(t).updateStatus("fresh");
		String key = HomeTimelineKeys.forUser(me);
		// Two tweets, ids 0 and 1, are stored for the page before it opens, while "fresh" exists
		// only on the server.
		TimelineStore.saveTweets(app, me, key, Arrays.asList(tweet(0), tweet(1)));

		ContentsFragment page = open(key, me);
		ListView list = page.getView().findViewById(R.id.pages_contents_tweet_list);
		// Header rows come before the tweets, so item positions and counts are offset by h.
		int h = list.getHeaderViewsCount();
		assertEquals(2, list.getCount() - h);
		// The newest stored tweet, id 1, is listed first.
		assertEquals(1L, ((Tweet) list.getItemAtPosition(h)).getId());

		// opening the page asked TimelineUpdateService for what is newer than the stored tweets
		Intent update = shadowOf(app).getNextStartedService();
		// The since id is the highest stored id, 1, so only newer statuses are asked for.
		assertEquals(1L, update.getLongExtra("JN_EX_L_SINCE_ID", -1));
		TimelineUpdateService service = Robolectric.buildService(TimelineUpdateService.class, update).create().get();
		// onHandleIntent is declared on the service's superclass, so it is looked up there and
		// made accessible. Invoking it runs the update on this thread.
		Method handle = service.getClass().getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, update);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is the update result that the page consumes below.
		Intent result = sent.get(sent.size() - 1);
		assertEquals("JN_ACTION_RECEIVE_TIMELINE_UPDATE", result.getAction());

		// MainActivity passes the result on to the page
		page.onTimelineUpdated(result.getExtras());
		// The page merges the result, giving three tweets with "fresh" at the top.
		assertEquals(3, list.getCount() - h);
		assertEquals("fresh", ((Tweet) list.getItemAtPosition(h)).getText());
	}

	@Test
	public void tapsOpenTheTweetAndTheUserDialog() {
		MediaItem m = new ImageMediaItem("x");
		TimelineStore.saveTweets(app, 1, "list.5", Arrays.asList(tweet(3, m), tweet(4, m, m, m)));
		ContentsFragment page = open("list.5", 1);
		Host host = (Host) page.getActivity();
		ListView list = page.getView().findViewById(R.id.pages_contents_tweet_list);
		// Getting row 0 first and passing it back as convertView for row 1 checks that a reused
		// row is bound again correctly.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// tweet 3's one thumb reuses the row of tweet 4's three
		row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
		// tweet_thumb_2 was visible for tweet 4, so it must be GONE again now that the row shows
		// tweet 3's single image.
		assertEquals(View.GONE, row.findViewById(R.id.tweet_thumb_2).getVisibility());
		row.performClick();
		row.findViewById(R.id.tweet_row_user_image).performClick();
		// The first entry comes from opening list.5 as a bookmark. The row tap opens tweet 3 with
		// list.5 as the previous key, and the user image opens bob's dialog for account 1.
		assertEquals(Arrays.asList("addbm list.5 true", "tweet 3 list.5", "user 1 bob"), host.calls);
		// Opening the tweet also stored it under its own key, "tweet.3".
		assertEquals(1, TimelineStore.getTweets(app, 1, "tweet.3", 5).size());
	}

	@Test
	public void messagePageListsMessages() {
		MessageStore.saveMessages(app, 1, Arrays.asList(new DirectMessage(5, 9, "bob", 1, "hello", 0)));
		// Message pages use their own list view, with no header rows.
		ListView list = open(MessageTimelineKeys.forUser(1), 1).getView().findViewById(R.id.pages_contents_message_list);
		assertEquals(1, list.getCount());
		assertEquals("hello", ((DirectMessage) list.getItemAtPosition(0)).getText());
		// A message page starts the message update action rather than the timeline one.
		assertEquals("JN_ACTION_MESSAGE_TIMELINE_UPDATE", shadowOf(app).getNextStartedService().getAction());
	}
}
