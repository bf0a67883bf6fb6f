/*
 * Covers the page list held by ContentsPagerAdapter and the list picker ListDialog. Both are
 * hosted by Host, an activity that records the ContentsHost callbacks as strings. The adapter is
 * built from TweetDbRegistry entries, and the last assertion shows that its changes are written
 * back there. The dialog test creates a real list on ApiServer, waits for the dialog to fill, then
 * taps it.
 */
package net.galnorio.janetter.android.core.fragment;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.*;

import net.galnorio.janetter.android.core.adapter.ContentsPagerAdapter;
import net.galnorio.janetter.android.core.fragment.dialog.ListDialog;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Stands in for MainActivity: records what the pages ask of it. */
	public static class Host extends FragmentActivity implements ContentsFragment.ContentsHost {
		/**
		 * Each host callback appends one readable line here, and TimelinePageTest compares the
		 * whole list.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * Returned by isSkipRefreshOnOpen and reset by clearSkipRefreshOnOpen; it starts false.
		 */
		boolean skip;
		public void updateAddBookmarkVisibility(String key, boolean visible) { calls.add("addbm " + key + " " + visible); }
		public boolean isSkipRefreshOnOpen() { return skip; }
		public void clearSkipRefreshOnOpen() { skip = false; }
		public int getContentsHeaderTextWidth() { return 300; }
		public void showUserDialog(long authUserId, String userName) { calls.add("user " + authUserId + " " + userName); }
		public void openTweetDetail(long id, String previous, long authUserId, String original) { calls.add("tweet " + id + " " + previous); }
		public net.galnorio.janetter.android.core.view.AdmobView getAdView() { return null; }
	}

	@Test
	public void pagerAdapterAddsRemovesAndFindsPages() {
		TweetDbRegistry.register(ctx, TweetDbRegistry.defaultsFor(ctx, 1));
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ContentsPagerAdapter a = new ContentsPagerAdapter(host, host.getSupportFragmentManager());
		// The defaults for user 1 give three pages, with the message page last at position 2.
		assertEquals(3, a.getCount());
		assertEquals(2, a.getPosition("message.1"));
		assertEquals(-1, a.getPosition("list.9"));
		TweetDbInfo list = new TweetDbInfo(1, "list.9", "Friends");
		assertEquals(3, a.add(list));
		// Adding a key that is already present returns its existing position instead of adding a
		// second page.
		assertEquals(3, a.add(list));
		a.remove(0);
		assertEquals(3, a.getCount());
		// Removing page 0 shifts the rest down, so the count is back to 3 and list.9 moves from
		// position 3 to 2.
		assertEquals(2, a.getPosition("list.9"));
		assertFalse(a.contains("home.1"));
		// For a position past the last page, getInfo gives null rather than throwing.
		assertNull(a.getInfo(3));
		ContentsFragment page = a.getItem(2);
		// A page added through add is marked as a bookmark and takes the TweetDbInfo's name as its
		// title.
		assertTrue(page.isBookmark());
		assertEquals("Friends", page.getTitle());
		// the registry keeps the change
		assertEquals("mention.1", new ContentsPagerAdapter(host, host.getSupportFragmentManager()).getContentsKey(0));
	}

	@Test
	public void listDialogLoadsTheAccountsListsAndThePickReachesListener() throws Exception {
		twitter4j.auth.AccessToken t = apiserver.ApiServer.signIn("lia");
		net.galnorio.janetter.android.core.model.AccountManager.save(ctx, new net.galnorio.janetter.android.core.model.Account(
			new net.galnorio.janetter.android.core.model.db.AccountCredentials(t.getUserId(), "lia", t.getToken(), t.getTokenSecret()), "lia", null));
		// The list is created directly on the server, so the dialog has exactly one entry to load
		// for this account.
		long listId = new twitter4j.TwitterFactory().getInstance(t).createUserList("cats", true, null).getId();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<String> got = new ArrayList<String>();
		ListDialog d = ListDialog.newInstance(t.getUserId());
		d.setListener(new ListDialog.ListDialogListener() {
			public void onListSelected(long id, String name) { got.add(id + " " + name); }
		});
		d.show(host.getSupportFragmentManager(), "lists");
		// Runs the pending main-thread work so that show() completes and getDialog() is not null.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) d.getDialog();
		// Up to 200 tries at 10 ms each wait for the lists to load. The count stays 0 until the
		// loaded lists reach the list view.
		for (int i = 0; i < 200 && dialog.getListView().getCount() == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Clicking position 0 picks the only list, whose id and name must reach the listener.
		dialog.getListView().performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(listId + " cats"), got);
	}
}
