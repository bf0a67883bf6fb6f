/*
 * Runnable that calls recreate on the preference activity, so Android destroys the screen and
 * builds it again.
 */
package net.galnorio.janetter.android.core.activity;

/**
 * 設定画面を作り直して表示を読み直す
 */
class ReloadPreferencesRunnable implements Runnable {
    private final JnPreferenceActivity activity;

    ReloadPreferencesRunnable(JnPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recreate();
    }
}
