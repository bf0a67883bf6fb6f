/*
 * Wraps an account-switch button, a profile picture and a dropdown icon from the
 * change_account_btn layout into one control. Click listeners and the enabled state are routed to
 * the inner button rather than to this layout. Theme drawables are applied at construction and can
 * be applied again later.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;

public class ChangeAccountButton extends RelativeLayout {
    private static final String tag = ChangeAccountButton.class.getSimpleName();

    private Context context;

    private ImageView profileImage;
    private ImageView dropdownIcon;
    private Button accountButton;

    public interface AccountCallback {
        void onAccountSelected(long accountId);
    }

    public ChangeAccountButton(Context context) {
        this(context, null);
    }

    public ChangeAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.change_account_btn, this);
        accountButton = findViewById(R.id.change_account_btn);
        profileImage = findViewById(R.id.change_account_profile_image);
        dropdownIcon = findViewById(R.id.change_account_dropdown);

        applyTheme();
    }

    public void setAccountImage(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
    }

    /**
     * If the loader returns null, the previously shown image stays. Padding is passed to the
     * circle conversion, and ContentsHeaderView uses 0.05f.
     */
    public void loadAccountImage(long accountId, float padding) {
        Bitmap bitmap = BitmapLoader.loadAccountBitmap(context, accountId);
        if (bitmap != null) {
            setAccountImage(BitmapLoader.toCircleBitmap(bitmap, padding));
        }
    }

    /**
     * This reads the current ThemeDrawables values on every call, so calling it again after a
     * theme switch picks up the new drawables.
     */
    public void applyTheme() {
        accountButton.setBackgroundResource(ThemeDrawables.changeAccountButtonBackground);
        dropdownIcon.setImageResource(ThemeDrawables.changeAccountDropdownIcon);
    }

    /**
     * The listener goes only to the inner button and super is not called, so the RelativeLayout
     * itself gets no click listener.
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        accountButton.setOnClickListener(l);
    }

    /**
     * Without a super call only the inner button changes state, and isEnabled on this layout keeps
     * its old value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        accountButton.setEnabled(enabled);
    }
}
