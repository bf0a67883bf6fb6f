/*
 * Creates the profile, thumbnail and full-size image cache directories named by AppConfig, logging
 * each one it cannot make.
 */
package net.galnorio.janetter.android.core.data.image;

import android.content.Context;

import java.io.File;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.util.AppLog;

/**
 * 画像キャッシュのディレクトリを用意する
 */
public final class StorageInitializer {
	private static final String TAG = StorageInitializer.class.getSimpleName();

	private StorageInitializer() {
	}

	public static void init(Context context) {
		String[] dirs = { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(),
				AppConfig.getFullImageCacheDir() };
		for (String dir : dirs) {
			File f = new File(dir);
			// mkdirs is tried only when the path is not already a directory, and a failure is
			// logged without stopping the remaining directories.
			if (!f.isDirectory() && !f.mkdirs()) {
				AppLog.warn(TAG, "init: cannot create " + dir);
			}
		}
	}
}
