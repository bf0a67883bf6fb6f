/*
 * Backs up and restores one SharedPreferences file through Android's backup framework. onCreate
 * registers a single SharedPreferencesBackupHelper under a fixed key. onBackup and onRestore only
 * log, then pass the work to BackupAgentHelper, which runs the registered helper.
 */
package net.galnorio.janetter.android.core;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import net.galnorio.janetter.android.core.util.AppLog;

/**
 * アカウント設定専用BackupAgent
 */
public class AccountBackupAgent extends BackupAgentHelper {
	private static final String logTag = AccountBackupAgent.class.getSimpleName();

	private static final String PREF_ACCOUNT_KEY = "janetter_account_pref";

	@Override
	public void onCreate() {
		AppLog.debug(logTag, "onCreate");
		super.onCreate();
		// The helper has to be added in onCreate, before the framework calls onBackup or
		// onRestore. Its key prefixes this helper's entries in the backup data, so a restore only
		// finds entries that were written under the same key.
		addHelper(PREF_ACCOUNT_KEY, new SharedPreferencesBackupHelper(this, "backup_account_pref"));
	}
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		AppLog.debug(logTag, "onBackup");
		super.onBackup(oldState, data, newState);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		AppLog.debug(logTag, "onRestore");
		super.onRestore(data, appVersionCode, newState);
	}
}
