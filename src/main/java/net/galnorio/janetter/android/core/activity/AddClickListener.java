/*
 * Opens the mute detail screen in add mode, for the mute type of the tab being shown.
 */
package net.galnorio.janetter.android.core.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 表示中のタブの種類でミュートを追加する
 */
class AddClickListener implements View.OnClickListener {
    private final MuteSettingActivity activity;

    AddClickListener(MuteSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();
        // The tab index itself is passed as the mute type, so the order of the tabs and the mute
        // type values must match.
        extras.putInt("JN_EX_I_MUTE_TYPE", activity.currentTab);
        extras.putBoolean("JN_EX_B_IS_ADD_MUTE", true);
        activity.openDetail(extras, activity.currentTab);
    }
}
