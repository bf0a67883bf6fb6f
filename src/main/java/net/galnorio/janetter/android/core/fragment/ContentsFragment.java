/*
 * Base page of the main screen. Its identity lives in the arguments Bundle, the contents key and
 * auth user id plus an optional title and bookmark flag, and every getter reads them back from
 * there. The part of the key before its first dot (user, search, home, mention, message, tweet)
 * decides the default title. The host activity is reached through ContentsHost, and the empty
 * notification methods do nothing unless a subclass overrides them.
 */
package net.galnorio.janetter.android.core.fragment;

import android.os.Bundle;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.view.AdmobView;

/**
 * メイン画面のページ。コンテンツキーと認証ユーザを引数に持つ。
 * メニューのページもこのクラスを継承し、必要な通知だけを上書きする。
 */
public class ContentsFragment extends BaseFragment {

    /**
     * ページを表示する画面 (MainActivity) の、ページが呼ぶ操作
     */
    public interface ContentsHost {
        void updateAddBookmarkVisibility(String contentsKey, boolean visible);

        boolean isSkipRefreshOnOpen();

        void clearSkipRefreshOnOpen();

        int getContentsHeaderTextWidth();

        void showUserDialog(long authUserId, String userName);

        void openTweetDetail(long tweetId, String previousContentsKey, long authUserId, String originalContentsKey);

        AdmobView getAdView();
    }

    public static final String ARG_CONTENTS_KEY = "CONTENTS_PARAM_S_CONTENTS_KEY";
    public static final String ARG_AUTH_USER_ID = "CONTENTS_PARAM_L_AUTH_USER_ID";
    /** ページの題。無ければキーから決める */
    public static final String ARG_TITLE = "CONTENTS_PARAM_S_TITLE";
    /** ブックマーク(ページャ)のページなら true。無ければ false */
    public static final String ARG_BOOKMARK = "CONTENTS_PARAM_B_BOOKMARK";

    /**
     * キーの種類に合ったページを作る。args は複製され、キーと認証ユーザが加えられる
     */
    public static ContentsFragment newInstance(String contentsKey, long authUserId, Bundle args) {
        // Always builds a TimelineContentsFragment, whatever the key.
        ContentsFragment f = new TimelineContentsFragment();
        f.setArguments(buildArguments(contentsKey, authUserId, args));
        return f;
    }

    static Bundle buildArguments(String contentsKey, long authUserId, Bundle args) {
        // Copying the caller's Bundle keeps its extra entries, such as the title or
        // target_user_name, without changing it, and the two puts overwrite any key or user id it
        // held.
        Bundle b = (args != null) ? new Bundle(args) : new Bundle();
        b.putString(ARG_CONTENTS_KEY, contentsKey);
        b.putLong(ARG_AUTH_USER_ID, authUserId);
        return b;
    }

    public String getContentsKey() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_CONTENTS_KEY) : null;
    }

    public long getAuthUserId() {
        Bundle args = getArguments();
        // -1 both when there are no arguments and when no id was stored.
        return (args != null) ? args.getLong(ARG_AUTH_USER_ID, -1) : -1;
    }

    /**
     * @return ページの題。引数の題、ユーザのページはユーザ名、検索は検索語、ほかはタイムラインの名前
     */
    public String getTitle() {
        Bundle args = getArguments();
        String key = getContentsKey();
        if (args == null || key == null) {
            return null;
        }
        // An explicit title wins over anything derived from the key.
        if (args.getString(ARG_TITLE) != null) {
            return args.getString(ARG_TITLE);
        }
        // The key must contain a dot; the part before the first one picks the kind, e.g.
        // "search.android" gives kind search and title android.
        String kind = key.substring(0, key.indexOf('.'));
        if (kind.equals("user")) {
            // A user page's title comes from the target_user_name argument, not from the key, and
            // is null when the caller did not set it.
            return args.getString("target_user_name");
        } else if (kind.equals("search")) {
            return key.substring(key.indexOf('.') + 1);
        } else if (kind.equals("home")) {
            return getString(R.string.data_timeline_home);
        } else if (kind.equals("mention")) {
            return getString(R.string.data_timeline_mention);
        } else if (kind.equals("message")) {
            return getString(R.string.data_timeline_message);
        } else if (kind.equals("tweet")) {
            return getString(R.string.pages_title_tweet);
        }
        // An unknown kind shows the raw key as its title.
        return key;
    }

    /**
     * @return このページをブックマークに加えるときの登録内容
     */
    public TweetDbInfo getTweetDbInfo() {
        // Captures the auth user, key and current title together at the time of the call.
        return new TweetDbInfo(getAuthUserId(), getContentsKey(), getTitle());
    }

    /** 表示している画面。ContentsHost でなければ null */
    protected ContentsHost getContentsHost() {
        // Checked on every call because the activity is null while detached and can change across
        // recreation.
        return (getActivity() instanceof ContentsHost) ? (ContentsHost) getActivity() : null;
    }

    public boolean isBookmark() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ARG_BOOKMARK, false);
    }

    /** テーマを表示に反映する */
    public void applyTheme() {
    }

    /** 表示中のページでなくなった */
    public void onLeave() {
    }

    /** 保存済みの内容で表示し直す */
    public void refresh() {
    }

    /** タイムライン更新サービスで新しい分を取得する */
    public void updateTimeline() {
    }

    /** タイムライン更新サービスの結果 (JN_ACTION_RECEIVE_TIMELINE_UPDATE の extras) */
    public void onTimelineUpdated(Bundle extras) {
    }

    // メニューからの通知

    public void refreshPinList() {
    }

    public void onNewTweet() {
    }

    public void onLayoutMeasured() {
    }

    public void onRefreshStarted() {
    }

    public void onRefreshFinished() {
    }

    public void onAccountsChanged() {
    }

    public void onPageChanged() {
    }
}
