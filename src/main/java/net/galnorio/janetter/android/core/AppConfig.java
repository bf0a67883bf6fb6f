/*
 * Holds app settings in static fields. init stores the cache directory and calls reload, which
 * copies the user preferences into memory so the getters answer without touching storage. Call
 * init once with any Context before using the getters; until then the preference values read as
 * false, zero or null, and the cache paths have no parent directory. reload must run again after
 * preferences change, since the getters never reread them. The fixed values sit beside them in
 * methods that always return constants.
 */
package net.galnorio.janetter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.io.File;

import net.galnorio.janetter.android.core.data.PreferenceReader;

/**
 * アプリ設定 (preference_def の設定値と、設定画面のない固定値)
 */
public final class AppConfig {
	private static final long DAY_MILLIS = DateUtils.DAY_IN_MILLIS;

	/** 終了確認ダイアログの「今後表示しない」で変わる値 (設定画面にはない) */
	private static final String KEY_QUIT_CHECK = "quit_check";

	/**
	 * Set only by init. While it is null, new File(cacheDir, name) gives a bare relative path.
	 */
	private static File cacheDir;

	private static boolean autoRefreshEnabled;
	private static int refreshInterval;
	private static boolean homeRefreshEnabled;
	private static boolean mentionRefreshEnabled;
	private static boolean messageRefreshEnabled;
	private static String imageService;
	private static boolean quitCheckEnabled;

	private AppConfig() {
	}

	public static void init(Context context) {
		// The readers keep the application context rather than the calling screen.
		Context app = context.getApplicationContext();
		PreferenceReader.init(app);
		cacheDir = app.getCacheDir();
		reload(app);
	}

	/**
	 * 設定値を読み直します
	 */
	public static void reload(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		autoRefreshEnabled = p.getBoolean(context.getString(R.string.pref_schedule_refresh_enable_key), false);
		// 設定値は秒の文字列
		String interval = p.getString(context.getString(R.string.pref_schedule_refresh_interval_key),
				context.getString(R.string.pref_schedule_refresh_interval_5mins));
		// The stored string holds seconds, so "300" becomes 300000 ms. A value that is not a
		// decimal integer throws NumberFormatException out of reload.
		refreshInterval = Integer.valueOf(interval) * 1000;
		homeRefreshEnabled = p.getBoolean(context.getString(R.string.pref_schedule_refresh_target_home_key), true);
		mentionRefreshEnabled = p.getBoolean(context.getString(R.string.pref_schedule_refresh_target_mention_key), true);
		messageRefreshEnabled = p.getBoolean(context.getString(R.string.pref_schedule_refresh_target_message_key), true);
		imageService = p.getString(context.getString(R.string.pref_image_upload_service_key),
				context.getString(R.string.pref_image_upload_service_default));
		// Read under a plain key instead of a resource string, because only setQuitCheckEnabled
		// writes it.
		quitCheckEnabled = p.getBoolean(KEY_QUIT_CHECK, true);
	}

	public static boolean isAutoRefreshEnabled() {
		return autoRefreshEnabled;
	}

	/** 定期更新の間隔 (ミリ秒) */
	public static int getRefreshInterval() {
		return refreshInterval;
	}

	public static boolean isHomeRefreshEnabled() {
		return homeRefreshEnabled;
	}

	public static boolean isMentionRefreshEnabled() {
		return mentionRefreshEnabled;
	}

	public static boolean isMessageRefreshEnabled() {
		return messageRefreshEnabled;
	}

	/** 画像のアップロード先 */
	public static String getImageService() {
		return imageService;
	}

	public static boolean isQuitCheckEnabled() {
		return quitCheckEnabled;
	}

	public static void setQuitCheckEnabled(Context context, boolean enabled) {
		quitCheckEnabled = enabled;
		// Updating the field as well as the stored value keeps isQuitCheckEnabled correct without
		// a reload. commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_QUIT_CHECK, enabled).commit();
	}

	/** 終了しても定期更新は止めません */
	public static boolean isStopRefreshOnQuit() {
		return false;
	}

	/** ユーザーは名前ではなくスクリーン名で表示します */
	public static boolean isShowScreenName() {
		return true;
	}

	/** 添付画像は getMaxImageSize に縮小したものを送ります */
	public static boolean useResizedImageUpload() {
		return true;
	}

	/** 添付画像の最大の幅と高さ */
	public static int[] getMaxImageSize() {
		// A new array is built on each call, so a caller that changes it affects no other caller.
		return new int[] { 1024, 1024 };
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 画像の保存先 */
	public static File getImageSaveDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Janetter");
	}

	public static String getProfileImageCacheDir() {
		return new File(cacheDir, "profile").getPath();
	}

	public static String getThumbImageCacheDir() {
		return new File(cacheDir, "thumb").getPath();
	}

	public static String getFullImageCacheDir() {
		return new File(cacheDir, "full").getPath();
	}

	/** プロフィール画像キャッシュの保存期間 (ミリ秒) */
	public static long getFirstCacheLifetime() {
		// 7 days, i.e. 7 * 86,400,000 = 604,800,000 ms.
		return 7 * DAY_MILLIS;
	}

	/** サムネイルキャッシュの保存期間 (ミリ秒) */
	public static long getSecondCacheLifetime() {
		return 3 * DAY_MILLIS;
	}

	/** 拡大画像キャッシュの保存期間 (ミリ秒) */
	public static long getThirdCacheLifetime() {
		return DAY_MILLIS;
	}
}
