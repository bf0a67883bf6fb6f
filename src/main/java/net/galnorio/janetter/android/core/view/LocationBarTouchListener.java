/*
 * Maps a touch on the location bar to a page of the main pager: the touch's x position picks one
 * of the bar's child marks, and the pager is found by id from the bar's root view and moved to
 * that index.
 */
package net.galnorio.janetter.android.core.view;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import net.galnorio.janetter.android.core.R;

/**
 * A touch on a mark of the location bar turns the main pager to that mark's page.
 */
class LocationBarTouchListener implements View.OnTouchListener {
    private final LocationBarView bar;

    LocationBarTouchListener(LocationBarView bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int count = bar.getChildCount();
        // With no marks or an unmeasured bar there is nothing to pick, so false lets the touch go
        // on to other handlers.
        if (count == 0 || bar.getWidth() == 0) {
            return false;
        }
        // The marks share the bar's width evenly.
        int index = Math.max(0, Math.min(count - 1, (int) (event.getX() * count / bar.getWidth())));
        View pager = bar.getRootView().findViewById(R.id.main_contents_pager);
        if (pager instanceof ViewPager) {
            ((ViewPager) pager).setCurrentItem(index);
        }
        return true;
    }
}
