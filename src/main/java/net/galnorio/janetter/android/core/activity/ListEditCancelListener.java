/*
 * Click handler that finishes the list edit screen directly, without setting a result or saving
 * the input.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 保存せずに閉じる
 */
class ListEditCancelListener implements View.OnClickListener {
    private final ListEditActivity activity;

    ListEditCancelListener(ListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
