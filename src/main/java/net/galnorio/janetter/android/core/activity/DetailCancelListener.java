/*
 * Click handler that closes the mute detail screen through cancelAndClose, so the item is not
 * saved.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 保存せずに一覧へ戻る
 */
class DetailCancelListener implements View.OnClickListener {
    private final MuteDetailActivity activity;

    DetailCancelListener(MuteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelAndClose();
    }
}
