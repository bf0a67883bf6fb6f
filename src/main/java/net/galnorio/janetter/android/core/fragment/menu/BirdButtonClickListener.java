/*
 * Click handler that asks the menu fragment's listener to show the timeline; getListener must
 * return a non-null listener whenever the button is tapped.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.view.View;

/**
 * メニューの鳥ボタン。メニューを閉じてタイムラインに戻る
 */
class BirdButtonClickListener implements View.OnClickListener {

    private final NavigationMenuFragment fragment;

    BirdButtonClickListener(NavigationMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getListener().onTimelineRequested();
    }
}
