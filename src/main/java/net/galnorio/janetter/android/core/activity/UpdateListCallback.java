/*
 * Reuses SaveNewListCallback's handling for the result of editing a list.
 */
package net.galnorio.janetter.android.core.activity;

/**
 * リストの更新結果。作成と同じ扱い
 */
class UpdateListCallback extends SaveNewListCallback {
    UpdateListCallback(ListEditActivity activity) {
        super(activity);
    }
}
