/*
 * Lists every bookmarked timeline from TweetDbRegistry with its unread count, and opens the tapped
 * one through MainEventListener. The highlighted row follows selectedKey, which is first read from
 * a parent NavigationMenuFragment and later set by selectContents. The refreshing flag arrives in
 * the arguments and is applied to the refresh button and progress view once they exist; the button
 * asks the activity to refresh all bookmarks. New tweets, account changes and bookmark changes
 * simply rebuild the rows.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.galnorio.janetter.android.core.MainEventListener;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.util.ViewUtils;

/**
 * メニューのブックマークページ。ブックマークしたタイムラインを未読数つきで並べ、タップで開く。全体の更新もここから
 */
public class TimelineFragment extends ContentsFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String ARG_REFRESHING = "MENU_PARAM_B_REFRESHING";

    /**
     * Stored even before the view exists, so isRefreshing still answers then.
     */
    private boolean refreshing;
    private String selectedKey;
    private Button refreshButton;
    private View refreshingView;
    private TimelineAdapter adapter;

    public static TimelineFragment newInstance(boolean refreshing) {
        TimelineFragment f = new TimelineFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REFRESHING, refreshing);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareFragment();
        View v = inflater.inflate(R.layout.menu_timeline, container, false);
        refreshButton = v.findViewById(R.id.menu_timeline_refresh_btn);
        refreshButton.setOnClickListener(this);
        refreshingView = v.findViewById(R.id.menu_timeline_refreshing);

        adapter = new TimelineAdapter(getContext());
        ListView list = v.findViewById(R.id.menu_timeline_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Without a NavigationMenuFragment parent, no row is highlighted until selectContents is
        // called.
        if (getParentFragment() instanceof NavigationMenuFragment) {
            selectedKey = ((NavigationMenuFragment) getParentFragment()).getCurrentContentsKey();
        }
        // Applied only after the views have been found; setRefreshing skips the view updates while
        // refreshButton is null.
        setRefreshing(getArguments().getBoolean(ARG_REFRESHING, false));
        refresh();
        return v;
    }

    /**
     * 全体の更新中は更新ボタンを止め、更新中の表示を出す
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Before onCreateView has run, only the flag is updated.
        if (refreshButton == null) {
            return;
        }
        refreshButton.setEnabled(!refreshing);
        ViewUtils.setVisible(refreshingView, refreshing);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void selectContents(String contentsKey) {
        selectedKey = contentsKey;
        if (adapter != null) {
            // Only a redraw: the rows are not reloaded, but getView evaluates the highlight again.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Neither argument is used; the whole list is read again.
     */
    public void updateBookmarkState(String tweetId, boolean bookmarked) {
        refresh();
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // The rows are replaced by the registry's full contents on every call.
        adapter.addAll(TweetDbRegistry.getAll(getContext()));
    }

    @Override
    public void onNewTweet() {
        refresh();
    }

    @Override
    public void onAccountsChanged() {
        refresh();
    }

    @Override
    public void onClick(View v) {
        ((NavigationMenuFragment.NavigationMenuListener) getActivity()).onRefreshAllBookmarks();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The third argument is passed as null.
        TweetDbInfo info = adapter.getItem(position);
        ((MainEventListener) getActivity()).onContentsSelected(info.contentsKey, info.accountId, null);
    }

    class TimelineAdapter extends ArrayAdapter<TweetDbInfo> {

        TimelineAdapter(Context context) {
            super(context, R.layout.menu_timeline_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = (convertView != null) ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.menu_timeline_row, parent, false);
            TweetDbInfo info = getItem(position);
            // The unread count is read each time the row is drawn, so a redraw is enough to update
            // it; a count of zero shows an empty label.
            int unread = ModelRegistry.countUnread(info.contentsKey);
            ((TextView) v.findViewById(R.id.menu_timeline_row_title)).setText(info.title);
            ((TextView) v.findViewById(R.id.menu_timeline_row_unread)).setText(unread > 0 ? String.valueOf(unread) : "");
            v.setSelected(info.contentsKey.equals(selectedKey));
            // The selected row gets a fixed tint; every other row is set to transparent, which
            // also clears a tint left on a recycled view.
            v.setBackgroundColor(info.contentsKey.equals(selectedKey) ? 0x332a8fd8 : Color.TRANSPARENT);
            return v;
        }
    }
}
