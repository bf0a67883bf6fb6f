/*
 * Opens the image viewer for one thumbnail's MediaItem, adding the user's display name and tweet
 * text when the block's parent row holds a tweet, then reports the click to the block's tweet
 * listener. The viewer is started before the listener is called, so the listener cannot stop it.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.galnorio.janetter.android.core.activity.ImageViewerActivity;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.twitter.Tweet;

/**
 * A click on a thumbnail opens ImageViewerActivity with its MediaItem, and the tweet's user name and text.
 */
class ThumbClickListener implements View.OnClickListener {
    private final TweetThumbBlockView block;
    private final MediaItem item;

    ThumbClickListener(TweetThumbBlockView block, MediaItem item) {
        this.block = block;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("JN_EX_O_MEDIA_ITEM", item);
        // A block with no parent row, or a row without a tweet, still opens the viewer, only
        // without the two text extras.
        Tweet tweet = block.parentView == null ? null : block.parentView.getTweet();
        if (tweet != null) {
            intent.putExtra("JN_EX_S_USER_DISPLAY_NAME", tweet.getUser().getName());
            intent.putExtra("JN_EX_S_TWEET_TEXT", tweet.getText());
        }
        context.startActivity(intent);
        if (block.onTweetClickListener != null) {
            block.onTweetClickListener.onThumbnailClick(block.parentView, item);
        }
    }
}
