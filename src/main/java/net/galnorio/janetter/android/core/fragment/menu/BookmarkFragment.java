/*
 * Lists one account's default timelines and its lists, and lets the user toggle each one as a
 * bookmark by tapping, or add every unbookmarked row at once. onCreateView builds the rows from
 * local data, then starts a ListsLoadTask whose result arrives in onListsLoaded and triggers
 * refresh again. refresh rebuilds both bookmarkedKeys, taken from TweetDbRegistry, and the rows,
 * in which a list is keyed as the prefix followed by its id. Taps write list bookmarks through
 * storeList and report the change to the activity, which must implement
 * NavigationMenuFragment.NavigationMenuListener.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.activity.ListEditActivity;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.db.BookmarkDb;
import net.galnorio.janetter.android.core.model.list.ListItem;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * メニューのユーザーページ。1アカウントのタイムラインとリストを並べ、チェックでブックマークに加える・外す。
 * リストは新規作成ボタンで作り、長押しで編集する (ListEditActivity)
 */
public class BookmarkFragment extends ContentsFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ListsLoadTask.Receiver {

    private static final String ARG_SCREEN_NAME = "MENU_PARAM_S_SCREEN_NAME";
    /**
     * Prefix of a list row's contents key, which storeList and onItemLongClick use to tell list
     * rows from timelines; list 42, for example, gets the key "list.42".
     */
    private static final String LIST_KEY_PREFIX = "list.";

    private BookmarkAdapter adapter;
    /** API から読んだアカウントのリスト。読むまでは空 */
    private List<ListItem> loadedLists = new ArrayList<ListItem>();
    /**
     * Contents keys already bookmarked for this account, refilled by every refresh; the rows'
     * check marks and both tap handlers read it.
     */
    private final Set<String> bookmarkedKeys = new HashSet<String>();

    public static BookmarkFragment newInstance(long userId, String screenName) {
        BookmarkFragment f = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AUTH_USER_ID, userId);
        args.putString(ARG_SCREEN_NAME, screenName);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareFragment();
        View v = inflater.inflate(R.layout.menu_bookmark, container, false);
        ((TextView) v.findViewById(R.id.menu_bookmark_title)).setText("@" + getScreenName());
        v.findViewById(R.id.menu_bookmark_add_all_btn).setOnClickListener(this);
        v.findViewById(R.id.menu_bookmark_new_list_btn).setOnClickListener(this);

        adapter = new BookmarkAdapter(getContext());
        ListView list = v.findViewById(R.id.menu_bookmark_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // This first fill uses only lists stored in BookmarkDb; lists from the API are merged in
        // when the task below finishes.
        refresh();

        // Uses the application context rather than the fragment's context; the same load runs
        // again after a list edit returns RESULT_OK.
        new ListsLoadTask(this, getContext().getApplicationContext(), getAuthUserId()).execute();
        return v;
    }

    /** リストを作る (item が null) か編集する画面を開く */
    private void editList(ListItem item) {
        Intent i = new Intent(getContext(), ListEditActivity.class).putExtra("JN_EX_L_AUTH_USER_ID", getAuthUserId());
        if (item != null) {
            // Only an existing list is passed, as JSON; for a new list the extra is left out.
            i.putExtra("JN_EX_S_LIST_ITEM_JSON", JsonMapper.toJson(item));
        }
        // Request code 0 is not checked in onActivityResult, which looks only at RESULT_OK.
        startActivityForResult(i, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows matching a list read from the API open the editor; timelines and lists known
        // only from BookmarkDb fall through to false, so the long press is not consumed.
        for (ListItem list : loadedLists) {
            if ((LIST_KEY_PREFIX + list.id).equals(adapter.getItem(position).contentsKey)) {
                editList(list);
                return true;
            }
        }
        return false;
    }

    /** リストを保存したら読み直す */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            new ListsLoadTask(this, getContext().getApplicationContext(), getAuthUserId()).execute();
        }
    }

    public String getScreenName() {
        return getArguments().getString(ARG_SCREEN_NAME);
    }

    /**
     * アカウントのリストを読み終えた
     */
    @Override
    public void onListsLoaded(List<ListItem> lists) {
        // A failed load (null) keeps the previous lists, and isAdded skips a result that arrives
        // after the fragment has left its activity.
        if (lists != null && isAdded()) {
            loadedLists = lists;
            refresh();
        }
    }

    /**
     * The screen name is not used; every row is rebuilt.
     */
    public void refreshBookmarkCheckbox(String screenName) {
        refresh();
    }

    /**
     * タイムライン、ブックマーク済みのリスト、読んだリストの順に並べ、ブックマークの有無を読み直す
     */
    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        Context c = getContext();
        long userId = getAuthUserId();

        // Cleared first so keys removed from the registry no longer show as checked.
        bookmarkedKeys.clear();
        for (TweetDbInfo info : TweetDbRegistry.getByUserId(c, userId)) {
            bookmarkedKeys.add(info.contentsKey);
        }

        // The default timelines come first, and list rows are appended to this same list.
        List<TweetDbInfo> items = TweetDbRegistry.defaultsFor(c, userId);
        Set<Long> listIds = new HashSet<Long>();
        // Lists from BookmarkDb come before the API lists, and listIds keeps only the first entry
        // for each id, so a list found in both appears once, under the name stored in BookmarkDb.
        List<ListItem> lists = new ArrayList<ListItem>(BookmarkDb.getByUser(c, userId));
        lists.addAll(loadedLists);
        for (ListItem list : lists) {
            if (listIds.add(list.id)) {
                items.add(new TweetDbInfo(userId, LIST_KEY_PREFIX + list.id, list.name));
            }
        }
        // Clearing and adding make the ArrayAdapter notify its view, so the rows redraw with the
        // new check states.
        adapter.clear();
        adapter.addAll(items);
    }

    @Override
    public void onAccountsChanged() {
        refresh();
    }

    /**
     * 新規リスト、またはまだブックマークしていないものをまとめて加える
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_bookmark_new_list_btn) {
            editList(null);
            return;
        }
        // Add-all path: every row whose key is not yet bookmarked is stored (for lists) and
        // collected, and all of them are reported in a single call; nothing is sent when every row
        // is already checked.
        List<TweetDbInfo> adds = new ArrayList<TweetDbInfo>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TweetDbInfo info = adapter.getItem(i);
            if (!bookmarkedKeys.contains(info.contentsKey)) {
                storeList(info, true);
                adds.add(info);
            }
        }
        if (adds.size() > 0) {
            ((NavigationMenuFragment.NavigationMenuListener) getActivity()).onBookmarksAddRequested(adds);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TweetDbInfo info = adapter.getItem(position);
        NavigationMenuFragment.NavigationMenuListener listener = (NavigationMenuFragment.NavigationMenuListener) getActivity();
        // Toggle: an unchecked row is added and a checked one removed; the refresh at the end
        // rereads the registry so the check mark follows.
        boolean add = !bookmarkedKeys.contains(info.contentsKey);
        storeList(info, add);
        if (add) {
            listener.onBookmarkAdded(info);
        } else {
            listener.onBookmarkRemoved(info);
        }
        refresh();
    }

    /**
     * リストなら、そのアカウントのブックマークしたリストとして覚える・忘れる
     */
    private void storeList(TweetDbInfo info, boolean add) {
        // Timeline rows return here without writing anything; only the activity callbacks act on
        // them.
        if (!info.contentsKey.startsWith(LIST_KEY_PREFIX)) {
            return;
        }
        // For example, "list.42" gives 42; a key with the prefix but a non-numeric rest throws
        // NumberFormatException.
        long listId = Long.parseLong(info.contentsKey.substring(LIST_KEY_PREFIX.length()));
        if (add) {
            // The stored list gets its id and title from the row, no description, and true for the
            // last argument.
            BookmarkDb.add(getContext(), info.accountId, new ListItem(listId, info.title, null, true));
        } else {
            BookmarkDb.remove(getContext(), info.accountId, listId);
        }
    }

    class BookmarkAdapter extends ArrayAdapter<TweetDbInfo> {

        BookmarkAdapter(Context context) {
            super(context, R.layout.menu_bookmark_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout's root must be a CheckBox for this cast; a recycled view is reused as
            // it is.
            CheckBox v = (CheckBox) ((convertView != null) ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.menu_bookmark_row, parent, false));
            TweetDbInfo info = getItem(position);
            v.setText(info.title);
            // The check state comes from bookmarkedKeys, so it is current only as of the last
            // refresh.
            v.setChecked(bookmarkedKeys.contains(info.contentsKey));
            return v;
        }
    }
}
