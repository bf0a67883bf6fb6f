/*
 * Starts image cache deletion on the preference screen when this preference is tapped.
 */
package net.galnorio.janetter.android.core.activity;

import android.preference.Preference;

/**
 * 画像キャッシュを削除する
 */
class ClearImageCacheClickListener implements Preference.OnPreferenceClickListener {
    private final JnPreferenceActivity activity;

    ClearImageCacheClickListener(JnPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.clearImageCache();
        // Returning true tells the preference framework the click has been handled.
        return true;
    }
}
