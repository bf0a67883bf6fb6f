/*
 * On click it opens a list dialog of expiry labels and acts as that dialog's own item listener. It
 * stores the chosen key, the key parsed as minutes and the matching label on the mute detail
 * screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.galnorio.janetter.android.core.R;

/**
 * ミュート期限を選ぶ。キーは分数 (-1 は無期限)
 */
class ExpireClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final MuteDetailActivity activity;

    ExpireClickListener(MuteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.mute_expire)
            .setItems(R.array.expire_min_select_labels, this)
            .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Labels and keys are parallel arrays, so which indexes both of them; a key that is not an
        // integer makes parseInt throw.
        String key = activity.getResources().getStringArray(R.array.expire_min_select_keys)[which];
        activity.expireKey = key;
        activity.expireMinutes = Integer.parseInt(key);
        activity.expireLabel.setText(activity.getResources().getStringArray(R.array.expire_min_select_labels)[which]);
    }
}
