/*
 * Drives the sign-in and account screens against ApiServer. Each test plays the user by clicking
 * views and dialog buttons, and plays the browser through approve. It then checks the intent the
 * screen starts next, the accounts in AccountManager and the timeline records in TweetDbRegistry.
 * Work runs on other threads, so await polls the main looper until a result appears.
 */
package net.galnorio.janetter.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.pref.AccountBackup;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Started before each test so sign-in, authorization and timeline requests reach a server.
		ApiServer.start();
	}

	/**
	 * Idles up to 1000 times with 5 ms pauses and returns the first value that is neither null nor
	 * Boolean.FALSE: a Boolean supplier waits for true, any other for non-null.
	 */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(5);
		}
		throw new AssertionError("timed out");
	}

	private static void clickYes() {
		// Presses the positive button of the latest alert dialog, so it must follow the dialog
		// being shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Plays the browser: approves the authorization page the screen opened as name and hands back the redirect. */
	private static void approve(ActivityController<? extends AccountAuthActivity> c, String name) throws Exception {
		// The screen opens the authorization page as a started intent; its URL goes to the server,
		// whose redirect comes back as a new intent, as a browser callback would.
		Intent view = await(() -> shadowOf(c.get()).getNextStartedActivity());
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServer.authorize(view.getDataString(), name))));
	}

	private Account stored(String name) throws Exception {
		// Signs in at the server for real tokens, so the stored account works in later requests.
		AccessToken t = ApiServer.signIn(name);
		return new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null);
	}

	private String[] storedNames() {
		return AccountManager.getAccounts(ctx).stream().map(a -> a.screenName).toArray(String[]::new);
	}

	@Test
	public void welcomeSignsInFirstUserAndOpensMain() throws Exception {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		c.get().findViewById(R.id.welcome_resist_start).performClick();
		clickYes();
		approve(c, "wFirst");

		Intent main = await(() -> shadowOf(c.get()).getNextStartedActivity());
		assertEquals("JN_ACTION_WELCOME", main.getAction());
		long id = main.getLongExtra("JN_EX_L_REGISTERED_USER_ID", -1);
		assertEquals("wFirst", AccountManager.getAccount(ctx, id).screenName);
		// Three timeline records are expected for a newly registered user.
		assertEquals(3, TweetDbRegistry.getByUserId(ctx, id).size());
	}

	@Test
	public void deniedSignInReportsAndOpensMainWithoutUser() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The redirect reports a denial, so nothing is stored but the main screen still opens,
		// without a user id.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jnauth://free.welcome.example?denied=t")));
		assertEquals(ctx.getString(R.string.auth_denied), ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(c.get()).getNextStartedActivity();
		assertFalse(main.hasExtra("JN_EX_L_REGISTERED_USER_ID"));
		assertEquals(0, storedNames().length);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountsScreenAddsRefusesFourthDeletesAndReorders() throws Exception {
		AccountManager.save(ctx, stored("aOne"));
		AccountManager.save(ctx, stored("aTwo"));
		ActivityController<AccountsActivity> c = Robolectric.buildActivity(AccountsActivity.class).setup();
		AccountsActivity a = c.get();
		a.findViewById(R.id.setting_header_right_btn).performClick();
		approve(c, "aThree");
		// The third account is added in the background, so the test waits until the list shows it.
		await(() -> a.accountAdapter.getCount() == 3);

		// At three accounts the add button shows the limit message instead of opening
		// authorization.
		a.findViewById(R.id.setting_header_right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.account_register_maximun_default),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Moving row 0 to 2 turns [aOne, aTwo, aThree] into [aTwo, aThree, aOne], so row 0,
		// deleted next, is aTwo.
		assertTrue(a.new DragListener().onItemMoved(0, 2)); // [aTwo, aThree, aOne]
		long two = a.accountAdapter.getItem(0).userId;
		a.confirmDelete(0);
		clickYes();
		a.findViewById(R.id.setting_header_left_btn).performClick();

		Intent main = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals("JN_ACTION_ACCOUNT", main.getAction());
		// Leaving the screen reports the sort change, deleted ids and registered ids in one
		// intent, and the deleted account's timeline records are gone.
		assertTrue(main.getBooleanExtra("JN_EX_B_SORT_CHANGED", false));
		assertArrayEquals(new long[] { two }, main.getLongArrayExtra("JN_EX_LA_DELETEED_USER_ID"));
		long[] added = main.getLongArrayExtra("JN_EX_LA_REGISTERED_USER_ID");
		assertEquals("aThree", AccountManager.getAccount(ctx, added[0]).screenName);
		assertEquals(Arrays.asList("aThree", "aOne"), Arrays.asList(storedNames()));
		assertTrue(TweetDbRegistry.getByUserId(ctx, two).isEmpty());
	}

	@Test
	public void restoreBringsBackBackedUpAccountsOrSaysThereAreNone() throws Exception {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		c.get().findViewById(R.id.welcome_restore_account).performClick();
		// With no backup only a toast appears and nothing is opened.
		assertEquals(ctx.getString(R.string.restore_account_pref_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());

		AccountBackup backup = new AccountBackup(ctx);
		backup.add(stored("rTwo")); // MainActivity backs up in reverse order
		backup.add(stored("rOne"));
		c.get().findViewById(R.id.welcome_restore_account).performClick();
		assertArrayEquals(new String[] { "rOne", "rTwo" }, storedNames());
		long id = shadowOf(c.get()).getNextStartedActivity().getLongExtra("JN_EX_L_REGISTERED_USER_ID", -1);
		// The started intent carries the id of the last account restored.
		assertEquals("rTwo", AccountManager.getAccount(ctx, id).screenName);
		assertEquals(3, TweetDbRegistry.getByUserId(ctx, id).size());
	}
}
