/*
 * Shows stored tweets or, for a message key, stored direct messages, each in its own list view
 * with the other hidden. refresh fills the list from TimelineStore or MessageStore; requestUpdate
 * asks TimelineUpdateService for newer items, and the result comes back through onTimelineUpdated,
 * which reloads from the store. header doubles as the sign that the views exist: methods return
 * early while it is null.
 */
package net.galnorio.janetter.android.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.adapter.MessageListAdapter;
import net.galnorio.janetter.android.core.adapter.TweetListAdapter;
import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.fragment.contents.TweetContentsKey;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.twitter.MessageStore;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.service.TimelineUpdateService;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeColors;
import net.galnorio.janetter.android.core.util.TimelineKeys;
import net.galnorio.janetter.android.core.view.AdmobView;
import net.galnorio.janetter.android.core.view.ContentsHeaderView;
import net.galnorio.janetter.android.core.view.MessageListView;
import net.galnorio.janetter.android.core.view.PullableListView;
import net.galnorio.janetter.android.core.view.TweetRowView;

/**
 * タイムラインのページ。保存済みのツイート (メッセージのキーならメッセージ) を一覧にし、
 * 開いたときと引っ張ったときに TimelineUpdateService で新しい分を取得する。
 */
public class TimelineContentsFragment extends ContentsFragment
    implements TweetRowView.OnTweetClickListener, PullableListView.OnRefreshListener {

    /** 一覧に読む件数 */
    static final int LOAD_LIMIT = 200;

    private ContentsHeaderView header;
    private PullableListView tweetList;
    private MessageListView messageList;
    private TweetListAdapter tweetAdapter;
    private MessageListAdapter messageAdapter;
    /**
     * Set by the first onResume so the automatic fetch runs once per instance, not on every
     * resume.
     */
    private boolean opened = false;

    private boolean isMessage() {
        // Derived from the key in the arguments on every call, so it stays fixed for the page's
        // life.
        return TimelineKeys.isMessageTimeline(getContentsKey());
    }

    private ListView getListView() {
        return isMessage() ? messageList : tweetList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the handler before any view work; an existing one is kept across later view
        // recreations.
        prepareFragment();
        View root = inflater.inflate(R.layout.pages_contents, container, false);
        header = root.findViewById(R.id.pages_contents_header);
        tweetList = root.findViewById(R.id.pages_contents_tweet_list);
        messageList = root.findViewById(R.id.pages_contents_message_list);

        header.setHeaderTitle(getTitle());
        header.setAccountBitmap(BitmapLoader.loadAccountBitmap(getActivity(), getAuthUserId()));
        ContentsHost host = getContentsHost();
        if (host != null) {
            // The header title is limited to a width the host measured.
            header.setHeaderTitleMaxWidth(host.getContentsHeaderTextWidth());
        }

        if (isMessage()) {
            // The layout holds both lists; a message page hides the tweet list, and a tweet page
            // leaves both as inflated.
            hideView(tweetList);
            showView(messageList);
            messageAdapter = new MessageListAdapter(getActivity());
            messageList.setAdapter(messageAdapter);
        } else {
            tweetAdapter = new TweetListAdapter(getActivity(), this);
            tweetList.setAdapter(tweetAdapter);
            // Only the tweet list gets pull-to-refresh; the message list has no refresh listener.
            tweetList.setOnRefreshListener(this);
        }
        AdmobView adView = (host != null) ? host.getAdView() : null;
        if (adView != null) {
            // The ad view tracks the visible list; onDestroyView unregisters the same one, which
            // getListView picks again from the key.
            adView.registerListView(getListView());
        }

        applyTheme();
        // Theme and stored items are applied only after header is set, since both return early
        // while it is null.
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        ContentsHost host = getContentsHost();
        AdmobView adView = (host != null) ? host.getAdView() : null;
        if (adView != null) {
            adView.unregisterListView(getListView());
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentsHost host = getContentsHost();
        if (host != null) {
            // Shown only while this page is the current contents; bookmarked pages have it off.
            host.updateAddBookmarkVisibility(getContentsKey(), !isBookmark());
        }
        if (!opened) {
            opened = true;
            // The skip flag is cleared after one use, so only the page opened under it misses its
            // automatic fetch.
            if (host != null && host.isSkipRefreshOnOpen()) {
                host.clearSkipRefreshOnOpen();
            } else {
                requestUpdate(false);
            }
        }
    }

    @Override
    public void applyTheme() {
        if (header == null) {
            return;
        }
        header.applyTheme();
        // The tweet list's header text colour is set even on a message page, where that list is
        // hidden.
        tweetList.setHeaderTextColor(getResources().getColor(ThemeColors.tweetSubTextColor));
        if (tweetAdapter != null) {
            // Redrawing the rows lets them pick up the new theme colours.
            tweetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存済みのツイートまたはメッセージを新しい順に読み直す
     */
    @Override
    public void refresh() {
        if (header == null) {
            return;
        }
        Context ctx = getActivity().getApplicationContext();
        if (isMessage()) {
            // At most LOAD_LIMIT (200) items are loaded; messages are read for the account alone,
            // tweets for the account and key.
            messageAdapter.setMessages(MessageStore.getMessages(ctx, getAuthUserId(), LOAD_LIMIT));
        } else {
            tweetAdapter.setTweets(TimelineStore.getTweets(ctx, getAuthUserId(), getContentsKey(), LOAD_LIMIT));
        }
    }

    @Override
    public void updateTimeline() {
        requestUpdate(true);
    }

    /**
     * TimelineUpdateService に新しい分の取得を頼む。結果は onTimelineUpdated に届く
     *
     * @param showResult 結果をトーストで見せるなら true
     */
    private void requestUpdate(boolean showResult) {
        Context ctx = getActivity().getApplicationContext();
        long authUserId = getAuthUserId();
        String key = getContentsKey();
        // A tweet page shows the tweet it was opened with; there is no timeline to fetch for it.
        if (key.startsWith("tweet.")) {
            // Ends any pull spinner so it does not wait for a result that never comes.
            tweetList.onRefreshComplete();
            return;
        }
        Intent intent = new Intent(ctx, TimelineUpdateService.class);
        intent.putExtra("JN_EX_L_AUTH_USER_ID", authUserId);
        intent.putExtra("JN_EX_S_CONTENTS_KEY", key);
        intent.putExtra("JN_EX_B_SHOW_TOAST_RESULT", showResult);
        if (isMessage()) {
            intent.setAction("JN_ACTION_MESSAGE_TIMELINE_UPDATE");
            // Sent and received messages keep separate since ids, so each direction asks only for
            // what is newer than its own stored id.
            intent.putExtra("JN_EX_L_MSG_SEND_SINCE_ID", MessageStore.getSentSinceId(ctx, authUserId));
            intent.putExtra("JN_EX_L_MSG_RECV_SINCE_ID", MessageStore.getReceivedSinceId(ctx, authUserId));
        } else {
            intent.setAction("JN_ACTION_TIMELINE_UPDATE");
            intent.putExtra("JN_EX_L_SINCE_ID", TimelineStore.getSinceId(ctx, authUserId, key));
            intent.putExtra("JN_EX_I_TWEET_POS", tweetList.getFirstVisiblePosition());
        }
        // The service runs asynchronously; this method returns right away and the result arrives
        // later.
        ctx.startService(intent);
    }

    @Override
    public void onTimelineUpdated(Bundle extras) {
        if (header == null) {
            return;
        }
        // Reloads from the stores the service updated and stops the pull spinner; the extras
        // themselves are not read.
        refresh();
        tweetList.onRefreshComplete();
    }

    // 引っ張って更新

    @Override
    public void onRefresh() {
        // Pulling always asks for the result toast, unlike the automatic fetch on first open.
        updateTimeline();
    }

    // 行のタップ

    @Override
    public void onTweetClick(TweetRowView row, Tweet tweet) {
        ContentsHost host = getContentsHost();
        if (host == null) {
            return;
        }
        // The tweet page lists the tweet stored under its own key.
        String tweetKey = TweetContentsKey.keyFor(tweet.getId());
        // Storing the tapped tweet under its tweet key gives the detail page something to list,
        // since requestUpdate fetches nothing for tweet keys.
        TimelineStore.saveTweets(getActivity().getApplicationContext(), getAuthUserId(), tweetKey,
            Collections.singletonList(tweet));
        // The current key is passed both as the previous and the original key.
        host.openTweetDetail(tweet.getId(), getContentsKey(), getAuthUserId(), getContentsKey());
    }

    @Override
    public void onUserClick(TweetRowView row, User user) {
        ContentsHost host = getContentsHost();
        if (host != null) {
            // The dialog is opened by screen name, with this page's account.
            host.showUserDialog(getAuthUserId(), user.getScreenName());
        }
    }

    @Override
    public void onThumbnailClick(TweetRowView row, MediaItem item) {
        // ThumbClickListener has opened ImageViewerActivity already.
    }
}
