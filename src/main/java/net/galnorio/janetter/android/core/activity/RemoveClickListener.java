/*
 * Click handler that deletes the screen's current mute item, then closes through the same path
 * that cancel uses.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 編集中のミュートを削除して一覧へ戻る
 */
class RemoveClickListener implements View.OnClickListener {
    private final MuteDetailActivity activity;

    RemoveClickListener(MuteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteMute(activity.muteItem);
        activity.cancelAndClose();
    }
}
