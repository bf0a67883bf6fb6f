/*
 * Runs the main screen: a ViewPager of bookmarked timeline contents, a second layer of contents
 * fragments kept on the support back stack, and a navigation menu that the contents view slides
 * aside to reveal. onCreate builds the views, registers accounts and broadcast receivers,
 * schedules cache cleaning and refresh, then passes the launch intent to onNewIntent, which
 * handles welcome, account-change, notification and search intents. Most methods share
 * currentContentsKey, currentPosition, layerMode and currentState, and keep the pager, location
 * bar and menu selection in step with them. Slides run on a Timer thread in SlideTask, which posts
 * each margin change back to handler.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.MainEventListener;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.ReviewPrompt;
import net.galnorio.janetter.android.core.adapter.ContentsPagerAdapter;
import net.galnorio.janetter.android.core.data.db.DbManager;
import net.galnorio.janetter.android.core.data.pref.AccountBackup;
import net.galnorio.janetter.android.core.data.pref.AppPreferences;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.fragment.contents.SearchContentsKey;
import net.galnorio.janetter.android.core.fragment.contents.TweetContentsKey;
import net.galnorio.janetter.android.core.fragment.contents.UserContentsKey;
import net.galnorio.janetter.android.core.fragment.dialog.ListDialog;
import net.galnorio.janetter.android.core.fragment.dialog.UserDialog;
import net.galnorio.janetter.android.core.fragment.menu.NavigationMenuFragment;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.receiver.MultiTimelineReceiver;
import net.galnorio.janetter.android.core.receiver.TimelineReceiver;
import net.galnorio.janetter.android.core.service.BaseUpdateService;
import net.galnorio.janetter.android.core.service.CacheCleanService;
import net.galnorio.janetter.android.core.service.ScheduledTimelineRefreshService;
import net.galnorio.janetter.android.core.service.TweetCacheCleanService;
import net.galnorio.janetter.android.core.component.AppComponent;
import net.galnorio.janetter.android.core.style.theme.ThemeResources;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.AppCleaner;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.TaskRunner;
import net.galnorio.janetter.android.core.util.ViewUtils;
import net.galnorio.janetter.android.core.view.AdmobView;
import net.galnorio.janetter.android.core.view.LocationBarView;

public class MainActivity extends BaseActivity implements MainEventListener, NavigationMenuFragment.NavigationMenuListener, ContentsFragment.ContentsHost {

	/**
	 * Tag passed to every AppLog call in this class.
	 */
	static final String logTag = MainActivity.class.getSimpleName();
	/**
	 * Reference distance in pixels for SlideTask.computeStepSize: a move of exactly 150 pixels
	 * gets a step of 10.
	 */
	private final int slideDistance = 150;
	private final int defaultWidth = 100;
	/**
	 * The view that slides sideways; it stays null until initializeViews runs, and onBackPressed
	 * then falls back to the platform behaviour.
	 */
	private RelativeLayout contentsLayout = null;
	private BackupManager backupManager;
	View cover = null;
	private ImageButton postButton;

	/**
	 * Shows the bookmark pages; setupPager binds it to whichever pagerAdapter is current.
	 */
	private ViewPager pager;
    /**
     * Replaced as a whole by recreatePager, so every replacement must be followed by setupPager or
     * the pager keeps showing the old adapter.
     */
    ContentsPagerAdapter pagerAdapter;

    /**
     * Index of the selected pager page, written only through setPagerPosition; it is clamped to
     * the page count only in recreatePager.
     */
    int currentPosition = 0;
	/**
	 * Key of the contents on screen, whether a pager page or a stack entry; it doubles as fragment
	 * tag and back stack name, is saved in onPause and restored by initializeViews.
	 */
	String currentContentsKey;
	LocationBarView locationBar;

	private View menuButton;
	private ImageButton addBookmarkButton;

	/**
	 * Run at every onStart while it is non-null; it is not cleared after running.
	 */
	private Runnable pendingStartAction = null;

	/**
	 * LAYER_MODE_PAGER shows the pager and location bar, LAYER_MODE_STACK shows the stack
	 * container; only setLayerPager and setLayerStack change it.
	 */
	int layerMode = LAYER_MODE_PAGER;
	final static int LAYER_MODE_PAGER = 0;
	private final static int LAYER_MODE_STACK = 1;

	/**
	 * Both receivers are registered in initializeViews and unregistered in onDestroy.
	 */
	private BroadcastReceiver timelineReceiver;
	private BroadcastReceiver multiTimelineReceiver;

	/**
	 * Timer of the running slide; slideLayerTo cancels it before starting a new one, so only one
	 * slide animates at a time.
	 */
	private Timer slideTimer = null;
	/**
	 * Extras of a notification tap, stored by onNewIntent and used once by onResume, which then
	 * nulls it.
	 */
	private Bundle pendingNotifyExtras = null;
	private NotificationManager notificationManager;
	AdmobView adView;

	/**
	 * Panel states: closed puts the contents at offset 0, menu at getSlideOffset, side at the full
	 * display width.
	 */
	private int stateClosed = 0;
	private int stateMenu = 1;
	private int stateSide = 2;
	/**
	 * Changed only by openLayer, openSideLayer, closeSideLayer and closeLayer.
	 */
	private int currentState = stateClosed;


	private ImageButton utilButton;

	/**
	 * Set when a contents opens with JN_EX_B_NOT_REFRESH_STACK_ON_OPEN; here it is cleared only by
	 * clearSkipRefreshOnOpen.
	 */
	private boolean skipRefreshOnOpen = false;

	private void setSkipRefreshOnOpen() {
		this.skipRefreshOnOpen = true;
	}

	public void clearSkipRefreshOnOpen() {
		this.skipRefreshOnOpen = false;
	}

	public boolean isSkipRefreshOnOpen() {
		return this.skipRefreshOnOpen;
	}

	/**
	 * Set by scheduleDelayedTask and read through isDelayedTaskPending.
	 */
	boolean delayedTaskPending = false;

	/**
	 * Debounces the delayed task: removing the queued run before posting means several calls
	 * within 800 ms end in one run, 800 ms after the last call.
	 */
	final void scheduleDelayedTask() {
		delayedTaskPending = true;
		handler.removeCallbacks(delayedTask);
		handler.postDelayed(delayedTask, 800);
	}

	/**
	 * One shared instance is needed so that removeCallbacks in scheduleDelayedTask can find the
	 * run already queued.
	 */
	private Runnable delayedTask = new DelayedTaskRunnable(this);

	public boolean isDelayedTaskPending() {
		return delayedTaskPending;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate: start.");
		super.onCreate(savedInstanceState);

		backupManager = new BackupManager(this);

        // With no accounts onNewIntent below starts the welcome screen, but this activity still
        // builds its views and stays behind it.
        if (!this.isAccountListEmpty()) {
            // Shown before the layout is set; the dialog is a separate window, so building the
            // views afterwards does not affect it.
            this.showReviewDialog();
        }

		handler = new android.os.Handler();

		setContentView(R.layout.main_view);

		// initializeViews registers receivers and builds the pager; registerAccounts then starts
		// one background registration per account.
		initializeViews();
		registerAccounts();
		checkPeriodicUpdate();
		applyPreferences();

		// Cleaning is scheduled at each creation of the activity; the alarm replaces the previous
		// one rather than adding to it.
		scheduleCacheCleanAlarm();
		startTweetCacheCleanService();

		if (AppConfig.isAutoRefreshEnabled()) {
			// Scheduled only when auto refresh is on, using the configured interval.
			ScheduledTimelineRefreshService.scheduleRefreshNow(AppConfig.getRefreshInterval());
		}

		backupAccountsToPreference();

		// The launch intent goes through the same routing as later intents, so a notification tap
		// or search link that starts the activity is handled too.
		onNewIntent(getIntent());
	}

    /**
     * A null account list is treated the same as an empty one.
     */
    private boolean isAccountListEmpty() {
        List<Account> accons = AccountManager.getAccounts(getApplicationContext());
        return accons == null || accons.size() == 0;
    }

    @Override
	protected void onNewIntent(Intent intent) {
        AppLog.debug(logTag, "onNewIntent start.");
		super.onNewIntent(intent);

        if (this.isAccountListEmpty()) {
            this.startWelcomeActivity();
        }

		String actionString = intent.getAction();
		if (actionString == null || actionString.equals("")) {
			return;
		}

		Bundle extras = intent.getExtras();

		AppLog.verbose(logTag, "onNewIntent intent=" + actionString);

		if (actionString.equals("JN_ACTION_WELCOME")) {
			// Rebuilds the pager so the bookmarks of the newly registered account appear, then
			// selects the first page.
			recreatePager();

			// The extra defaults to -1; the lookup and log still run, but the refresh, review
			// reset and backup below are skipped for a negative id.
			long registeredUserId = intent.getLongExtra("JN_EX_L_REGISTERED_USER_ID", -1);

			this.selectBookmarkContents(0, true);

			List<TweetDbInfo> tis = TweetDbRegistry.getByUserId(getApplicationContext(), registeredUserId);
            AppLog.debug(logTag, "onNewIntent Welcome: " + registeredUserId + " " + tis.size());

            if (registeredUserId >= 0) {
                this.refreshTimelines(tis);


				ReviewPrompt.reset(this.getApplicationContext());

                this.backupAccountsToPreference();
            }

		} else if (actionString.equals("JN_ACTION_ACCOUNT")) {

			// The extra keys are matched against the sender's strings literally, letter for
			// letter.
			long[] addLongArray = extras.getLongArray("JN_EX_LA_REGISTERED_USER_ID");
			long[] deleteLongArray = extras.getLongArray("JN_EX_LA_DELETEED_USER_ID");

			boolean has_add = false;
			boolean has_delete = false;
			boolean has_sort = false;

			if (addLongArray != null && addLongArray.length > 0) {
                has_add = true;
            }

			if (deleteLongArray != null && deleteLongArray.length > 0) {
                has_delete = true;
            }

			has_sort = extras.getBoolean("JN_EX_B_SORT_CHANGED", false);

			AppLog.debug(logTag,
			    "onNewIntent ACCOUNT " + Arrays.toString(addLongArray) + " " + Arrays.toString(deleteLongArray) +
					" " + has_sort);

			// The pager is rebuilt only when accounts were added, deleted or reordered; added
			// accounts get their timelines refreshed and deleted ones are removed by a background
			// task.
			if (has_add || has_delete || has_sort) {
				recreatePager();

				if (has_add) {
					for (long e : addLongArray) {
						this.refreshTimelines(
						    TweetDbRegistry.getByUserId(getApplicationContext(), e)
						);
					}
				}

				if (has_delete) {
					this.deleteAccounts(deleteLongArray);
				}

                this.backupAccountsToPreference();
			}

		} else if (actionString.equals("JN_ACTION_FROM_NOTIFY")) {
			// Nothing opens here; onResume runs next and opens the contents named in these extras
			// once the activity is in front.
			pendingNotifyExtras = extras;

		} else if (actionString.equals(Intent.ACTION_VIEW)) {
			// Only VIEW links whose path is exactly "/search" are handled: the q parameter opens a
			// search with the default account, and -1 (no default account) drops the link.
			Uri data = intent.getData();
			if (data != null) {
				String path = data.getPath();
				if (!AppUtils.isEmpty(path) && path.equals("/search")) {
					long userId = AccountManager.getDefaultUserId(getApplicationContext());
					if (userId != -1) {
						this.openSearchContents(data.getQueryParameter("q"), userId);
					}
				}
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		AppLog.debug(logTag, "onRestart");

		AppConfig.reload(getApplicationContext());
		AppComponent component = this.getUiConfig().getComponent();
		component.reload();

        if (component.isChanged()) {
            ContentsFragment f = this.findContentsFragment(currentContentsKey);
            AppLog.info(logTag, "onRestart: next contents:" + currentContentsKey + " " + f);
            if (f != null) {
                f.applyTheme();
            }

            this.updateHeaderBackgrounds();
        }
	}

	@Override
	public void onStart() {
		super.onStart();

		AppLog.debug(logTag, "onStart");

		if (pendingStartAction != null) {
			pendingStartAction.run();
		}
	}

	@Override
	public void onResume() {
		AppLog.debug(logTag, "onResume");
		// Preferences are reapplied on every resume, so changes made in other screens take effect
		// on return.
		super.onResume();

		this.resumeAdView();

		this.applyPreferences();

		if (pendingNotifyExtras != null) {
			// Panels are closed first so the opened contents is visible; the bundle flag makes
			// openContentsFragment set skipRefreshOnOpen.
			long authUserId = pendingNotifyExtras.getLong("JN_EX_L_AUTH_USER_ID");
			String contentsKey = pendingNotifyExtras.getString("JN_EX_S_CONTENTS_KEY");

			pendingNotifyExtras = null;
			this.closeSideLayer();
			this.closeLayer();

			Bundle bundle = new Bundle();
			bundle.putBoolean("JN_EX_B_NOT_REFRESH_STACK_ON_OPEN", true);
			this.openContents(contentsKey, authUserId, bundle);

		} else if (currentContentsKey != null && !currentContentsKey.equals("")) {
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(AppCleaner.getNotificationId(currentContentsKey));
		}
	}

	@Override
	protected void onPause() {
		AppLog.debug(logTag, "onPause");
		super.onPause();

		// Read back by initializeViews as the starting contents the next time the activity is
		// created.
		AppPreferences.saveLastContentsKey(getApplicationContext(), currentContentsKey);
	}

	@Override
	protected void onStop() {
		AppLog.debug(logTag, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
        // Cancels the refresh-all notification so it does not outlive the activity, and
        // unregisters the receivers registered in initializeViews.
        AppLog.debug(logTag, "onDestroy start.");
		super.onDestroy();
		if (adView != null) {
			adView.destroyAd();
		}
		if (notificationManager != null) {
			notificationManager.cancel(AppCleaner.REFRESH_ALL_ID);
		}
		unregisterReceiver(timelineReceiver);
		unregisterReceiver(multiTimelineReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        AppLog.debug(logTag, "onConfigurationChanged start.");
		super.onConfigurationChanged(newConfig);


		this.updateDisplayMetrics();

        if (this.isSideOpen()) {
            this.closeSideLayer();
            this.closeLayer();

        } else if (this.isSlideOpen()) {
            this.closeLayer();
        }
	}

	@Override
	public void onBackPressed() {
		if (contentsLayout == null) {
			super.onBackPressed();

		} else if (this.isSideOpen()) {
			this.closeSideLayer();

		} else if (this.isSlideOpen()) {
			this.closeLayer();

		} else {
			this.goBack();
		}
	}

	/**
	 * With an empty stack it asks to quit; with one entry it clears the stack and returns to the
	 * pager; with more, the entry under the top becomes current before the platform pops the top.
	 * For a stack [A, B, C], index 1 gives B, and popping removes C.
	 */
	public void goBack() {
		int stackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (stackCount == 0) {
			this.onQuitRequested();
		} else {
			ContentsFragment f = this.findContentsFragment(currentContentsKey);
			if (f != null) {
				f.onLeave();
			}


			if (stackCount == 1) {
				this.resetToPagerLayer();
			} else {

				String contentsKey = this.getContentsKeyAt(stackCount - 2);

				this.setCurrentContentsKey(contentsKey);
				ContentsFragment nextContents = findContentsFragment(contentsKey);
				if (nextContents != null) {
					// markContentsRead only changes the location bar when the key is also a pager
					// page.
					markContentsRead(nextContents.getContentsKey());
				}


				super.onBackPressed();
			}
		}
	}

	/**
	 * Returns the key of the top back stack entry, or null when the stack is empty.
	 */
	private String getTopContentsKey() {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() <= 0) {
			return null;
		}
		return getContentsKeyAt(fm.getBackStackEntryCount() - 1);
	}

	/**
	 * Entry names equal contents keys because showFragment names each entry after its key.
	 */
	private String getContentsKeyAt(int index) {
		FragmentManager.BackStackEntry e = getSupportFragmentManager().getBackStackEntryAt(index);
		if (e == null) {
			return null;
		}
		return e.getName();
	}

	/**
	 * Checks whether the key already sits in the back stack below its top entry.
	 */
	private boolean hasContentsInStack(String targetKey) {
		FragmentManager fm = this.getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();

		// The top entry (index count - 1) is never checked. With a stack [A, B], a search for B
		// returns false, and openContentsFragment then builds a new fragment for B.
		for (int i = 0; i < count - 1; i++) {
			FragmentManager.BackStackEntry e = fm.getBackStackEntryAt(i);
			if (e != null && e.getName().equals(targetKey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Versions up to FROYO get the single legacy header drawable on both sides. It touches
	 * locationBar and the buttons, so it must run after bindButtons and after locationBar is
	 * found.
	 */
	private void updateHeaderBackgrounds() {

		if (JanetterApplication.sdkVersion <= Build.VERSION_CODES.FROYO) {

			findViewById(R.id.main_contents_header_left).setBackgroundResource(ThemeResources.ThemeDrawables.headerBackgroundLegacy);

			findViewById(R.id.main_contents_header_right).setBackgroundResource(ThemeResources.ThemeDrawables.headerBackgroundLegacy);

		} else {
			findViewById(R.id.main_contents_header_left).setBackgroundResource(ThemeResources.ThemeDrawables.headerLeftBackground);

			findViewById(R.id.main_contents_header_right).setBackgroundResource(ThemeResources.ThemeDrawables.headerRightBackground);
		}

		findViewById(R.id.main_contents).setBackgroundResource(ThemeResources.ThemeDrawables.contentsBackground);

		locationBar.setBackgroundResource(ThemeResources.ThemeDrawables.locationBarBackground);

		menuButton.setBackgroundResource(ThemeResources.ThemeDrawables.menuButtonBackground);

		addBookmarkButton.setImageResource(ThemeResources.ThemeDrawables.addBookmarkIcon);
		addBookmarkButton.setBackgroundResource(ThemeResources.ThemeDrawables.addBookmarkBackground);

		contextMenuButton.setBackgroundResource(ThemeResources.ThemeDrawables.contextMenuBackground);
		this.updateLayerIcon();
		postButton.setImageResource(ThemeResources.ThemeDrawables.postIcon);

		findViewById(R.id.main_contents_header_area).setBackgroundResource(ThemeResources.ThemeDrawables.headerBackgroundLegacy);

	}

	/**
	 * Order matters: the adapter must exist before setupPager, locationBar must be found before
	 * refreshLocationBar, and the layer is chosen last from the back stack the fragment manager
	 * may have restored.
	 */
	private void initializeViews() {
        AppLog.debug(logTag, "initialize");

		registerReceivers();

		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		contentsLayout = findViewById(R.id.main_contents);

		pagerAdapter = new ContentsPagerAdapter(this, getSupportFragmentManager());
		cover = initCover();

		bindButtons();

		initAdView();

		updateDisplayMetrics();

		setupPager();

		// A saved key that is not a pager page makes getPosition negative, so the pager falls back
		// to page 0 while currentContentsKey keeps the saved key.
		String initialContentsKey = AppPreferences.getLastContentsKey(getApplicationContext());

        // With no saved key, the first page's key is used when the pager has any pages.
        if ((initialContentsKey == null || initialContentsKey.equals(""))
			&& pagerAdapter.getCount() > 0) {
			initialContentsKey = pagerAdapter.getContentsKey(0);
		}

		setCurrentContentsKey(initialContentsKey);
		int initialPp = pagerAdapter.getPosition(initialContentsKey);

		if (initialPp < 0) {
			initialPp = 0;
		}
		setPagerPosition(initialPp);

		locationBar = findViewById(R.id.main_contents_pager_navigation);
		this.refreshLocationBar();

        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setLayerStack(this.getTopContentsKey());
        } else {
            setLayerPager();
        }

        this.updateHeaderBackgrounds();

        AppLog.debug(logTag, "initialize done.");
	}

	private void scheduleCacheCleanAlarm() {
		Context c = getApplicationContext();
		// Request code 1 with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, so
		// repeated scheduling replaces the alarm; the first run is due at once, then roughly
		// hourly, waking the device.
		PendingIntent sender = PendingIntent.getService(
		    c,
		    1,
		    new Intent(c, CacheCleanService.class),
			PendingIntent.FLAG_UPDATE_CURRENT
		);
		AlarmManager am = (AlarmManager)c.getSystemService(ALARM_SERVICE);
		am.setInexactRepeating(
		    AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
			AlarmManager.INTERVAL_HOUR, sender
		);
	}

	private void startTweetCacheCleanService() {
		startService(new Intent(getApplicationContext(), TweetCacheCleanService.class));
	}

	/**
	 * Each update action gets its own receiver, one for single-timeline updates and one for
	 * multi-timeline updates.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("JN_ACTION_RECEIVE_TIMELINE_UPDATE");
		timelineReceiver = new TimelineReceiver();
		registerReceiver(timelineReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE");
		multiTimelineReceiver = new MultiTimelineReceiver();
		registerReceiver(multiTimelineReceiver, filter2);
	}

	/**
	 * contextMenuButton is declared further down at its use, but it is assigned here with the
	 * others.
	 */
	private void bindButtons() {
		menuButton = createMenuButton();
		contextMenuButton = createContextMenuButton();
		utilButton = createUtilButton();
		postButton = createPostButton();
		addBookmarkButton = createAddBookmarkButton();
	}

	/**
	 * Sets each account as current and starts its registration task in turn; with no accounts it
	 * does nothing.
	 */
	private void registerAccounts() {
		List<Account> accons = AccountManager.getAccounts(this);
		if (accons == null || accons.size() == 0) {
            return;
        }

		for (Account acon : accons) {
			registerAccount(acon.userId);
		}
	}

	/**
	 * Runs the periodic check in the background for the default account, at most once per
	 * AppPreferences.isPeriodicCheckDue day interval.
	 */
	private void checkPeriodicUpdate() {
		Context c = getApplicationContext();

		if (AccountManager.getAccountCount(c) == 0) {
            return;
        }

		// The check runs only when at least one account exists.
		if (!AppPreferences.isPeriodicCheckDue(c, AlarmManager.INTERVAL_DAY)) {
            return;
        }

		Account ac = AccountManager.getDefaultAccount(c);

        TaskRunner.wrap(new PeriodicCheckTask(this, c, ac)).start();
	}

	/**
	 * The current account is set before the task starts, and the task result goes to
	 * RegisterAccountCallback.
	 */
	private void registerAccount(long userId) {
		AccountManager.setCurrentAccount(this, "twitter", userId);

		TaskRunner.create(
            new RegisterAccountTask(this, userId),
            null,
            new RegisterAccountCallback(this)
        ).execute();
	}

    /**
     * Setting the adapter again makes the pager rebuild its pages and reset its current item, so
     * callers restore the position afterwards.
     */
    final void setupPager() {
        pager = findViewById(R.id.main_contents_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * The bar shows only in pager mode; its marks are rebuilt with one mark per page and each is
     * given its current and unread state.
     */
    final void refreshLocationBar() {
        boolean visible = layerMode == LAYER_MODE_PAGER;
        ViewUtils.setVisible(locationBar, visible);
        locationBar.clearMarks();

        int poolSize = pagerAdapter.getCount();
        locationBar.addMarks(poolSize);

        for (int i = 0; i < poolSize; i++) {
            this.updateLocationState(i);
        }

        AppLog.verbose(logTag, "refreshLocationBar: done.");
    }

	/**
	 * Sets two independent marks: current or not by comparison with currentPosition, and unread or
	 * read from ModelRegistry's unread count for the page's key. A page without info keeps its
	 * previous read mark.
	 */
	private synchronized void updateLocationState(int position) {
		if (position == currentPosition) {
			locationBar.setStateCurrent(position);
		} else {
			locationBar.setStateNotCurrent(position);
		}

		TweetDbInfo tdi = pagerAdapter.getInfo(position);
		if (tdi == null) {
            return;
        }

		if (ModelRegistry.countUnread(tdi.contentsKey) > 0) {
			locationBar.setStateUnread(position);
		} else {
			locationBar.setStateRead(position);
		}
	}

	/**
	 * Empty keys are ignored; otherwise the key's pager position is updated.
	 */
	private void updateLocationStateByKey(String key) {
		if (key == null || key.equals("")) {
            return;
        }

		updateLocationState(pagerAdapter.getPosition(key));
	}

	private View initCover() {
		View v = findViewById(R.id.main_contents_cover);
		v.setOnClickListener(new CoverClickListener(this));
		return v;
	}


	/**
	 * Leaves 50 dp of contents showing beside the menu; on a 720-pixel display at density 2.0 this
	 * gives 720 - 100 = 620.
	 */
	public int getSlideOffset() {
		return this.getDisplayWidth() - (int)(50 * JanetterApplication.density);
	}

	/**
	 * Space left between the header's left and right views. It reads their layout widths directly,
	 * so they must be fixed pixel sizes; with 720, 96 and 96 the result is 528.
	 */
	public int getContentsHeaderTextWidth() {

		RelativeLayout.LayoutParams leftParams =
            (RelativeLayout.LayoutParams)findViewById(R.id.main_contents_header_left)
                .getLayoutParams();

		RelativeLayout.LayoutParams rightParams =
            (RelativeLayout.LayoutParams)findViewById(R.id.main_contents_header_right)
                .getLayoutParams();
		int left = leftParams.width;
		int right = rightParams.width;

		int allowWidth = this.getDisplayWidth() - left - right;

		AppLog.info(logTag, "getContentsHeaderTextWidth done. " + String.valueOf(allowWidth));


		return allowWidth;
	}

	/**
	 * Pushes the current display metrics into the UI config; it runs at creation and after each
	 * configuration change.
	 */
	private void updateDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getUiConfig().setDisplayMetrics(dm);

	}

	/**
	 * Width in pixels of the display in its current orientation.
	 */
	private int getDisplayWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	private void onQuitRequested() {
		Context c = getApplicationContext();
		boolean showCheck = AppConfig.isQuitCheckEnabled();

        if (!showCheck) {
            this.quitApp();

        } else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.quit_check);

            View v = LayoutInflater.from(this).inflate(R.layout.quit_check_parts, null);
            builder.setView(v);
            CheckBox chkDontAsk = v.findViewById(R.id.check_dont_ask);
            chkDontAsk.setChecked(!showCheck);
            chkDontAsk.setOnCheckedChangeListener(new QuitCheckChangeListener(this, c));

            builder.setPositiveButton(R.string.yes, new QuitConfirmListener(this));

			builder.setNegativeButton(R.string.no, null);

			builder.show();
		}
	}

    /**
     * Cancels scheduled refresh only when the setting asks for it, closes all databases, then
     * finishes the activity.
     */
    final void quitApp() {
        if (AppConfig.isStopRefreshOnQuit()) {
            ScheduledTimelineRefreshService.cancelScheduledRefresh();
        }
        DbManager.closeAll();
        this.finish();
    }

	private void showReviewDialog() {

		Context c = getApplicationContext();
		// Shown only when ReviewPrompt decides; each of the three buttons gets its own listener
		// with the application context.
		if (ReviewPrompt.shouldShow(c)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.please_review));

			builder.setPositiveButton(R.string.yes, new ReviewYesListener(this, c));

            builder.setNeutralButton(R.string.later, new ReviewLaterListener(this, c));

            builder.setNegativeButton(R.string.no, new ReviewNoListener(this, c));

			builder.show();

		}
	}

	/**
	 * Negative positions are clamped to 0; there is no upper clamp, so callers must pass a valid
	 * page.
	 */
	private void setPagerPosition(int position) {
        int setPosition = position;
        if (position < 0) {
            setPosition = 0;
        }

        pager.setCurrentItem(setPosition);
        setCurrentPosition(setPosition);
	}

	private void setCurrentPosition(int position) {
		currentPosition = position;
	}

	/**
	 * Dismisses the notification tied to the new key as well, since that contents is now on
	 * screen.
	 */
	public synchronized void setCurrentContentsKey(String contentsKey) {
		currentContentsKey = contentsKey;
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(AppCleaner.getNotificationId(contentsKey));

	}

	/**
	 * Looks up the page's key and makes it current, then moves the menu highlight; refreshMenu is
	 * passed through to the menu.
	 */
	private void selectBookmarkContents(int position, boolean refreshMenu) {
		String nextContentsKey = pagerAdapter.getContentsKey(position);

        if (nextContentsKey == null || nextContentsKey == "null") {
            return;
        }

		AppLog.verbose(logTag, "setCurrentBookmarkContentsKey: " + position + " " + nextContentsKey);
		setCurrentContentsKey(nextContentsKey);

		NavigationMenuFragment menu = this.getNavigationMenuFragment();
		if (menu != null) {
			menu.setCurrentContents(currentContentsKey, refreshMenu);
		}
	}

	public String getCurrentContentsKey() {
		return currentContentsKey;
	}

	/**
	 * Finds the fragment whose tag equals currentContentsKey; it returns null when no fragment
	 * carries that tag.
	 */
	public ContentsFragment getCurrentFragment() {
		return (ContentsFragment)getSupportFragmentManager().findFragmentByTag(currentContentsKey);
	}


    /**
     * Always clears the stack first. A bookmarked key switches the pager to its page and shows the
     * pager layer; any other key is pushed as a stack fragment.
     */
    public void openContents(String targetContentsKey, long authUserId, Bundle args) {
        this.removeAllStackContents();

        if (pagerAdapter.contains(targetContentsKey)) {
            int position = pagerAdapter.getPosition(targetContentsKey);

            this.selectBookmarkContents(position, true);
            setPagerPosition(position);
            refreshLocationBar();
            setLayerPager();
        } else {
            openContentsFragment(targetContentsKey, authUserId, args);
        }
	}

	/**
	 * Unlike openContents, it keeps the existing stack and pushes on top of it.
	 */
	public void openContentsWithStack(String targetContentsKey, long authUserId) {
		openContentsFragment(targetContentsKey, authUserId, null);
	}

	public void openContentsFragment(
	    String targetContentsKey, long authUserId, Bundle args) {
		// An existing fragment is reused only when its key sits in the stack below the top;
		// otherwise a new instance is built from the key, user and args.
		ContentsFragment f = this.findContentsFragment(targetContentsKey);

		if (f == null || !hasContentsInStack(targetContentsKey)) {
			f = ContentsFragment.newInstance(targetContentsKey, authUserId, args);
		}

		if (args != null && args.getBoolean(
                    "JN_EX_B_NOT_REFRESH_STACK_ON_OPEN", false)
        ) {
            this.setSkipRefreshOnOpen();
        }

		showFragment(f, targetContentsKey);
	}

	/**
	 * The key serves as both fragment tag and back stack name, which getCurrentFragment and
	 * getContentsKeyAt rely on; a null fragment is ignored.
	 */
	public void showFragment(ContentsFragment f, String targetContentsKey) {
		if (f != null) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.main_contents_stack, f, targetContentsKey);

			ft.addToBackStack(targetContentsKey);

			ft.commit();

			setCurrentContentsKey(targetContentsKey);
			setLayerStack(targetContentsKey);
		}
	}

	public void openSearchContents(String query, long userId) {
		// The search contents key is built from the query text.
		openContentsWithStack(SearchContentsKey.keyFor(query), userId);
	}

	public void openTweetDetail(long tweetId, String previousContentsKey, long authUserId,
	                            String originalContentsKey) {
		// The detail contents receives the previous key and the original contents key as
		// arguments.
		Bundle opts = new Bundle();
		opts.putString("parent_contents_key", previousContentsKey);
		opts.putString("target_tweet", originalContentsKey);
		this.openContentsFragment(TweetContentsKey.keyFor(tweetId), authUserId, opts);
	}

	/**
	 * Popping entry 0 inclusively removes the whole stack; on an empty stack getBackStackEntryAt
	 * throws, which is caught and logged, so that case does nothing.
	 */
	private void removeAllStackContents() {
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			FragmentManager.BackStackEntry e = null;
			try {
				e = fm.getBackStackEntryAt(0);
			} catch (Exception ex) {
				AppLog.warn(logTag, "removeAllStackContentsFragment " + ex.toString());
			}
			if (e != null) {
				fm.popBackStack(e.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	public void showUserDialog(long authUserId, String userName) {
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		// Any earlier "dialog" fragment is removed first so only one shows, and the transaction
		// goes on the back stack so Back closes the dialog.
		Fragment f = getSupportFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			transaction.remove(f);
		}
		transaction.addToBackStack(null);

		UserDialog d = UserDialog.newInstance(authUserId);
		d.show(transaction, "dialog");

		// The listener is attached after show, with the user id and name it needs for its
		// callbacks.
		d.setListener(new UserDialogCallback(this, authUserId, userName));

	}

	public void showListDialog(long authUserId, String userName) {

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		// Same single-dialog pattern as showUserDialog, using the list dialog.
		Fragment f = getSupportFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			transaction.remove(f);
		}
		transaction.addToBackStack(null);

		ListDialog d = ListDialog.newInstance(authUserId);
		d.show(transaction, "dialog");
		d.setListener(new ListDialogCallback(this, authUserId, userName));
	}

	/**
	 * Skips this class's panel and stack handling and goes straight to the platform back
	 * behaviour.
	 */
	public void superBackPressed() {
		super.onBackPressed();
	}

	public void openUserContents(long authUserId, User user, String previousContents) {
		// The key combines the viewed user's id with the authenticating user; the title shows the
		// screen name or display name depending on the setting.
		String userContentsKey = UserContentsKey.keyFor(user.getId(), authUserId);
		Bundle args = new Bundle();
		args.putString(
		    "target_user_name",
            (AppConfig.isShowScreenName() ? user.getScreenName() : user.getName())
		);
		args.putString("parent_contents_key", previousContents);
		this.openContentsFragment(userContentsKey, authUserId, args);

	}

	/**
	 * Keys that are not pager pages give -1 and are ignored.
	 */
	public void markContentsRead(String targetContentsKey) {
		int targetPosition = pagerAdapter.getPosition(targetContentsKey);
		if (targetPosition > -1) {
			this.locationBar.setStateRead(targetPosition);
		}
	}

    /**
     * Builds a fresh adapter so the pager rereads the bookmarks, then clamps the old position to
     * the new last page: position 5 with 3 pages becomes 2. The final refreshLocationBar shows the
     * position chosen here.
     */
    private void recreatePager() {
        pagerAdapter = new ContentsPagerAdapter(this, getSupportFragmentManager());
        setupPager();
        this.refreshLocationBar();

        int setPosition = currentPosition;
        if (currentPosition >= pagerAdapter.getCount()) {
            setPosition = pagerAdapter.getCount() - 1;
        }
        this.setPagerPosition(setPosition);

        this.selectBookmarkContents(setPosition, true);

        this.refreshNavigationMenu();

        this.refreshLocationBar();
	}

	/**
	 * Clears the stack, inserts the bookmark and moves to its new page.
	 */
	public void addBookmarkContents(TweetDbInfo tdi) {

		this.removeAllStackContents();

		int position = this.insertBookmarkContents(tdi, true);
		AppLog.debug(logTag, "addBookmarkContents: " + tdi.contentsKey + " pos:" + String.valueOf(position));
	}

	private synchronized int insertBookmarkContents(TweetDbInfo tdi, boolean moveTo) {

		// The adapter returns the index of the inserted page.
		int position = pagerAdapter.add(tdi);

		setupPager();

		// setupPager reset the pager, so without moving to the new page the old currentPosition is
		// reapplied and reselected.
		if (moveTo) {
            this.selectBookmarkContents(position, true);
            this.setPagerPosition(position);
            this.setLayerPager();
        } else {
			this.setPagerPosition(currentPosition);

			this.selectBookmarkContents(currentPosition, true);
		}

		this.refreshLocationBar();
		this.updateNavigationMenuSelection();
		this.updateNavigationMenu();

		return position;
	}

	/**
	 * Removes the page at currentPosition and reopens its contents as a stack entry; the logged
	 * key is that removed contents, since reopening makes it current again.
	 */
	public void removeCurrentBookmark() {

		this.removeBookmarkAt(currentPosition, true);
		AppLog.debug(
		    logTag,
			String.format(
				"removeBookmarkFromPager: pos=%d key=%s",
				currentPosition,
				currentContentsKey
        )
        );
	}

	/**
	 * A negative position, such as a key not in the pager, does nothing.
	 */
	private synchronized void removeBookmarkAt(int position, boolean alignPosition) {

		if (position < 0) {
			return;
		}

        pagerAdapter.remove(position);
		// The fragment and key are captured before selectBookmarkContents below overwrites
		// currentContentsKey.
		ContentsFragment f = this.getCurrentFragment();
		String currentContentsKey = this.currentContentsKey;
		this.updateNavigationMenuSelection();

		setupPager();

		// If the current page was removed, the page before it is chosen; otherwise the old key's
		// new index. For pages [A, B, C] on B, removing B gives 0 (A).
		int newPosition = currentPosition == position ? position - 1 :
            pagerAdapter.getPosition(currentContentsKey);

		if (newPosition < 0) {
			newPosition = 0;
		}

        this.setPagerPosition(newPosition);
        this.selectBookmarkContents(newPosition, true);

        // The removed contents is reopened in the stack with its own arguments, marked as no
        // longer bookmarked and asked to refresh once.
        if (alignPosition) {
            long authUserId = f.getAuthUserId();
            Bundle nextArgs = f.getArguments();
            nextArgs.putBoolean(
                ContentsFragment.ARG_BOOKMARK, false
            );

            nextArgs.putBoolean(
                "CONTENTS_PARAM_B_ONCE_REFRESH", true
            );

            openContentsFragment(currentContentsKey, authUserId, nextArgs);
        }


		refreshLocationBar();

		this.updateNavigationMenu();
	}

	private void addBookmarkContentsAsync(List<TweetDbInfo> newBookmarkItems) {

		// A progress indicator is shown before the task starts; the task's result goes to
		// AddBookmarksCallback.
		showProgress(getString(R.string.waiting), false);

		TaskRunner.create(
            new AddBookmarksTask(this, newBookmarkItems),
            null,
            new AddBookmarksCallback(this)
        ).execute();

	}

	private void deleteAccounts(long ids[]) {
		// The deletion runs on its own background task.
		new DeleteAccountsTask(this, ids).start();
	}

	/**
	 * Clears the stack, reselects the current page's key without refreshing the menu, and shows
	 * the pager.
	 */
	final void resetToPagerLayer() {
		this.removeAllStackContents();
		this.selectBookmarkContents(currentPosition, false);
		this.setLayerPager();
	}

	/**
	 * Pager mode shows the location bar and pager, hides the stack container and hides the
	 * add-bookmark button.
	 */
	private void setLayerPager() {
		AppLog.verbose(logTag, "setLayerPager");
		layerMode = LAYER_MODE_PAGER;
		this.updateLayerIcon();
		showView(locationBar);
		setAddBookmarkVisible(false);
		ViewUtils.show(findViewById(R.id.main_contents_pager));
		ViewUtils.hide(findViewById(R.id.main_contents_stack));
	}

	/**
	 * The key is only logged; stack mode hides the location bar and pager and shows the stack
	 * container.
	 */
	private void setLayerStack(String contentsKey) {
		AppLog.verbose(logTag, "setLayerStack " + contentsKey);
		layerMode = LAYER_MODE_STACK;
		this.updateLayerIcon();
		hideView(locationBar);
		ViewUtils.show(findViewById(R.id.main_contents_stack));
		ViewUtils.hide(findViewById(R.id.main_contents_pager));
	}

	private void postRefreshMenu() {
		// Posted, so the menu refresh runs after the current call returns on the main thread.
		handler.post(new RefreshMenuRunnable(this));
	}

	final void postRefreshContents() {
		handler.post(new RefreshContentsRunnable(this));
	}

	private void initAdView() {
		// Ad-free builds create no ad view, and adView stays null.
		if (!AppInfo.isAdFree()) {
            adView = new AdmobView(this);
            ((ViewGroup) findViewById(R.id.main_contents_ad)).addView(adView);
            loadAdView();
        }
	}

	public AdmobView getAdView() {
		return adView;
	}

	public void resumeAdView() {
		if (!AppInfo.isAdFree() && adView != null) {
            adView.resume();
        }
	}

	public void loadAdView() {
		if (!AppInfo.isAdFree()) {
            // A zero delay still defers the load to a later pass of the main loop.
            handler.postDelayed(new LoadAdRunnable(this), 0);
        }
	}

	/**
	 * Assigned in bindButtons and used for showing, hiding and theming.
	 */
	private View contextMenuButton;

	private View createMenuButton() {
		View v = findViewById(R.id.main_contents_menu_btn);
		v.setOnClickListener(new MenuButtonClickListener(this));
		return v;
	}

	private View createContextMenuButton() {
		View v = findViewById(R.id.main_contents_contextmenu_btn);
        v.setOnClickListener(new ContextMenuButtonClickListener(this));
		return v;
	}

	private ImageButton createUtilButton() {
		ImageButton b = findViewById(R.id.main_contents_util_btn);
		b.setOnClickListener(new UtilButtonClickListener(this));

		return b;
	}

	private ImageButton createPostButton() {
		ImageButton b = findViewById(R.id.main_contents_post_btn);
		b.setOnClickListener(createPostClickListener());

		return b;
	}

	private View.OnClickListener createPostClickListener() {
		return new PostButtonClickListener(this);
	}

	private ImageButton createAddBookmarkButton() {
		ImageButton g = findViewById(R.id.main_contents_addbm_btn);
		g.setOnClickListener(new AddBookmarkButtonClickListener(this));
		return g;
	}

	private void setAddBookmarkVisible(boolean visible) {


		ViewUtils.setVisible(addBookmarkButton, visible);
	}

	/**
	 * Acts only when the key is the one on screen, so a contents that is not shown cannot toggle
	 * the button.
	 */
	public void updateAddBookmarkVisibility(String contentsKey, boolean visible) {
		if (currentContentsKey != null && currentContentsKey.equals(contentsKey)) {
			this.setAddBookmarkVisible(visible);
		}
	}

	public void showPostButton() {
		this.showView(postButton);
	}

	public void hidePostButton() {
		this.hideView(postButton);
	}

	public void showContextMenuButton() {
		this.showView(contextMenuButton);
	}

	public void hideContextMenuButton() {
		this.hideView(contextMenuButton);
	}

	/**
	 * Shows the menu and context menu buttons together; the post button is handled separately.
	 */
	public void showBottomButtons() {
		this.showView(menuButton);
		this.showView(contextMenuButton);
	}

	public void hideBottomButtons() {
		this.hideView(menuButton);
		this.hideView(contextMenuButton);
	}

	public void setPostButtonImage(int id) {
		postButton.setImageResource(id);
	}


	/**
	 * The util button's icon shows which layer is active.
	 */
	private void updateLayerIcon() {

		switch (layerMode) {
		case LAYER_MODE_PAGER:
			utilButton.setImageResource(ThemeResources.ThemeDrawables.utilIconMenu);
			break;
		case LAYER_MODE_STACK:
			utilButton.setImageResource(ThemeResources.ThemeDrawables.utilIconLayer);
			break;
		}
	}

	private void showView(View view) {
		ViewUtils.show(view);
	}

	private void hideView(View view) {
		ViewUtils.hide(view);
	}

	/**
	 * The navigation menu is the fragment placed in the navigation menu area.
	 */
	final NavigationMenuFragment getNavigationMenuFragment() {
		return (NavigationMenuFragment)getSupportFragmentManager().findFragmentById(
            R.id.navigation_menu_area
        );
	}

	/**
	 * True in both the menu and the side state.
	 */
	public synchronized boolean isSlideOpen() {
		return stateMenu == currentState || stateSide == currentState;
	}

	public synchronized boolean isSideOpen() {
		return stateSide == currentState;
	}

	public synchronized boolean isSlideClosed() {
		return !isSlideOpen();
	}

	/**
	 * Rebuilds the account buttons and refreshes them; updateNavigationMenu only refreshes the
	 * existing ones.
	 */
	public synchronized void refreshNavigationMenu() {
		NavigationMenuFragment menu = this.getNavigationMenuFragment();

		if (menu != null) {
			menu.rebuildAccountButtons();
			menu.refreshAccountButtons();
		}
	}

	public synchronized void updateNavigationMenu() {
		NavigationMenuFragment menu = this.getNavigationMenuFragment();

		if (menu != null) {
			menu.refreshAccountButtons();
		}
	}

	public synchronized void updateNavigationMenuSelection() {

		NavigationMenuFragment menu = this.getNavigationMenuFragment();

		if (menu != null) {
			menu.selectContents(currentContentsKey);
		}
	}

	/**
	 * From side it closes completely, from closed it opens the menu, and from menu it closes.
	 */
	public void toggleLayer() {
		if (this.isSideOpen()) {
			getNavigationMenuFragment().onSideClosed();
			closeLayer();

		} else if (this.isSlideClosed()) {
			openLayer();

		} else {
			closeLayer();
		}
	}

	/**
	 * The state is set as soon as the slide starts, so state checks made during the animation
	 * already see the menu as open.
	 */
	private synchronized void openLayer() {
        if (this.isSlideClosed()) {
            this.getNavigationMenuFragment().prepareOpen();
            this.postRefreshMenu();
            this.slideLayer(contentsLayout, true, null);

            this.currentState = this.stateMenu;
            getNavigationMenuFragment().onOpened();
        }
	}

	private synchronized void openSideLayer() {
		// Only reachable from the menu state; the contents slides to the full display width.
		if (this.isSlideOpen() && !this.isSideOpen()) {
			this.slideLayerTo(contentsLayout, this.getDisplayWidth(), null);
			this.currentState = this.stateSide;
			getNavigationMenuFragment().onSideOpened();
		}
	}

	private synchronized void closeSideLayer() {
		if (this.isSideOpen()) {
			getNavigationMenuFragment().prepareSideClose();
			// Slides back to the menu fragment's width, not to getSlideOffset, then returns to the
			// menu state.
			this.slideLayerTo(contentsLayout, getNavigationMenuFragment().getMenuWidth(), null);

			this.currentState = this.stateMenu;
			getNavigationMenuFragment().onSideClosed();
		}
	}

	private synchronized void closeLayer() {
        // Contents refresh is posted first; CloseLayerEndRunnable is handed to the slide as the
        // runnable to post when it ends.
        if (!this.isSlideClosed()) {
            this.postRefreshContents();
            this.slideLayer(contentsLayout, false, new CloseLayerEndRunnable(this));

            this.currentState = this.stateClosed;
            getNavigationMenuFragment().onClosed();
        }
	}

	private void startWelcomeActivity() {
		startActivity(new Intent(this, WelcomeActivity.class));
	}

	public void startAccountsActivity() {
		startActivity(new Intent(this, AccountsActivity.class));
	}

	public void startPreferenceActivity() {
		startActivity(new Intent(this, JnPreferenceActivity.class));
	}

	public void startMuteSettingActivity() {
		startActivity(new Intent(this, MuteSettingActivity.class));
	}

	@Override
	public void onTimelineUpdated(String key, Bundle extras) {
		super.onTimelineUpdated(key, extras);

		int count = BaseUpdateService.getUpdatedCount(extras);
		if (count > 0) {
			long authUserId = extras.getLong("JN_EX_L_AUTH_USER_ID");
			String contentsKey = extras.getString("JN_EX_S_CONTENTS_KEY");
			NavigationMenuFragment menu = this.getNavigationMenuFragment();
			if (menu != null) {
				menu.onNewTweetReceived(authUserId);
			}

			this.updateLocationStateByKey(contentsKey);
		}
	}

	@Override
	public void onMultiTimelineUpdated(Bundle extras) {


		if (notificationManager != null) {
			notificationManager.cancel(AppCleaner.REFRESH_ALL_ID);
		}

		NavigationMenuFragment menu = this.getNavigationMenuFragment();
		if (menu != null) {
			menu.onFinishRefreshBookmarkTimelines();
		}


	}


	private void showReloadingNotification() {

		CharSequence bodyAll = getString(R.string.reloading_all_bookmark);
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.refresh_all_bookmarks);

		// The notification id, AppCleaner.REFRESH_ALL_ID, matches the cancel calls in
		// onMultiTimelineUpdated and onDestroy.
		PendingIntent contentIntent = PendingIntent.getActivity(
            this,
			-1,
			new Intent(this, MainActivity.class),
			0
        );

        Notification notification = this.buildNotification(
            R.drawable.push_icon,
			bodyAll,
			contentTitle,
			contentText,
			contentIntent
        );

		notificationManager.notify(AppCleaner.REFRESH_ALL_ID, notification);

	}

	/**
	 * Auto-cancel removes the notification once tapped.
	 */
	private Notification buildNotification(int icon, CharSequence ticker, CharSequence title, CharSequence text,
	                                       PendingIntent contentIntent) {
		return new NotificationCompat.Builder(getApplicationContext())
            .setSmallIcon(icon)
            .setTicker(ticker)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
			.setContentIntent(contentIntent).build();
	}


	@Override
	public void onSideLayerRequested() {
		this.openSideLayer();
	}

	@Override
	public void onSideLayerClosed() {
		this.closeSideLayer();
	}

	@Override
    public void onContentsSelected(String key, long authUserId, Bundle args) {
        if (key != null && key != "" && this.isSlideOpen()) {
            if (!key.equals(currentContentsKey)) {
                this.openContents(key, authUserId, args);
            }

            this.toggleLayer();
        }
	}

	@Override
	public void onBookmarkAdded(TweetDbInfo tdi) {


		// Inserted without moving to it, so the user stays on the current page while its timeline
		// loads.
		this.insertBookmarkContents(tdi, false);
		this.showMessage(
        getString(R.string.done_add_bookmark)
        );

		List<TweetDbInfo> newBookmarkItems = new ArrayList<TweetDbInfo>();
		newBookmarkItems.add(tdi);

		this.loadTimelines(newBookmarkItems);

		AppLog.debug(logTag, "OnAddBookmark: " + tdi.contentsKey);
	}

	@Override
	public void onBookmarkRemoved(TweetDbInfo tdi) {
		// A key not in the pager gives a negative position, which removeBookmarkAt ignores;
		// alignPosition is false, so nothing is reopened.
		int position = pagerAdapter.getPosition(tdi.contentsKey);

		this.removeBookmarkAt(position, false);
		this.showMessage(
        getString(R.string.done_remove_bookmark)
        );
		AppLog.debug(
		    logTag,
			String.format(
                "OnRemoveBookmark: pos=%d key=%s",
                position,
                tdi.contentsKey
			)
		);
	}

	@Override
	public void onPreferencesRequested() {
		// Panels are closed before the other screen opens, so the contents is showing on return.
		this.closeSideLayer();
		this.closeLayer();

		this.startPreferenceActivity();
	}

	@Override
	public void onMuteRequested() {
		this.closeSideLayer();
		this.closeLayer();

		this.startMuteSettingActivity();
	}

	@Override
	public void onAccountsRequested() {
		this.closeSideLayer();
		this.closeLayer();

		this.startAccountsActivity();
	}

	@Override
	public void onBookmarksAddRequested(List<TweetDbInfo> bookmarkItems) {
		this.addBookmarkContentsAsync(bookmarkItems);
	}

	@Override
	public void onCloseRequested() {
		this.requestClose();
	}

	@Override
	public void onRefreshAllBookmarks() {


		// Starts the menu's refresh indicator and the reloading notification;
		// onMultiTimelineUpdated ends both when the refresh finishes.
		this.getNavigationMenuFragment().onStartRefreshBookmarkTimelines();
		this.showReloadingNotification();
		this.refreshTimelines(
            TweetDbRegistry.getAll(getApplicationContext())
        );

	}

	@Override
	public void onFeedbackRequested() {
		this.showFeedback();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSendBugReport() {

		String lf = "\n";
		String bodyText =
            "MODEL: " + Build.MODEL + lf +
                "OS: " + Build.VERSION.RELEASE + lf +
                "VERSION: " + AppInfo.getVersion() + lf +
                "BUILD: " + AppInfo.getBuild() + lf +
                lf +
                getString(R.string.please_describe_detail_bug) + lf + lf;

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support+android@app.example"));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_report_bug));
		sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

		this.startActivity(sendIntent);
	}


	/**
	 * Returns early for the two build variants checked first; otherwise it rewrites the account
	 * backup and asks the platform backup service to schedule a backup.
	 */
	private void backupAccountsToPreference() {

        AppLog.info(logTag, "backupAccountToPreference");

        if (JanetterApplication.isKindleFree() || JanetterApplication.isKindlePro()) {
            return;
        }
		List<Account> accounts = AccountManager.getAccounts(this.getApplicationContext());
		if (accounts == null || accounts.size() == 0) {
            AppLog.warn(logTag, "backupAccountToPreference: account is not exist.");
            return;
        }

		AccountBackup backup = new AccountBackup(this.getApplicationContext());
		backup.clear();

		// The backup is cleared and then filled in reversed order of the account list.
		Collections.reverse(accounts);

		for (Account ac : accounts) {
			backup.add(ac);
		}

		// Any exception from the backup request is dropped.
		try {
			backupManager.dataChanged();
            AppLog.info(logTag, "backupAccountToPreference: backup req done.");

		} catch (Exception e) {
		}

	}

	@Override
	public void onInfoRequested() {
		this.showInfo();
	}

	@Override
	public void onTimelineRequested() {
		// The menu's bird button: back to the contents.
		this.closeSideLayer();
		this.closeLayer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the accounts and settings items act; true is returned for every item.
		getMenuInflater().inflate(R.menu.hardmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.hardmenu_accounts) {
			this.startAccountsActivity();
		} else if (item.getItemId() == R.id.hardmenu_settings) {
			this.startPreferenceActivity();
		}
		return true;
	}

	/**
	 * Forward slides to the menu offset, backward to 0.
	 */
	private void slideLayer(ViewGroup contentsGroup, boolean forward, Runnable r) {
		this.slideLayerTo(contentsGroup, forward ? this.getSlideOffset() : 0, r);
	}

    /**
     * Runs every 10 ms on the Timer thread: it moves the offset one step toward the target and
     * posts the margin change to handler, because views may only change on the main thread. At the
     * target it clamps, cancels the timer and posts the end runnable.
     */
    class SlideTask extends TimerTask {

        private Runnable onSlideEnd = null;
        /**
         * Advanced on each tick from the Timer thread.
         */
        private int currentOffset;

        private final int targetOffset;

        private final int stepSize;

        private final boolean slideForward;

        final ViewGroup slideGroup;

        @Override
        public void run() {

            // Opening from 0 to 620 with step 41: ticks reach 41, 82 and so on up to 615 after 15
            // ticks, and the 16th would be 656, so it clamps to 620 and stops.
            int nextOffset = this.currentOffset;

            if (this.slideForward) {
                nextOffset += this.stepSize;

                if (nextOffset > this.targetOffset) {
                    nextOffset = this.targetOffset;
                    slideTimer.cancel();
                    this.notifySlideEnd();
                }
            } else {

                nextOffset -= this.stepSize;
                if (nextOffset < this.targetOffset) {
                    nextOffset = this.targetOffset;
                    slideTimer.cancel();
                    this.notifySlideEnd();
                }
            }

            // The right margin mirrors the left, so the contents shifts sideways with the same
            // width.
            this.moveSlide(nextOffset, -nextOffset);
            this.currentOffset = nextOffset;
        }

        // The step grows with the distance, so every slide takes about the same number of ticks.
        private int computeStepSize(int startOffset, int endOffset) {

            // For a 620-pixel move the ratio is 620 / 150 = 4.13, so step = 41; tiny moves floor
            // to 0 and are raised to 1.
            float moveWidthRatio = Math.abs(startOffset - endOffset) / (float)slideDistance;
            int step = (int)(10 * moveWidthRatio);
            if (step <= 0) {
                step = 1;
            }

            return step;
        }

        public void moveSlide(final int leftMargin, final int rightMargin) {

            // Applies the margins on the main thread through handler.
            handler.post(new SlideStepRunnable(this, leftMargin, rightMargin));
        }

        /**
         * Posts the end runnable to handler when one was given; a null one is skipped.
         */
        private void notifySlideEnd() {

            if (this.onSlideEnd != null) {
                handler.post(this.onSlideEnd);
            }
        }

        public SlideTask(
                ViewGroup targetGroup, int currentOffset, int targetOffset, boolean
                forward, Runnable nextOnSlideEnd
        ) {
            this.slideGroup = targetGroup;
            this.currentOffset = currentOffset;

            this.targetOffset = targetOffset;
            // The step is computed once from the full distance and stays fixed for the whole
            // slide.
            this.stepSize = this.computeStepSize(currentOffset, targetOffset);
            this.slideForward = forward;
            this.onSlideEnd = nextOnSlideEnd;
        }
    }

	/**
	 * The slide starts from the contents' current left margin, so a slide cut short by a new one
	 * carries on from where it stopped. A daemon timer ticks every 10 ms with no initial delay.
	 */
	private void slideLayerTo(ViewGroup contentsGroup, int targetOffset, Runnable nextOnSlideEnd) {
		if (contentsGroup != null) {

			int currentOffset = ((RelativeLayout.LayoutParams)contentsGroup.getLayoutParams())
            .leftMargin;

			// When the target equals the current offset, forward is false, the first tick
			// overshoots below the target, and the slide clamps and ends at once.
			boolean forward = targetOffset > currentOffset;


			AppLog.debug(
			    logTag,
				String.format("slideView %d %d", currentOffset, targetOffset)
        );

			if (slideTimer != null) {
                slideTimer.cancel();
            }

			slideTimer = new Timer(true);

            SlideTask task = new SlideTask(
                contentsGroup, currentOffset, targetOffset, forward,
                nextOnSlideEnd
            );

            slideTimer.schedule(
			    task,
				0,
				10
			);
		}
	}

	@Override
	public void onMenuRefreshRequested() {
		NavigationMenuFragment menu = getNavigationMenuFragment();
		if (menu != null) {
			menu.refresh();
		}
	}

}
