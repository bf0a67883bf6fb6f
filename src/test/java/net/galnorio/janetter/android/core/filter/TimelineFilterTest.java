/*
 * Stores mute items in MuteRepository for three mute types and checks which tweets and direct
 * messages TimelineFilter drops. Each test stores its mutes before it builds the filter. Nothing
 * is dropped until the tweet or message filtering is switched on.
 */
package net.galnorio.janetter.android.core.filter;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.*;

import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.mute.*;
import net.galnorio.janetter.android.core.model.twitter.*;
import net.galnorio.janetter.android.core.util.JsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineFilterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Tweet tweet(long id, String user, String text, String app, long... mentions) {
		// The app name is wrapped in an anchor tag, so an app mute has to match the link text. The
		// tweet id doubles as the user id.
		return new Tweet(id, new User(id, user, user, null), text, 0, "<a href=\"http://x\">" + app + "</a>", -1, mentions, null);
	}

	private void mute(int type, String keyword, boolean regexp, boolean excludeMention, boolean excludeMessage) {
		MuteItem item = new MuteItem(keyword, -1);
		item.setRegexp(regexp);
		item.setExcludeMention(excludeMention);
		item.setExcludeMessage(excludeMessage);
		MuteRepository.forType(ctx, type).add(item);
	}

	private static List<Long> ids(List<Tweet> tweets) {
		List<Long> ids = new ArrayList<Long>();
		for (Tweet t : tweets) ids.add(t.getId());
		return ids;
	}

	@Test
	public void userWordRegexpAndAppMutesDropTweetsWhenEnabled() {
		mute(0, "Spammer", false, false, false);
		mute(1, "spoiler", false, false, false);
		mute(1, "^win \\d+$", true, false, false);
		mute(2, "BotApp", false, false, false);
		List<Tweet> tweets = Arrays.asList(tweet(1, "spammer", "hello", "Web"), tweet(2, "amy", "a SPOILER here", "Web"),
				tweet(3, "amy", "win 100", "Web"), tweet(4, "amy", "posted", "BotApp"), tweet(5, "amy", "win big", "BotApp Pro"));

		TimelineFilter filter = new TimelineFilter(ctx);
		// With tweet filtering still off, all five tweets pass even though mutes are stored.
		assertEquals(5, filter.filterTweets(tweets).size());
		filter.setTweetFilterEnabled(true);
		// Only tweet 5 is left. Tweet 1's user "spammer" matches "Spammer" whatever the case,
		// tweet 2 contains "SPOILER", tweet 3 matches the anchored regexp and tweet 4's app is
		// "BotApp". Tweet 5's "win big" fails the regexp and its app "BotApp Pro" is not matched.
		assertEquals(Arrays.asList(5L), ids(filter.filterTweets(tweets)));
	}

	@Test
	public void excludedMentionsAndMessagesStay() {
		mute(1, "sale", false, true, false);
		mute(0, "spammer", false, false, true);
		mute(1, "secret", false, false, false);
		TimelineFilter filter = new TimelineFilter(ctx);
		filter.setTweetFilterEnabled(true);
		filter.setMessageFilterEnabled(true);
		// Account 100 is the filter's own account, so a tweet mentioning 100 counts as a mention
		// for the excludeMention flag.
		filter.setAccountIds(Arrays.asList(100L));

		List<Tweet> tweets = Arrays.asList(tweet(1, "amy", "sale @me", "Web", 100), tweet(2, "amy", "sale @you", "Web", 200));
		// Tweet 1 mentions 100, so the "sale" mute, which excludes mentions, lets it through.
		// Tweet 2 mentions 200 and is dropped.
		assertEquals(Arrays.asList(1L), ids(filter.filterTweets(tweets)));

		List<DirectMessage> messages = filter.filterMessages(Arrays.asList(new DirectMessage(1, 5, "spammer", 100, "hi", 0),
				new DirectMessage(2, 6, "amy", 100, "a secret", 0)));
		assertEquals(1, messages.size());
		// Only the spammer message stays. The user mute on "spammer" has excludeMessage set, while
		// the "secret" word mute drops the other message.
		assertEquals("spammer", messages.get(0).getSenderScreenName());
	}

	@Test
	public void expiredMuteNoLongerFilters() {
		// An item with expireAt 1 is already expired, so the mute is stored but the "old news"
		// tweet is kept.
		MuteRepository.forType(ctx, 1).add(JsonMapper.fromJson("{\"keyword\":\"old\",\"expireAt\":1}", MuteItem.class));
		TimelineFilter filter = new TimelineFilter(ctx);
		filter.setTweetFilterEnabled(true);
		assertEquals(1, filter.filterTweets(Arrays.asList(tweet(1, "amy", "old news", "Web"))).size());
	}
}
