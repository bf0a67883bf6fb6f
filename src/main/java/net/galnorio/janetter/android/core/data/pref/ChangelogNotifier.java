/*
 * Posts the notification that the app was updated, and separately keeps in the default
 * SharedPreferences values that screens and services remember: the two short URL lengths, the last
 * refresh time and the last menu position. The notification part reads no preference, and the
 * stored values are only written and read through the getters and setters here.
 */
package net.galnorio.janetter.android.core.data.pref;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import net.galnorio.janetter.android.core.R;

/**
 * 更新のお知らせと、画面やサービスが覚えておく値
 */
public final class ChangelogNotifier {
	/** 更新のお知らせの通知ID (タイムラインの通知IDとは別) */
	static final int NOTIFICATION_ID = 0x4a4e0001;

	private static final String KEY_SHORT_URL_LENGTH = "short_url_length";
	private static final String KEY_SHORT_URL_LENGTH_HTTPS = "short_url_length_https";
	private static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
	private static final String KEY_LAST_MENU_POSITION = "last_menu_position";

	/** t.co で短縮された URL の長さ */
	private static final int DEFAULT_SHORT_URL_LENGTH = 23;

	private ChangelogNotifier() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * アプリが versionCode に更新されたことを通知します
	 */
	public static void show(Context context, int versionCode) {
		// Auto-cancel removes the notification when the user taps it; the text takes versionCode
		// as its format argument.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.push_icon)
				.setContentTitle(context.getString(R.string.changelog_notify_title))
				.setContentText(context.getString(R.string.changelog_notify_text, versionCode))
				.setAutoCancel(true);
		// getLaunchIntentForPackage can return null when the package has no launcher activity; the
		// notification is then posted without a tap action.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same fixed ID replaces an earlier update notification rather than
		// adding a second one.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static int getShortUrlLength(Context context) {
		// Until setShortUrlLengths has run, both getters return the default 23.
		return prefs(context).getInt(KEY_SHORT_URL_LENGTH, DEFAULT_SHORT_URL_LENGTH);
	}

	public static int getShortUrlLengthHttps(Context context) {
		return prefs(context).getInt(KEY_SHORT_URL_LENGTH_HTTPS, DEFAULT_SHORT_URL_LENGTH);
	}

	/**
	 * API の短縮URLの長さを保存します (メイン画面の1日1回の確認)
	 */
	public static void setShortUrlLengths(Context context, int length, int lengthHttps) {
		// Both lengths go into one edit, so after commit a reader never sees one new and one old
		// value.
		prefs(context).edit().putInt(KEY_SHORT_URL_LENGTH, length).putInt(KEY_SHORT_URL_LENGTH_HTTPS, lengthHttps).commit();
	}

	public static void setLastRefreshTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_LAST_REFRESH_TIME, time).commit();
	}

	/**
	 * メニューで最後に開いていた位置。記録がなければ -1
	 */
	public static int getLastPosition(Context context) {
		return prefs(context).getInt(KEY_LAST_MENU_POSITION, -1);
	}

	public static void setLastPosition(Context context, int position) {
		prefs(context).edit().putInt(KEY_LAST_MENU_POSITION, position).commit();
	}
}
