/*
 * Holds version and build data read from the package manager, plus the previous version code and
 * the app type. All of these sit in static fields that keep their defaults until init runs.
 */
package net.galnorio.janetter.android.core.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.pref.AppPreferences;
import net.galnorio.janetter.android.core.util.AppLog;

/**
 * アプリのバージョンと種類 (app_type: af, ap, kf, kp)
 */
public final class AppInfo {
	private static final String TAG = AppInfo.class.getSimpleName();

	private static String versionName = "";
	private static int versionCode = 0;
	private static int previousVersionCode = -1;
	private static String appType = "";

	private AppInfo() {
	}

	public static void init(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the error is logged, the version stays "" and 0, and
			// init carries on.
			AppLog.error(TAG, "init: " + e.toString());
		}
		// Stays -1 until init has run.
		previousVersionCode = AppPreferences.getPreviousVersionCode(context);
		appType = context.getString(R.string.app_type);
	}

	public static String getVersion() {
		return versionName;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static int getBuild() {
		return versionCode;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	/**
	 * 前回起動したバージョン。初めての起動では -1
	 */
	public static int getPreviousVersionCode() {
		return previousVersionCode;
	}

	/** Android Pro (ap) と Kindle Pro (kp) */
	public static boolean isPro() {
		// Comparing against the literal makes an unset type, still "", give false.
		return "ap".equals(appType) || "kp".equals(appType);
	}

	/** 広告なしは Pro 版 */
	public static boolean isAdFree() {
		// Gives the same answer as isPro.
		return isPro();
	}
}
