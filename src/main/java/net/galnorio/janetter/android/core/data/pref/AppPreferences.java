/*
 * Reads and writes a few app-private values in the default SharedPreferences: the last contents
 * key, the time of the last periodic check and the version code of the previous launch. Each
 * setter commits at once.
 */
package net.galnorio.janetter.android.core.data.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 画面に出ない、アプリが覚えておく値
 */
public final class AppPreferences {
	private static final String KEY_LAST_CONTENTS_KEY = "last_contents_key";
	private static final String KEY_LAST_PERIODIC_CHECK = "last_periodic_check";
	private static final String KEY_PREVIOUS_VERSION_CODE = "previous_version_code";

	private AppPreferences() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveLastContentsKey(Context context, String contentsKey) {
		prefs(context).edit().putString(KEY_LAST_CONTENTS_KEY, contentsKey).commit();
	}

	public static String getLastContentsKey(Context context) {
		return prefs(context).getString(KEY_LAST_CONTENTS_KEY, null);
	}

	/**
	 * 前回の定期チェックから interval ミリ秒過ぎていれば true を返し、今回の時刻を記録します
	 */
	public static boolean isPeriodicCheckDue(Context context, long interval) {
		long now = System.currentTimeMillis();
		// With no stored time the default 0 makes the first call due; e.g. with interval 3600000
		// and a last check 1000 ms ago it returns false without touching the stored time.
		if (now - prefs(context).getLong(KEY_LAST_PERIODIC_CHECK, 0) < interval) {
			return false;
		}
		// The time is stored only when the check is due, so a false result never pushes the next
		// due time back.
		prefs(context).edit().putLong(KEY_LAST_PERIODIC_CHECK, now).commit();
		return true;
	}

	/** 前回起動したバージョン。記録がなければ -1 */
	public static int getPreviousVersionCode(Context context) {
		return prefs(context).getInt(KEY_PREVIOUS_VERSION_CODE, -1);
	}

	public static void savePreviousVersionCode(Context context, int versionCode) {
		prefs(context).edit().putInt(KEY_PREVIOUS_VERSION_CODE, versionCode).commit();
	}
}
