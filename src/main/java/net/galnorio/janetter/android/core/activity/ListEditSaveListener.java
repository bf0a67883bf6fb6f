/*
 * Click handler that validates the list form, then creates a new list or updates the existing one,
 * depending on the screen's isAdding flag.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 入力を確かめ、リストを作成または更新する
 */
class ListEditSaveListener implements View.OnClickListener {
    private final ListEditActivity activity;

    ListEditSaveListener(ListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // false: エラーは表示済み
        if (!activity.validateInput()) return;

        if (activity.isAdding) {
            activity.saveNewList();
        } else {
            activity.updateList();
        }
    }
}
