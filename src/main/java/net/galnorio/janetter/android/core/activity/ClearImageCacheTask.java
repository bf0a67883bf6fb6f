/*
 * Deletes the files in the profile, thumbnail and full image cache folders named by AppConfig, so
 * AppConfig.init must have run first.
 */
package net.galnorio.janetter.android.core.activity;

import java.io.File;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 3つの画像キャッシュのファイルを削除する
 */
class ClearImageCacheTask extends TaskRunner.Task<Void> {
    ClearImageCacheTask(JnPreferenceActivity activity) {
    }

    @Override
    protected Void run() {
        for (String dir : new String[] { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(),
                AppConfig.getFullImageCacheDir() }) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null for a missing folder, which is skipped. Results of delete are
            // ignored, and nested folders that hold files are left in place.
            if (files == null) continue;
            for (File f : files) f.delete();
        }
        return null;
    }
}
