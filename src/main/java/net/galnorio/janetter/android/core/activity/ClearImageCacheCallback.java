/*
 * Shows a short toast when ClearImageCacheTask finishes, using the Context passed in rather than
 * the preference screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.widget.Toast;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 画像キャッシュの削除完了をトーストする (画面が閉じていてもアプリの Context で)
 */
class ClearImageCacheCallback implements TaskRunner.Callback<Void> {
    private final Context context;

    ClearImageCacheCallback(JnPreferenceActivity activity, Context context) {
        this.context = context;
    }

    @Override
    public void onResult(Void result) {
        // The result is always null, because the task returns nothing.
        Toast.makeText(context, R.string.pref_image_cache_deleted, Toast.LENGTH_SHORT).show();
    }
}
