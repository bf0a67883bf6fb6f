/*
 * Backs a timeline list with TweetRowView rows; setTweets swaps in a new list and refreshes the
 * view. Every row gets the same click listener, passed in at construction.
 */
package net.galnorio.janetter.android.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.view.TweetRowView;

/**
 * タイムラインのツイート一覧。1行は TweetRowView
 */
public class TweetListAdapter extends BaseAdapter {

    private final Context context;
    private final TweetRowView.OnTweetClickListener listener;
    private List<Tweet> tweets = new ArrayList<Tweet>();

    public TweetListAdapter(Context context, TweetRowView.OnTweetClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTweets(List<Tweet> tweets) {
        // The list is held by reference; a null list would fail in getCount.
        this.tweets = tweets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TweetRowView; anything else is replaced by a
        // new one.
        TweetRowView row = (convertView instanceof TweetRowView) ? (TweetRowView) convertView : new TweetRowView(context);
        // The listener is set again on every bind, along with the tweet.
        row.setOnTweetClickListener(listener);
        row.setTweet(getItem(position));
        return row;
    }
}
