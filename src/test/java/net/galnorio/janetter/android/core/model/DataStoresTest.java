/*
 * Checks the app's local stores: AccountManager with TweetDbRegistry and AccountBackup,
 * TimelineStore, MessageStore, DraftStore and MuteRepository. Each test writes data and reads it
 * back. Several call DbManager.closeAll in between, so the values are read after the databases
 * were closed. Saves return how many rows were new, which shows that duplicates are counted only
 * once.
 */
package net.galnorio.janetter.android.core.model;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.*;

import net.galnorio.janetter.android.core.data.db.DbManager;
import net.galnorio.janetter.android.core.data.pref.AccountBackup;
import net.galnorio.janetter.android.core.data.store.DraftStore;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.mute.*;
import net.galnorio.janetter.android.core.model.twitter.*;
import net.galnorio.janetter.android.core.util.JsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	static Account account(long id) {
		return new Account(new AccountCredentials(id, "user" + id, id + "-token", "secret"), "User " + id, null);
	}

	static Tweet tweet(long id) {
		return new Tweet(id, new User(7, "bob", "Bob", "http://img/7"), "text " + id, 1000L * id, null, -1, null,
				Arrays.asList(new MediaItem("http://pic/" + id, MediaItem.MEDIA_TYPE_IMAGE)));
	}

	@Test
	public void accountsSavedOrderedReloadedAndRestored() {
		for (long id = 1; id <= 3; id++) AccountManager.save(ctx, account(id));
		assertEquals(Arrays.asList(1L, 2L, 3L), AccountManager.getAccountIds(ctx));
		// Saving an account registers three pages for it, with message.<id> third.
		assertEquals(3, TweetDbRegistry.getByUserId(ctx, 2).size());
		assertEquals("message.2", TweetDbRegistry.getByUserId(ctx, 2).get(2).contentsKey);

		List<Account> accounts = AccountManager.getAccounts(ctx);
		Collections.reverse(accounts);
		// saveOrder stores the reversed order 3, 2, 1, which getAccountIds then follows and which
		// makes account 3 the default.
		AccountManager.saveOrder(ctx, accounts);
		accounts.get(1).name = "Renamed";
		// Saving an existing account updates its name without changing its place in the order.
		AccountManager.save(ctx, accounts.get(1));
		DbManager.closeAll();
		assertEquals(Arrays.asList(3L, 2L, 1L), AccountManager.getAccountIds(ctx));
		assertEquals("Renamed", AccountManager.getAccount(ctx, 2).name);
		assertEquals(3, AccountManager.getDefaultUserId(ctx));
		// Three accounts with three pages each give nine.
		assertEquals(9, TweetDbRegistry.getAll(ctx).size());

		// MainActivity backs up the accounts reversed; WelcomeActivity restores them one by one.
		AccountBackup backup = new AccountBackup(ctx);
		backup.clear();
		accounts = AccountManager.getAccounts(ctx);
		Collections.reverse(accounts);
		// Reversing again puts the backup in the order 1, 2, 3.
		for (Account a : accounts) backup.add(a);
		for (long id = 1; id <= 3; id++) AccountManager.delete(ctx, id);
		// Once every account is deleted there is no default, given as -1, and no registered pages.
		assertEquals(-1, AccountManager.getDefaultUserId(ctx));
		assertTrue(TweetDbRegistry.getAll(ctx).isEmpty());
		// Calling setCurrent for 1, then 2, then 3 brings back the order 3, 2, 1, with each
		// account ahead of the one set before it.
		for (Account a : new AccountBackup(ctx).loadAccounts()) AccountManager.setCurrent(ctx, a);
		assertEquals(Arrays.asList(3L, 2L, 1L), AccountManager.getAccountIds(ctx));
		// credentialsJson holds the tokens as JSON; the default account is 3, whose token is
		// "3-token".
		AccountCredentials c = JsonMapper.fromJson(AccountManager.getDefaultAccount(ctx).credentialsJson, AccountCredentials.class);
		assertEquals("3-token", c.getAccessToken());
	}

	@Test
	public void timelineTweetsSavedCountedOnceLatestAndSinceId() {
		assertEquals(-1, TimelineStore.getSinceId(ctx, 1, "home.1"));
		// Three new tweets give a count of 3.
		assertEquals(3, TimelineStore.saveTweets(ctx, 1, "home.1", Arrays.asList(tweet(3), tweet(2), tweet(1))));
		Tweet gap = tweet(5);
		gap.markGap();
		// Tweets 5 and 4 are new and tweet 3 is already stored, so the count is 2.
		assertEquals(2, TimelineStore.saveTweets(ctx, 1, "home.1", Arrays.asList(gap, tweet(4), tweet(3))));
		DbManager.closeAll();
		Tweet latest = TimelineStore.getLatestTweet(ctx, 1, "home.1");
		assertEquals(5, latest.getId());
		// The gap mark survives storage, as do the user and the media item's type.
		assertTrue(latest.isGap());
		assertEquals("bob", latest.getUser().getScreenName());
		assertTrue(latest.getMediaItems().get(0).isImage());
		// The since id is the highest stored id for that key, and a key with nothing stored gives
		// -1.
		assertEquals(5, TimelineStore.getSinceId(ctx, 1, "home.1"));
		assertEquals(-1, TimelineStore.getSinceId(ctx, 1, "mention.1"));

		TimelineStore.movePosition(ctx, 1, "home.1", 2);
		TimelineStore.savePosition(ctx, 1, "home.1");
		// After moving to 2 and saving, getTweets returns two of the five stored tweets and the
		// saved position is 5, the newest id.
		assertEquals(2, TimelineStore.getTweets(ctx, 1, "home.1", 100).size());
		assertEquals(5, TimelineStore.getPosition(ctx, 1, "home.1"));
	}

	@Test
	public void messagesSavedCountedOnceLatestSentAndReceived() {
		assertNull(MessageStore.getLatestSentMessage(ctx, 1));
		List<DirectMessage> received = Arrays.asList(new DirectMessage(12, 2, "two", 1, "hi", 0), new DirectMessage(10, 3, "three", 1, "yo", 0));
		assertEquals(2, MessageStore.saveMessages(ctx, 1, received));
		// Message 11 is new and message 12 is a duplicate, so the count is 1.
		assertEquals(1, MessageStore.saveMessages(ctx, 1, Arrays.asList(new DirectMessage(11, 1, "one", 2, "re", 0), received.get(0))));
		// Message 11 has account 1 as its sender, so it is the latest sent message; message 12
		// from "two" is the newest received.
		assertEquals(11, MessageStore.getLatestSentMessage(ctx, 1).getId());
		assertEquals("two", MessageStore.getLatestReceivedMessage(ctx, 1).getSenderScreenName());
		assertEquals(11, MessageStore.getSentSinceId(ctx, 1));
		// The since ids are the highest sent and received ids; account 2 has nothing stored and
		// gets -1.
		assertEquals(12, MessageStore.getReceivedSinceId(ctx, 1));
		assertEquals(-1, MessageStore.getReceivedSinceId(ctx, 2));
	}

	@Test
	public void draftsSavedListedAndDeleted() {
		DraftStore store = new DraftStore(ctx);
		Draft first = new Draft(1, "first");
		first.location = new double[] { 35.6, 139.7 };
		first.imageUris[0] = "content://img/1";
		store.save(first);
		store.save(new Draft(2, "second"));
		List<Draft> drafts = new DraftStore(ctx).list();
		// The later draft, "second", is listed first.
		assertEquals("second", drafts.get(0).text);
		assertEquals(139.7, drafts.get(1).location[1], 0);
		assertEquals("content://img/1", drafts.get(1).imageUris[0]);
		// PostActivity deletes the draft it gets back from the list as JSON.
		store.delete(JsonMapper.fromJson(JsonMapper.toJson(drafts.get(1)), Draft.class));
		// The delete worked even though it got a copy rebuilt from JSON, so delete does not need
		// the same object that list returned.
		assertEquals(1, store.list().size());
	}

	@Test
	public void mutesAddedUpdatedDeletedAndExpired() {
		MuteRepository users = MuteRepository.forType(ctx, 0);
		MuteItem spam = new MuteItem("spam", 60);
		users.add(spam);
		users.add(new MuteItem("other", -1));
		MuteRepository.forType(ctx, 1).add(new MuteItem("word", -1));
		spam.keyword = "spammer";
		spam.setExcludeMessage(true);
		// update changes the existing item rather than adding one, so the user mutes still count
		// 2.
		users.update(spam);
		List<MuteItem> items = users.list();
		// The type-1 "word" mute is stored apart and does not count here.
		assertEquals(2, items.size());
		assertEquals("spammer", items.get(0).keyword);
		assertTrue(items.get(0).isExcludeMessage());
		// An item made with 60 is not expired right after it is made.
		assertFalse(items.get(0).isExpired());
		users.delete(items.get(1));
		assertEquals(1, users.list().size());

		MuteItem expired = JsonMapper.fromJson("{\"keyword\":\"old\",\"expireAt\":1}", MuteItem.class);
		assertTrue(expired.isExpired());
		users.add(expired);
		// The expired item is added but not listed, so the count stays at 1.
		assertEquals(1, users.list().size());
		assertEquals(1, MuteRepository.forType(ctx, 1).list().size());
	}
}
