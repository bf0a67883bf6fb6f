/*
 * Forwards a click to the listener stored on the NavigationMenuButton, passing the button itself
 * rather than the clicked view; with no listener set, the click is dropped.
 */
package net.galnorio.janetter.android.core.view;

import android.view.View;

/**
 * Passes a click on a navigation menu button to the button's own listener.
 */
class NavigationMenuClickListener implements View.OnClickListener {
    private final NavigationMenuButton button;

    NavigationMenuClickListener(NavigationMenuButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (button.clickListener != null) {
            button.clickListener.onClick(button);
        }
    }
}
