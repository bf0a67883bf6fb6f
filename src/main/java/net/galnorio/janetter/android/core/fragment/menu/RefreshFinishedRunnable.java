/*
 * Runnable whose run only calls refreshAccountButtons on the menu fragment, so the redraw happens
 * whenever the runnable is executed.
 */
package net.galnorio.janetter.android.core.fragment.menu;

/**
 * 更新が終わったら、アカウントボタンとブックマークの未読を表示し直す
 */
class RefreshFinishedRunnable implements Runnable {

    private final NavigationMenuFragment fragment;

    RefreshFinishedRunnable(NavigationMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshAccountButtons();
    }
}
