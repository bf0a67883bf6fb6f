/*
 * Runnable whose run only calls measureWidths on the menu fragment, so the measuring happens
 * whenever the runnable is executed.
 */
package net.galnorio.janetter.android.core.fragment.menu;

/**
 * 測った直後はまだ並べ直しの前のことがあるので、並べ終えてから幅を測り直す
 */
class LayoutMeasuredRunnable implements Runnable {

    private final NavigationMenuFragment fragment;

    LayoutMeasuredRunnable(NavigationMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.measureWidths();
    }
}
