/*
 * Exercises MainActivity against ApiServer, with accounts saved straight into AccountManager.
 * launch builds the activity through setup and idles the main looper. Helpers read the next
 * started activity, click views by id, read location bar mark colours and open the sliding menu,
 * whose centre page is the fragment under test. setUp restarts the server and clears ModelRegistry
 * so counts from one test do not reach the next.
 */
package net.galnorio.janetter.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.fragment.contents.SearchContentsKey;
import net.galnorio.janetter.android.core.fragment.menu.*;
import net.galnorio.janetter.android.core.fragment.timeline.*;
import net.galnorio.janetter.android.core.model.*;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.service.MultiTimelineUpdateService;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tokens of the signed-in accounts by index, for tests that call the server directly as that
	 * user.
	 */
	private final AccessToken[] tokens = new AccessToken[2];
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
		ModelRegistry.clear();
	}

	private long account(int i, String name) throws Exception {
		// Signs in at the server and saves the account with those tokens so the activity finds it
		// at launch; returns the user id that keys its timelines.
		AccessToken t = tokens[i] = ApiServer.signIn(name);
		AccountManager.save(app, new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null));
		return t.getUserId();
	}

	private MainActivity launch(Intent intent) {
		a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks and services run on their own threads). */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 200 polls 20 ms apart; the final assertion turns a timeout into a failure.
		for (int i = 0; i < 200 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private String started() {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Implicit intents have no component, so their action is returned instead.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private int markColor(int position) {
		// Marks are children of the location bar with a plain colour background; the cast fails
		// for any other drawable.
		return ((ColorDrawable) a.locationBar.getChildAt(position).getBackground()).getColor();
	}

	private NavigationMenuFragment openMenu() {
		click(R.id.main_contents_menu_btn);
		assertTrue(a.isSlideOpen());
		return a.getNavigationMenuFragment();
	}

	private Object menuPage(NavigationMenuFragment menu) {
		return menu.getChildFragmentManager().findFragmentById(R.id.navmenu_center);
	}

	@Test
	public void launchWithoutAccountStartsWelcome() {
		launch(null);
		// With no account the welcome screen is started, and only once; the menu still opens and
		// its search button still responds.
		assertEquals(WelcomeActivity.class.getName(), started());
		assertNull(shadowOf(a).getNextStartedActivity());
		openMenu();
		click(R.id.navmenu_search_btn_block);
	}

	@Test
	public void pagerShowsTheAccountsTimelinesWithMarks() throws Exception {
		long id = account(0, "mia");
		launch(null);
		// One account gives three pages, home first and messages third; the first mark is active,
		// the rest inactive.
		assertEquals(3, a.pagerAdapter.getCount());
		assertEquals(HomeTimelineKeys.forUser(id), a.pagerAdapter.getContentsKey(0));
		assertEquals(MessageTimelineKeys.forUser(id), a.pagerAdapter.getContentsKey(2));
		assertEquals(3, a.locationBar.getChildCount());
		assertEquals(app.getColor(R.color.navbar_active), markColor(0));
		assertEquals(app.getColor(R.color.navbar_inactive), markColor(1));
	}

	@Test
	public void adShowsAboveTheFooterAndPadsThePageList() throws Exception {
		account(0, "mia");
		View ad = launch(null).getAdView();
		assertEquals(R.id.main_contents_ad, ((View) ad.getParent()).getId());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.admob_view).getVisibility());
		assertTrue(ad.getHeight() > 0);
		// The page list's bottom padding matches the ad's height, so its last rows are not covered
		// by the ad.
		assertEquals(ad.getHeight(), a.findViewById(R.id.pages_contents_tweet_list).getPaddingBottom());
	}

	@Test
	public void newItemsMarkThePageAndTheMenuAccountUnread() throws Exception {
		long id = account(0, "mia");
		launch(null);
		String mention = MentionTimelineKeys.forUser(id);
		ModelRegistry.addResultCount(mention, 2);
		// The broadcast reports 2 new mentions; the mention mark turns to the notice colour and
		// the account's menu button shows its unread badge.
		app.sendBroadcast(new Intent("JN_ACTION_RECEIVE_TIMELINE_UPDATE").putExtra("JN_EX_S_CONTENTS_KEY", mention)
				.putExtra("JN_EX_L_AUTH_USER_ID", id).putExtra("JN_EX_I_RESULT_STATE", 1).putExtra("JN_EX_I_RESULT_COUNT", 2));
		idle();
		assertEquals(app.getColor(R.color.navbar_notice), markColor(1));
		View button = ((android.view.ViewGroup) a.findViewById(R.id.navmenu_account_select_area)).getChildAt(0);
		assertEquals(View.VISIBLE, button.findViewById(R.id.navmenu_btn_unread).getVisibility());
	}

	@Test
	public void fromNotifyOpensThatContents() throws Exception {
		long id = account(0, "mia");
		launch(new Intent("JN_ACTION_FROM_NOTIFY").putExtra("JN_EX_L_AUTH_USER_ID", id)
				.putExtra("JN_EX_S_CONTENTS_KEY", MessageTimelineKeys.forUser(id)));
		// The notification names user and contents key, and the pager opens at the matching
		// position, 2 for messages.
		assertEquals(2, a.currentPosition);
		assertEquals(MessageTimelineKeys.forUser(id), a.getCurrentContentsKey());
	}

	@Test
	public void searchPushesAPageAndBookmarkingMovesItToThePager() throws Exception {
		account(0, "mia");
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://host/search?q=tea")));
		String key = SearchContentsKey.keyFor("tea");
		// A search pushes a fragment named after its contents key onto the back stack and shows
		// the stack area.
		assertEquals(key, a.getSupportFragmentManager().getBackStackEntryAt(0).getName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_contents_stack).getVisibility());

		// Marks the page as bookmarkable; adding it makes it the fourth pager page, shown at once,
		// and empties the back stack.
		a.updateAddBookmarkVisibility(key, true);
		click(R.id.main_contents_addbm_btn);
		assertEquals(4, a.pagerAdapter.getCount());
		assertEquals(3, a.currentPosition);
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

		click(R.id.main_contents_contextmenu_btn);
		// The first context menu item takes the page back out of the pager onto the stack; back
		// then pops it and the pager shows again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(3, a.pagerAdapter.getCount());
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());

		a.onBackPressed();
		idle();
		assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_contents_pager).getVisibility());
	}

	@Test
	public void accountIntentAddsAndDropsTheAccountsPages() throws Exception {
		long mia = account(0, "mia");
		launch(null);
		long noa = account(1, "noa");
		// The second account's three pages join the first's, six in all, with one menu button per
		// account.
		a.onNewIntent(new Intent("JN_ACTION_ACCOUNT").putExtra("JN_EX_LA_REGISTERED_USER_ID", new long[] { noa }));
		assertEquals(6, a.pagerAdapter.getCount());
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.navmenu_account_select_area)).getChildCount());

		AccountManager.delete(app, mia);
		a.onNewIntent(new Intent("JN_ACTION_ACCOUNT").putExtra("JN_EX_LA_DELETEED_USER_ID", new long[] { mia }));
		// Deletion cleans up in the background, so the test waits until only the remaining
		// account's three records and pages are left, its home page first.
		await(() -> TweetDbRegistry.getAll(app).size() == 3 && a.pagerAdapter.getCount() == 3);
		assertEquals(HomeTimelineKeys.forUser(noa), a.pagerAdapter.getContentsKey(0));
	}

	@Test
	public void backOnThePagerAsksAndYesQuits() throws Exception {
		account(0, "mia");
		launch(null);
		a.onBackPressed();
		// Back on the pager asks for confirmation rather than quitting at once.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void optionsMenuOpensAccountsAndSettings() throws Exception {
		account(0, "mia");
		launch(null);
		shadowOf(a).clickMenuItem(R.id.hardmenu_accounts);
		assertEquals(AccountsActivity.class.getName(), started());
		shadowOf(a).clickMenuItem(R.id.hardmenu_settings);
		assertEquals(JnPreferenceActivity.class.getName(), started());
	}

	@Test
	public void menuShowsAnAccountButtonEachAndATappedBookmarkOpens() throws Exception {
		account(0, "mia");
		long id = account(1, "noa");
		launch(null);
		NavigationMenuFragment menu = openMenu();
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.navmenu_account_select_area)).getChildCount());
		// The timeline menu lists every pager page, six for two accounts.
		ListView list = ((TimelineFragment) menuPage(menu)).getView().findViewById(R.id.menu_timeline_list);
		assertEquals(6, list.getCount());

		// Row 4 is the second account's mention page, pager position 4; tapping it moves the pager
		// there and closes the menu.
		list.performItemClick(null, 4, 4);
		idle();
		assertEquals(4, a.currentPosition);
		assertEquals(MentionTimelineKeys.forUser(id), a.getCurrentContentsKey());
		assertFalse(a.isSlideOpen());
	}

	@Test
	public void userPageBookmarksAListAndThePagerGainsIt() throws Exception {
		long id = account(0, "mia");
		long listId = new TwitterFactory().getInstance(tokens[0]).createUserList("tea people", true, null).getId();
		launch(null);
		NavigationMenuFragment menu = openMenu();
		((android.view.ViewGroup) a.findViewById(R.id.navmenu_account_select_area)).getChildAt(0).performClick();
		idle();
		final ListView list = ((BookmarkFragment) menuPage(menu)).getView().findViewById(R.id.menu_bookmark_list);
		// The first account button opens its bookmark page, loaded from the server; the fourth row
		// is the list created above.
		await(() -> list.getCount() == 4);

		// Bookmarking the list adds a pager page keyed by its id and a fourth timeline record for
		// the user.
		list.performItemClick(null, 3, 3);
		idle();
		assertEquals(4, a.pagerAdapter.getCount());
		assertEquals("list." + listId, a.pagerAdapter.getContentsKey(3));
		assertEquals(4, TweetDbRegistry.getByUserId(app, id).size());

		// a long tap edits the list, the new-list button adds one, and a saved list is read again
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("JN_EX_S_LIST_ITEM_JSON").contains("tea people"));
		new TwitterFactory().getInstance(tokens[0]).createUserList("new one", true, null);
		((BookmarkFragment) menuPage(menu)).getView().findViewById(R.id.menu_bookmark_new_list_btn).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(ListEditActivity.class.getName(), add.getComponent().getClassName());
		// A successful result from the editor reloads the lists, picking up the one just created:
		// five rows.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		await(() -> list.getCount() == 5);
	}

	@Test
	public void searchPageOpensItsResults() throws Exception {
		account(0, "mia");
		launch(null);
		NavigationMenuFragment menu = openMenu();
		click(R.id.navmenu_search_btn_block);
		// The search button puts the user-timeline page in the centre; searching from it pushes a
		// search page and closes the menu.
		View page = ((UserTimelineFragment) menuPage(menu)).getView();
		((EditText) page.findViewById(R.id.menu_user_timeline_query)).setText("milk");
		page.findViewById(R.id.menu_user_timeline_search_btn).performClick();
		idle();
		assertEquals(SearchContentsKey.keyFor("milk"), a.getSupportFragmentManager().getBackStackEntryAt(0).getName());
		assertFalse(a.isSlideOpen());
	}

	@Test
	public void settingsStartMuteAccountsAndABugReport() throws Exception {
		account(0, "mia");
		launch(null);
		openMenu();
		click(R.id.navmenu_setting_btn_block);
		click(R.id.menu_settings_mute);
		assertEquals(MuteSettingActivity.class.getName(), started());
		openMenu();
		click(R.id.menu_settings_accounts);
		assertEquals(AccountsActivity.class.getName(), started());
		click(R.id.menu_settings_bug_report);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The bug report opens a mail composer whose text carries the app version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VERSION: " + AppInfo.getVersion()));
	}

	@Test
	public void refreshAllShowsRefreshingUntilTheMultiRefreshEnds() throws Exception {
		account(0, "mia");
		account(1, "noa");
		launch(null);
		final TimelineFragment page = (TimelineFragment) menuPage(openMenu());
		click(R.id.menu_timeline_refresh_btn);
		// Refreshing all marks the page as refreshing until the multi-update service finishes.
		assertTrue(page.isRefreshing());

		Intent i;
		// Other services may have started first, so they are skipped until the multi-update one;
		// its six argument sets cover both accounts' pages.
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(MultiTimelineUpdateService.class.getName()));
		assertEquals(6, i.getParcelableArrayListExtra("JN_EX_BL_TIMELINE_ARGS").size());
		// Robolectric only records started services, so the service is built and started by hand
		// before waiting for the refresh to end.
		Robolectric.buildService(MultiTimelineUpdateService.class, i).create().get().onStartCommand(i, 0, 1);
		await(() -> !page.isRefreshing());
	}
}
