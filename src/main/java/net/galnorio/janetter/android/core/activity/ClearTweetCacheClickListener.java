/*
 * Starts tweet cache deletion on the preference screen when this preference is tapped.
 */
package net.galnorio.janetter.android.core.activity;

import android.preference.Preference;

/**
 * ツイートキャッシュを削除する
 */
class ClearTweetCacheClickListener implements Preference.OnPreferenceClickListener {
    private final JnPreferenceActivity activity;

    ClearTweetCacheClickListener(JnPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.clearTweetCache();
        // Returning true marks the click as handled for the preference framework.
        return true;
    }
}
