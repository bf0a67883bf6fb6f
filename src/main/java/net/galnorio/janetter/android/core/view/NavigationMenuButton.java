/*
 * Navigation icon button that stacks focus and unread overlay images over an icon with an optional
 * base and cover. The focused and unread flags together decide which overlays are visible, and
 * every flag setter redraws them at once. Clicks on the frame go to a NavigationMenuClickListener
 * built with this button. clickListener holds the callback set by the owner.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.ViewUtils;

public class NavigationMenuButton extends FrameLayout {

    private Context context;
    OnClickNavigationMenuButtonListener clickListener;

    /**
     * Both flags start false. Overlay visibility comes from the layout until the first setter
     * calls updateImages.
     */
    private boolean focused;
    private boolean unread;
    private ImageView focusImage;
    private ImageView unreadImage;
    private ImageView unreadFocusImage;

    private ImageView iconBaseImage;
    private ImageView iconImage;
    private ImageView iconCoverImage;

    public interface OnClickNavigationMenuButtonListener {
        void onClick(NavigationMenuButton button);
    }

    public NavigationMenuButton(Context context) {
        this(context, null);
    }

    public NavigationMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        inflate(context, R.layout.navmenu_btn, this);

        focusImage = findViewById(R.id.navmenu_btn_focus);

        unreadImage = findViewById(R.id.navmenu_btn_unread);
        unreadFocusImage = findViewById(R.id.navmenu_btn_unread_focus);

        iconBaseImage = findViewById(R.id.navmenu_btn_icon_base);
        iconImage = findViewById(R.id.navmenu_btn_icon);
        iconCoverImage = findViewById(R.id.navmenu_btn_icon_cover);

        // The frame's own click listener is used, so a press anywhere in the button reaches
        // NavigationMenuClickListener.
        setOnClickListener(new NavigationMenuClickListener(this));
    }

    public void setOnClickNavigationMenuButtonListener(OnClickNavigationMenuButtonListener listener) {
        this.clickListener = listener;
    }

    public void setFocused() {
        focused = true;
        updateImages();
    }

    public void clearFocused() {
        focused = false;
        updateImages();
    }

    public void setUnread() {
        unread = true;
        updateImages();
    }

    public void clearUnread() {
        unread = false;
        updateImages();
    }

    /**
     * Focused and unread shows focus and unreadFocus. Focused alone shows only focus. Unread alone
     * shows only unreadImage. Neither flag hides all three overlays.
     */
    private void updateImages() {
        ViewUtils.setVisible(focusImage, focused);
        ViewUtils.setVisible(unreadFocusImage, (focused && unread));
        ViewUtils.setVisible(unreadImage, (!focused && unread));
    }

    public void setIcon(int resId) {
        iconImage.setImageResource(resId);
    }

    /**
     * This shares iconImage with setIcon(int), so whichever call comes last decides the icon.
     */
    public void setIcon(Bitmap image) {
        iconImage.setImageBitmap(image);
    }

    public void showIconBase() {
        ViewUtils.show(iconBaseImage);
    }

    public void showIconCover() {
        ViewUtils.show(iconCoverImage);
    }
}
