/*
 * Builds one timeline row from the tweet_row layout and fills it from a Tweet. The constructor
 * finds the child views and links the thumbnail block back to this row so thumbnail clicks can
 * read the current tweet. It also installs click handlers that forward to the
 * OnTweetClickListener, which is shared with the block so all three callbacks reach one object.
 * setTweet may be called again on a reused row.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeColors;

/**
 * One tweet of a timeline: the user's image, name and screen name, time, text and the thumbnails of its media.
 */
public class TweetRowView extends LinearLayout {

    /**
     * Told of clicks on the row, on the user's image and on a thumbnail (ThumbClickListener opens the image itself).
     */
    public interface OnTweetClickListener {
        void onTweetClick(TweetRowView row, Tweet tweet);

        void onUserClick(TweetRowView row, User user);

        void onThumbnailClick(TweetRowView row, MediaItem item);
    }

    /**
     * Null until setTweet; the click handlers read it at click time, so a reused row reports the
     * tweet it shows now.
     */
    private Tweet tweet;
    private OnTweetClickListener onTweetClickListener;

    private ProfileImageView userImage;
    private TextView nameView;
    private TextView screenNameView;
    private TextView timeView;
    private TextView textView;
    private TweetThumbBlockView thumbBlock;

    public TweetRowView(Context context) {
        this(context, null);
    }

    public TweetRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout is inflated with this row as parent, and the lookups below depend on it.
        inflate(context, R.layout.tweet_row, this);
        userImage = findViewById(R.id.tweet_row_user_image);
        nameView = findViewById(R.id.tweet_row_name);
        screenNameView = findViewById(R.id.tweet_row_screen_name);
        timeView = findViewById(R.id.tweet_row_time);
        textView = findViewById(R.id.tweet_row_text);
        thumbBlock = findViewById(R.id.tweet_row_thumb_block);
        // ThumbClickListener reads the tweet through this back-link.
        thumbBlock.setParentView(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a tweet is set, or with no listener, are ignored.
                if (onTweetClickListener != null && tweet != null) {
                    onTweetClickListener.onTweetClick(TweetRowView.this, tweet);
                }
            }
        });
        userImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTweetClickListener != null && tweet != null) {
                    onTweetClickListener.onUserClick(TweetRowView.this, tweet.getUser());
                }
            }
        });
        applyTheme();
    }

    public void setOnTweetClickListener(OnTweetClickListener listener) {
        this.onTweetClickListener = listener;
        // Thumbnail clicks are reported from the block by ThumbClickListener, so the block needs
        // its own reference.
        thumbBlock.setOnTweetClickListener(listener);
    }

    public Tweet getTweet() {
        return tweet;
    }

    /**
     * Shows the tweet; a reused row drops the thumbnails of the one before.
     */
    public void setTweet(Tweet tweet) {
        // The tweet must not be null: its user is read at once.
        this.tweet = tweet;
        User user = tweet.getUser();
        userImage.loadImage(user.getProfileImageUrl());
        nameView.setText(user.getName());
        screenNameView.setText("@" + user.getScreenName());
        // The relative time is computed once here and does not change as time passes until the row
        // is set again.
        timeView.setText(DateUtils.getRelativeTimeSpanString(tweet.getCreatedAt()));
        textView.setText(tweet.getText());

        // The previous tweet's thumbnails and blocks are cleared first, so a tweet without media
        // shows none.
        thumbBlock.resetThumbs();
        thumbBlock.clearBlocks();
        if (tweet.getMediaItems() != null) {
            thumbBlock.setMediaItems(tweet.getMediaItems());
        }
    }

    public void applyTheme() {
        // Name and text share the main colour; screen name and time use the secondary one.
        int text = getResources().getColor(ThemeColors.tweetTextColor);
        int sub = getResources().getColor(ThemeColors.tweetSubTextColor);
        nameView.setTextColor(text);
        textView.setTextColor(text);
        screenNameView.setTextColor(sub);
        timeView.setTextColor(sub);
    }
}
