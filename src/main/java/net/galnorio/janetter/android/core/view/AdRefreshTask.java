/*
 * A Runnable that sets the bottom padding of every ListView in the ad view's listViews to the ad's
 * current height, keeping the other three paddings.
 */
package net.galnorio.janetter.android.core.view;

import android.widget.ListView;

/**
 * Gives the lists registered with the ad view a bottom padding of the ad's height, so their last rows can scroll
 * out from under it.
 */
class AdRefreshTask implements Runnable {
    private final AdmobView adView;

    AdRefreshTask(AdmobView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        // The height is read when the task runs, so it needs the ad view laid out; before layout
        // it is 0, and the padding becomes 0.
        int height = adView.getHeight();
        for (ListView list : adView.listViews) {
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), height);
        }
    }
}
