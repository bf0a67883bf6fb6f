/*
 * Shows up to six media thumbnails for a tweet row. The constructor inflates a layout with two
 * blocks and looks up three fixed thumbnail views by id; extra thumbnails are created on demand
 * inside the second block. setMediaItems only shows views and appends to the second block, so a
 * reused view needs clearBlocks and resetThumbs first. Each bound thumbnail gets a Bundle tag,
 * loads its image and receives a click listener built from this view and its item.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.ViewUtils;
import net.galnorio.janetter.android.core.model.MediaItem;

public class TweetThumbBlockView extends LinearLayout {

    private final static String TAG = TweetThumbBlockView.class.getSimpleName();

    TweetRowView parentView;

    TweetRowView.OnTweetClickListener onTweetClickListener;

    public void setOnTweetClickListener(TweetRowView.OnTweetClickListener onTweetClickListener) {
        this.onTweetClickListener = onTweetClickListener;
    }

    public void setParentView(TweetRowView view) {
        this.parentView = view;
    }


    private ViewGroup
            block1,
            block2;

    private ThumbImageView[] thumbViews;

    public TweetThumbBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(
                context,
                R.layout.tweet_row_thumb_block,
                this
        );
        setOrientation(LinearLayout.VERTICAL);

        // init views
        block1 = findViewById(R.id.tweet_row_thumb_block1);
        block2 = findViewById(R.id.tweet_row_thumb_block2);

        // The length of three matches the three fixed thumbnail ids, and setMediaItems indexes the
        // array only while i is below 3.
        thumbViews = new ThumbImageView[3];
        thumbViews[0] = findViewById(R.id.tweet_thumb_1);
        thumbViews[1] = findViewById(R.id.tweet_thumb_2);
        thumbViews[2] = findViewById(R.id.tweet_thumb_3);
    }

    public void clearBlocks() {
        ViewUtils.hide(block1);
        ViewUtils.hide(block2);
    }

    public void resetThumbs() {
        for (ThumbImageView view: thumbViews) {
            view.setImageDrawable(null);
            ViewUtils.hide(view);
        }
        // setMediaItems adds new child views to block2 on every call, so without this removal a
        // reused row would accumulate old thumbnails.
        block2.removeAllViews();
    }

    public void setMediaItems(List<MediaItem> items) {
        int count = items.size();
        // An empty list changes nothing, leaving visibility as clearBlocks and resetThumbs set it.
        if (count != 0) {
            ViewUtils.show(block1);
            // For example, five items show the three fixed thumbnails plus two created ones in
            // block2, while a seventh or later item is skipped.
            ViewUtils.setVisible(block2, count > 3);

            // the first three items use the fixed thumbs, up to three more go into the second block
            for (int i = 0; i < count; i++) {
                if (i < 3) {
                    ViewUtils.show(bindThumbAt(i, items.get(i)));
                } else if (i < 6) {
                    block2.addView(createThumb(items.get(i)));
                }
            }
        }
    }

    private ThumbImageView bindThumbAt(int i, MediaItem item) {
        ThumbImageView view = thumbViews[i];
        bindThumb(view, item);
        return view;
    }

    private ThumbImageView createThumb(MediaItem item) {
        ThumbImageView view = new ThumbImageView(getContext());
        view.setLayoutParams(createThumbParams(80, 60));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bindThumb(view, item);

        return view;
    }

    /**
     * With density 2.0 the 80 by 60 base becomes 160 by 120 pixels with 6-pixel margins, and the
     * int casts truncate fractions.
     */
    private LinearLayout.LayoutParams createThumbParams(int baseWidth, int baseHeight) {
        float density = JanetterApplication.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (baseWidth * density),
                (int) (baseHeight * density)
        );
        int thumbMargin = (int) (3 * density);
        params.setMargins(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
        return params;
    }

    private void bindThumb(ThumbImageView view, MediaItem item) {
        // The tag stores the display URL under "url" and the item itself under "media".
        Bundle tag = new Bundle();
        tag.putString("url", item.getDisplayUrl());
        tag.putParcelable("media", item);
        view.setTag(tag);
        view.loadImage(item.getDisplayUrl());

        view.setOnClickListener(new ThumbClickListener(this, item));
    }
}
