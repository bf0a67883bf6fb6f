/*
 * Reads string settings from either the default shared preferences or a named private file. It
 * reads through an application context stored by init, which must run before any read.
 */
package net.galnorio.janetter.android.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 設定値の読み出し
 */
public final class PreferenceReader {
	private static Context appContext;

	private PreferenceReader() {
	}

	/** AppConfig.init から呼ばれます */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * @param prefName 設定ファイル名。null ならデフォルトの設定
	 */
	private static SharedPreferences getPreferences(String prefName) {
		// Named files are opened in private mode.
		return (prefName == null)
				? PreferenceManager.getDefaultSharedPreferences(appContext)
				: appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static String getString(String prefName, String key, String defValue) {
		// defValue is returned when the key is absent.
		return getPreferences(prefName).getString(key, defValue);
	}
}
