/*
 * Drives the slide-out navigation menu. It has a left column of fixed buttons (search, bookmarks,
 * settings) plus one button per account, a center area that hosts one child ContentsFragment at a
 * time, and a right strip. Clicking a button swaps the center fragment and records currentPage.
 * Many public methods forward host events to currentFragment, casting it to TimelineFragment or
 * BookmarkFragment according to currentPage. rebuildAccountButtons reloads accounts, bookmarks and
 * pins together and adds account buttons in accounts order, so list indexes match child indexes.
 * The host activity must implement NavigationMenuListener.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.core.Refreshable;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.fragment.BaseFragment;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.fragment.timeline.MentionTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.MessageTimelineKeys;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.list.ListItem;
import net.galnorio.janetter.android.core.model.db.PinItem;
import net.galnorio.janetter.android.core.model.db.BookmarkDb;
import net.galnorio.janetter.android.core.model.db.PinDb;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.view.NavigationMenuButton;

public class NavigationMenuFragment extends BaseFragment implements Refreshable, NavigationMenuButton.OnClickNavigationMenuButtonListener {

    private final static String TAG = NavigationMenuFragment.class.getSimpleName();

    /**
     * Callbacks that the menu's pages reach through getListener(); the hosting activity implements
     * them.
     */
    public interface NavigationMenuListener {
        void onSideLayerRequested();
        void onSideLayerClosed();
        void onPreferencesRequested();
        void onTimelineRequested();
        void onAccountsRequested();
        void onCloseRequested();
        void onRefreshAllBookmarks();
        void onFeedbackRequested();
        void onSendBugReport();
        void onInfoRequested();
        void onBookmarkAdded(TweetDbInfo tweetDbInfo);
        void onBookmarksAddRequested(List<TweetDbInfo> bookmarks);
        void onBookmarkRemoved(TweetDbInfo tweetDbInfo);
        void openContents(String key, long userId, Bundle args);
    }

    private View rootView;
    private ViewGroup centerArea;
    private NavigationMenuButton searchButton;
    private NavigationMenuButton settingButton;
    private LinearLayout accountSelectArea;
    private List<Account> accounts;
    /**
     * -1 means no account page has been opened. openUser sets it, and rebuildAccountButtons uses
     * it to re-highlight that account.
     */
    private long selectedUserId = -1L;
    /**
     * Kept even while no bookmarks page is shown, so the next TimelineFragment is created already
     * in the refreshing state.
     */
    private boolean refreshing = false;
    /**
     * Set as soon as a page is shown, before its transaction has run; every forwarding method
     * checks it for null.
     */
    private ContentsFragment currentFragment;
    // ページング用の定数
    private final static int PAGE_TOP = 0;
    private final static int PAGE_BOOKMARKS = 1;
    private final static int PAGE_USER = 2;
    private final static int PAGE_SETTINGS = 3;

    View leftArea;
    private NavigationMenuButton bookmarkButton;
    View rightArea;
    private int leftWidth = 0;
    private int rightWidth = 0;
    private int totalWidth = 0;
    /**
     * Starts on the bookmarks page, which matches what onActivityCreated shows first. The
     * forwarding methods use it to decide which cast of currentFragment is valid.
     */
    private int currentPage = PAGE_BOOKMARKS;
    private String currentContentsKey;
    /**
     * Per-user bookmarks and pins. Each load builds a complete new map and then replaces the
     * field.
     */
    private Map<Long, List<ListItem>> bookmarksByUser;
    private Map<Long, List<PinItem>> pinsByUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");

        prepareFragment();
        // The maps must exist before rebuildAccountButtons runs below, because loadBookmarks and
        // loadPins synchronize on the current map object and a null one would throw.
        bookmarksByUser = new HashMap<Long, List<ListItem>>();
        pinsByUser = new HashMap<Long, List<PinItem>>();

        rootView = inflater.inflate(R.layout.navmenu, null);
        leftArea = rootView.findViewById(R.id.navmenu_left);
        centerArea = rootView.findViewById(R.id.navmenu_center);
        rightArea = rootView.findViewById(R.id.navmenu_right);

        searchButton = rootView.findViewById(R.id.navmenu_search_btn_block);
        bookmarkButton = rootView.findViewById(R.id.navmenu_bookmark_btn_block);
        settingButton = rootView.findViewById(R.id.navmenu_setting_btn_block);

        accountSelectArea = rootView.findViewById(R.id.navmenu_account_select_area);

        setButtonIcon(searchButton, R.drawable.search_icon);
        setButtonIcon(bookmarkButton, R.drawable.add_bm_icon);
        setButtonIcon(settingButton, R.drawable.gear_icon);

        rootView.findViewById(R.id.navmenu_bird_btn).setOnClickListener(new BirdButtonClickListener(this));

        // Needs accountSelectArea to be looked up first; it also loads accounts, bookmarks and
        // pins.
        rebuildAccountButtons();
        updateBookmarkBadge();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is opened here, once the activity exists, rather than in onCreateView.
        showBookmarks();
        selectButton(bookmarkButton);
    }

    private void setButtonIcon(NavigationMenuButton button, int resId) {
        button.setIcon(resId);
        setButtonListener(button);
    }

    /**
     * Used for account buttons, which show the avatar bitmap with its base and cover layers,
     * unlike the icon-only fixed buttons.
     */
    private void setButtonBitmap(NavigationMenuButton button, Bitmap bitmap) {
        button.setIcon(bitmap);
        button.showIconBase();
        button.showIconCover();
        setButtonListener(button);
    }

    private void setButtonListener(NavigationMenuButton button) {
        button.setOnClickNavigationMenuButtonListener(this);
    }

    /**
     * Only one button is focused at a time: all are cleared before the chosen one is focused.
     */
    private void selectButton(NavigationMenuButton button) {
        resetButtons();
        button.setFocused();
    }

    private void resetButtons() {
        searchButton.clearFocused();
        settingButton.clearFocused();
        bookmarkButton.clearFocused();
        // Every child of accountSelectArea is cast to NavigationMenuButton, so only such buttons
        // may be added there.
        final int len = accountSelectArea.getChildCount();
        for (int i = 0; i < len; i++) {
            ((NavigationMenuButton) accountSelectArea.getChildAt(i)).clearFocused();
        }
    }

    private void showBookmarks() {
        currentPage = PAGE_BOOKMARKS;
        showContentsFragment(TimelineFragment.newInstance(refreshing));
    }

    private void openUser(long userId, String screenName) {
        currentPage = PAGE_USER;
        selectedUserId = userId;
        showContentsFragment(BookmarkFragment.newInstance(userId, screenName));
    }

    private void showSearch() {
        currentPage = PAGE_TOP;
        // Uses the first account. With no accounts, currentPage changes but the center page stays
        // as it was.
        final Account account = accounts.isEmpty() ? null : accounts.get(0);
        // -1 from ChangelogNotifier means no saved position, so the account's defaultPage is used.
        // For example, a saved 2 opens page 2, while a saved -1 with defaultPage 1 opens page 1.
        int position = ChangelogNotifier.getLastPosition(getContext());
        if (position == -1 && account != null) {
            position = account.defaultPage;
        }

        if (account != null) {
            showContentsFragment(UserTimelineFragment.newInstance(account.userId, position));
        }
    }

    private void showSettings() {
        currentPage = PAGE_SETTINGS;
        showContentsFragment(SettingsFragment.newInstance());
    }

    private void showContentsFragment(ContentsFragment contentsFragment) {
        currentFragment = contentsFragment;
        // replace swaps out whatever page was there. commit only schedules the change, so the
        // fragment is not attached yet when this returns.
        getChildFragmentManager().beginTransaction().replace(R.id.navmenu_center, contentsFragment).commit();
    }

    public void refreshPinList() {
        AppLog.debug(TAG, "refreshPinList");
        if (currentFragment == null) {
            return;
        }

        currentFragment.refreshPinList();
    }

    public void refreshBookmarkCheckbox(String screenName) {
        AppLog.debug(TAG, "refreshBookmarkCheckbox " + screenName);
        if (currentFragment == null) {
            return;
        }

        // Only the user page is a BookmarkFragment, so on other pages this call does nothing.
        if (currentPage == PAGE_USER) {
            ((BookmarkFragment) currentFragment).refreshBookmarkCheckbox(screenName);
        }
    }

    public void loadAccounts() {
        // Must run before loadBookmarks or loadPins, which both iterate accounts.
        accounts = AccountManager.getAccounts(getContext());
    }

    public void loadBookmarks() {
        // Every user's bookmarks are read before the field is touched, so the field holds either
        // the complete old map or the complete new one.
        final Map<Long, List<ListItem>> newMap = new HashMap<Long, List<ListItem>>();
        for (Account account : accounts) {
            final long userId = account.userId;
            newMap.put(userId, BookmarkDb.getByUser(getContext(), userId));
        }

        synchronized (bookmarksByUser) {
            bookmarksByUser = newMap;
        }
    }

    public void loadPins() {
        final Map<Long, List<PinItem>> newMap = new HashMap<Long, List<PinItem>>();
        for (Account account : accounts) {
            final long userId = account.userId;
            newMap.put(userId, PinDb.getByUser(getContext(), userId));
        }

        synchronized (pinsByUser) {
            pinsByUser = newMap;
        }
    }


    public void rebuildAccountButtons() {
        loadAccounts();
        loadBookmarks();
        loadPins();

        // Buttons are rebuilt from scratch, so their order always follows accounts.
        accountSelectArea.removeAllViews();
        boolean isUserSelected = false;
        for (Account account : accounts) {
            final NavigationMenuButton btn = new NavigationMenuButton(getContext());
            setButtonBitmap(btn, BitmapLoader.loadAccountBitmap(getContext(), account.userId));
            // The Account tag is how onClick tells account buttons apart and finds which user to
            // open.
            btn.setTag(account);
            setUnreadState(btn, account.userId);

            accountSelectArea.addView(btn);

            // Re-focuses the previously opened account if it is still in the list.
            if (account.userId == selectedUserId) {
                isUserSelected = true;
                selectButton(btn);
            }
        }

        // 現在開いているユーザがアカウント一覧から削除されていた場合、ブックマーク画面に戻す。
        if (currentPage == PAGE_USER && !isUserSelected) {
            showBookmarks();
            selectButton(bookmarkButton);
        }
    }

    /**
     * Returns the index into accounts, which equals the child index of that account's button, or
     * -1 when the user is absent.
     */
    private int findAccountPosition(long userId) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    public void onStartRefreshBookmarkTimelines() {
        AppLog.debug(TAG, "onStartRefreshBookmarkTimelines");
        // Recorded before the null check so that a page created later still starts in the
        // refreshing state.
        refreshing = true;

        if (currentFragment == null) {
            return;
        }

        if (currentPage == PAGE_BOOKMARKS) {
            ((TimelineFragment) currentFragment).setRefreshing(refreshing);
        }
    }

    public void onFinishRefreshBookmarkTimelines() {
        AppLog.debug(TAG, "onFinishRefreshBookmarkTimelines");
        refreshing = false;

        if (currentFragment == null) {
            return;
        }

        if (currentPage == PAGE_BOOKMARKS) {
            ((TimelineFragment) currentFragment).setRefreshing(refreshing);
        }
    }

    public void updateBookmarkState(String tweetId, boolean bookmarked) {
        if (currentFragment == null) {
            return;
        }

        if (currentPage == PAGE_BOOKMARKS) {
            ((TimelineFragment) currentFragment).updateBookmarkState(tweetId, bookmarked);
        }
    }

    public void onNewTweetReceived(long userId) {
        final int position = findAccountPosition(userId);

        // For example, the third account's id gives position 2, and that button's unread mark is
        // recomputed; an unknown id is only logged.
        if (position >= 0) {
            setUnreadState((NavigationMenuButton) accountSelectArea.getChildAt(position), userId);
            if (currentFragment != null) {
                currentFragment.onNewTweet();
            }
        } else {
            AppLog.error(TAG, "onNewTweetReceived: invalid userid. " + userId);
        }
    }

    public void onLayoutMeasured() {
        leftWidth = leftArea.getWidth();
        rightWidth = rightArea.getWidth();
        // Widths are read only after layout, since getWidth returns 0 before a view is measured.
        totalWidth = getTotalWidth();

        // The runnable is posted to the handler, so it runs after this method has returned and has
        // forwarded the event to the page.
        handler.post(new LayoutMeasuredRunnable(this));

        if (currentFragment == null) {
            return;
        }

        currentFragment.onLayoutMeasured();
    }

    public void onRefreshStarted() {
        if (currentFragment == null) {
            return;
        }

        currentFragment.onRefreshStarted();
    }

    public void onRefreshFinished() {
        handler.post(new RefreshFinishedRunnable(this));

        if (currentFragment == null) {
            return;
        }

        currentFragment.onRefreshFinished();
    }

    public void refreshAccountButtons() {
        final int btnCount = accountSelectArea.getChildCount();
        for (int i = 0; i < btnCount; i++) {
            // Assumes the buttons still match accounts one to one, as rebuildAccountButtons leaves
            // them; a mismatch would read the wrong user or go out of range.
            setUnreadState((NavigationMenuButton) accountSelectArea.getChildAt(i), accounts.get(i).userId);
        }
        updateBookmarkBadge();

        if (currentFragment == null) {
            return;
        }

        currentFragment.onAccountsChanged();
    }

    public void onPageChanged() {
        if (currentFragment == null) {
            return;
        }
        currentFragment.onPageChanged();
    }

    public int getTotalWidth() {
        // The right strip is not included; getMenuWidth uses this as the width the content moves
        // aside when the menu opens.
        return leftArea.getWidth() + centerArea.getWidth();
    }

    public int getCenterWidth() {
        return totalWidth;
    }

    /**
     * The count depends only on the timeline key; userId is not used.
     */
    private int countNewTweets(long userId, String tag) {
        return ModelRegistry.countUnread(tag);
    }

    private void setUnreadState(final NavigationMenuButton btn, long userId) {

        // Checks home, then mentions, then messages. The first with unread tweets marks the
        // button, and the later checks are skipped.
        if (countNewTweets(userId, HomeTimelineKeys.forUser(userId)) > 0) {
            btn.setUnread();
            return;
        }

        if(countNewTweets(userId, MentionTimelineKeys.forUser(userId)) > 0) {
            btn.setUnread();
            return;
        }

        if(countNewTweets(userId, MessageTimelineKeys.forUser(userId)) > 0) {
            btn.setUnread();
            return;
        }

        btn.clearUnread();
    }

    private void updateBookmarkBadge() {
        for (TweetDbInfo bi : TweetDbRegistry.getAll(getContext())) {
            // Any registered timeline with unread tweets marks the bookmark button; -1 is passed
            // because only the key matters.
            if (countNewTweets(-1, bi.contentsKey) > 0) {
                bookmarkButton.setUnread();
                return;
            }
        }
        bookmarkButton.clearUnread();
    }

    @Override
    public void onClick(NavigationMenuButton button) {
        // Account buttons are created in code without these ids, so they fall through to the tag
        // branch.
        if (button.getId() == R.id.navmenu_search_btn_block) {
            showSearch();
        } else if (button.getId() == R.id.navmenu_bookmark_btn_block) {
            showBookmarks();
        } else if (button.getId() == R.id.navmenu_setting_btn_block) {
            showSettings();
        } else {
            final Object tag = button.getTag();
            if (tag != null) {
                final Account account = (Account) tag;
                openUser(account.userId, account.screenName);
            }
        }
        // Every click, including on account buttons, moves the focus to the clicked button.
        selectButton(button);
    }

    /**
     * 表示中のコンテンツを選択として覚え、ブックマーク一覧に示す
     */
    public void selectContents(String contentsKey) {
        // The key is stored even when another page is showing, so getCurrentContentsKey stays
        // correct.
        currentContentsKey = contentsKey;
        if (currentFragment != null && currentPage == PAGE_BOOKMARKS) {
            ((TimelineFragment) currentFragment).selectContents(contentsKey);
        }
    }

    /**
     * 現在のコンテンツが変わった。refreshMenu ならアカウントボタンの未読も合わせる
     */
    public void setCurrentContents(String contentsKey, boolean refreshMenu) {
        selectContents(contentsKey);
        if (refreshMenu) {
            refreshAccountButtons();
        }
    }

    public String getCurrentContentsKey() {
        return currentContentsKey;
    }

    /**
     * 開き始める前。隠していたメニューを出す
     */
    public void prepareOpen() {
        showNavigationMenu();
    }

    /**
     * 開いた。幅を測り直す
     */
    public void onOpened() {
        onLayoutMeasured();
    }

    /**
     * コンテンツが画面の外まで退いた。右の帯を畳んで中央を広げる
     */
    public void onSideOpened() {
        hideView(rightArea);
    }

    /**
     * 右の帯に戻る前。入力中のキーボードを閉じる
     */
    public void prepareSideClose() {
        // Hides the keyboard using the menu root's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void onSideClosed() {
        // Undoes onSideOpened by showing the right strip again.
        showView(rightArea);
    }

    /**
     * 閉じた。開いているページに離れたことを伝える
     */
    public void onClosed() {
        if (currentFragment != null) {
            // Only the page currently shown is told; nothing happens if no page exists yet.
            currentFragment.onLeave();
        }
    }

    /**
     * @return メニューを開いたときにコンテンツが退く幅 (左のボタン列と中央のページ)
     */
    public int getMenuWidth() {
        return getTotalWidth();
    }

    final void measureWidths() {
        leftWidth = leftArea.getWidth();
        rightWidth = rightArea.getWidth();
        totalWidth = getTotalWidth();
    }

    /**
     * @return メニューのページが呼ぶ、メイン画面
     */
    public NavigationMenuListener getListener() {
        // Casts the host activity, so that activity must implement NavigationMenuListener or this
        // throws.
        return (NavigationMenuListener) getActivity();
    }

    public void showNavigationMenu() {
        showView(rootView);
    }

    public void hideNavigationMenu() {
        hideView(rootView);
    }


    @Override
    public void refresh() {
        // Refresh is delegated to the current page; nothing happens before one is shown.
        if (currentFragment != null) {
            currentFragment.refresh();
        }
    }
}
