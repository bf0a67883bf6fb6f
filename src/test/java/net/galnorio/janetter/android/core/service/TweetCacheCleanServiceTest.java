/*
 * Checks TweetCacheCleanService on five tweet databases of account 1: the list database is
 * registered, the search one stays open, and all but the last are made four days old. After a run
 * with JN_EX_B_NOTIFY, only the user timeline database is gone and the first recorded broadcast is
 * JN_ACTION_RECEIVE_DELETE_TWEET_CACHE.
 */
package net.galnorio.janetter.android.core.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import net.galnorio.janetter.android.core.data.db.*;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TweetCacheCleanServiceTest {
	@Test
	public void deletesOnlyStaleUnregisteredClosedTweetDatabases() {
		Application ctx = RuntimeEnvironment.getApplication();
		TweetDbRegistry.add(ctx, new TweetDbInfo(1, "list.9", "List"));
		String[] names = { DatabaseNames.buildName(1, "home.1"), DatabaseNames.buildName(1, "list.9"),
				DatabaseNames.buildName(1, "search.a b"), DatabaseNames.buildName(1, "user.5"), DatabaseNames.buildName(1, "tweet.6") };
		for (String name : names) TweetDatabases.getDatabase(ctx, name, "tweets", true);
		// Closes all five; the search database is then opened again so it alone is open when the
		// cleaner runs.
		DbManager.closeAll();
		TweetDatabases.getDatabase(ctx, names[2], "tweets", true);
		// 4 * 86400000 ms is four days; names[4] keeps its fresh time.
		for (int i = 0; i < 4; i++) ctx.getDatabasePath(names[i]).setLastModified(System.currentTimeMillis() - 4 * 86400000L);

		Robolectric.buildService(TweetCacheCleanService.class).create().get()
				.onHandleIntent(new Intent().putExtra("JN_EX_B_NOTIFY", true));

		List<String> left = Arrays.asList(ctx.databaseList());
		assertTrue(left.containsAll(Arrays.asList(names[0], names[1], names[2], names[4])));
		assertFalse(left.contains(names[3]));
		assertEquals("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE", shadowOf(ctx).getBroadcastIntents().get(0).getAction());
	}
}
