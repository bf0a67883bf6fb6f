/*
 * Compares the version code from the last launch with the current one. Whenever they differ it
 * saves the current code, so the next launch compares against it.
 */
package net.galnorio.janetter.android.core;

import android.content.Context;

import net.galnorio.janetter.android.core.data.pref.AppPreferences;

/**
 * バージョンアップの判定
 */
public class UpgradeChecker {
	private final Context context;
	private final int previousVersion;
	private final int currentVersion;

	/**
	 * @param previousVersion 前回起動したバージョン。初めての起動では -1
	 */
	public UpgradeChecker(Context context, int previousVersion, int currentVersion) {
		this.context = context;
		this.previousVersion = previousVersion;
		this.currentVersion = currentVersion;
	}

	/**
	 * 今のバージョンを記録し、前回と違うバージョンなら true を返します。初めての起動では false
	 */
	public boolean check() {
		if (previousVersion == currentVersion) {
			return false;
		}
		AppPreferences.savePreviousVersionCode(context, currentVersion);
		// Previous 5 and current 6 returns true. Previous -1 still saves the code but returns
		// false.
		return previousVersion != -1;
	}
}
