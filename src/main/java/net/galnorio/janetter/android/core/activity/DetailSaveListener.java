/*
 * Click handler that builds a mute item from the form and adds or updates it, depending on the
 * screen's isAdding flag, then closes.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

import net.galnorio.janetter.android.core.model.mute.MuteItem;

/**
 * ミュートを追加または更新して一覧へ戻る
 */
class DetailSaveListener implements View.OnClickListener {
    private final MuteDetailActivity activity;

    DetailSaveListener(MuteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MuteItem item = activity.buildMuteItem();
        // null: 正規表現が不正。エラーは表示済み
        if (item == null) return;

        if (activity.isAdding) {
            activity.addMute(item);
        } else {
            activity.updateMute(item);
        }
        // This line is reached only with a valid item; an invalid one returns early and keeps the
        // screen open.
        activity.cancelAndClose();
    }
}
