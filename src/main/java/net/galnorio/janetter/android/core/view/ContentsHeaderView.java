/*
 * Header bar with a title, an account image block and an embedded ChangeAccountButton. The
 * constructor hides the change button and applies the theme, so callers must call
 * showChangeAccountButton and attach a listener to use it. applyTheme also themes the embedded
 * button. There are two separate account image paths: setAccountBitmap fills the header's own
 * image, while loadAccountImage loads a circular picture into the change button.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeColors;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;
import net.galnorio.janetter.android.core.util.ViewUtils;

public class ContentsHeaderView extends LinearLayout {
    private static final String tag = ContentsHeaderView.class.getSimpleName();

    private Context context;

    private TextView titleView;
    private View accountImageBlock;
    private ImageView accountImage;
    private ImageView accountImageCover;
    private ChangeAccountButton changeAccountButton;

    public ContentsHeaderView(Context context) {
        this(context, null);
    }

    public ContentsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.contents_header, this);
        titleView = findViewById(R.id.contents_header_title);
        accountImageBlock = findViewById(R.id.contents_header_account_image_block);
        accountImage = findViewById(R.id.contents_header_account_image);
        accountImageCover = findViewById(R.id.contents_header_account_image_cover);
        changeAccountButton = findViewById(R.id.contents_header_account_change_btn);

        // The button stays hidden until showChangeAccountButton is called.
        hideChangeAccountButton();

        applyTheme();
    }

    public void setHeaderTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setHeaderTitleMaxWidth(int width) {
        titleView.setMaxWidth(width);
    }

    /**
     * A null bitmap keeps whatever image was already set. The cover drawable is refreshed in
     * either case, which keeps it in step with the current theme.
     */
    public void setAccountBitmap(Bitmap image) {
        if (image != null) {
            accountImage.setImageBitmap(image);
        }
        accountImageCover.setImageResource(ThemeDrawables.accountImageCover);
    }

    public void hideAccountImage() {
        // The whole block, including the image and its cover, is hidden together.
        ViewUtils.hide(accountImageBlock);
    }

    public void applyTheme() {
        setBackgroundResource(ThemeDrawables.contentsHeaderBackground);
        // getColor turns the theme's color resource id into an ARGB value for the text.
        titleView.setTextColor(context.getResources().getColor(ThemeColors.contentsHeaderTextColor));

        changeAccountButton.applyTheme();
    }

    public void hideChangeAccountButton() {
        ViewUtils.hide(changeAccountButton);
    }

    public void showChangeAccountButton() {
        ViewUtils.show(changeAccountButton);
    }

    public void setOnClickChangeAccountButtonListener(OnClickListener listener) {
        changeAccountButton.setOnClickListener(listener);
    }

    public void setEnabledChangeAccountButton(boolean enabled) {
        changeAccountButton.setEnabled(enabled);
    }

    public void loadAccountImage(long accountId) {
        // The fixed 0.05f is the padding used when the bitmap is cut into a circle.
        changeAccountButton.loadAccountImage(accountId, 0.05f);
    }

}
