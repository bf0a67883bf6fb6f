/*
 * Keeps a list of accounts as one JSON array string under a single key in a private
 * SharedPreferences file; every change rewrites the whole array.
 */
package net.galnorio.janetter.android.core.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * アカウントのバックアップ。AccountBackupAgent がバックアップする SharedPreferences
 * "backup_account_pref" に JSON で保存する。
 */
public class AccountBackup
{
	private static final String KEY_ACCOUNTS = "accounts";

	private final SharedPreferences prefs;

	public AccountBackup(Context context)
	{
		prefs = context.getSharedPreferences("backup_account_pref", Context.MODE_PRIVATE);
	}

	public void clear()
	{
		prefs.edit().clear().commit();
	}

	/**
	 * Appends the account to the backup.
	 */
	public void add(Account account)
	{
		// Reads the stored array and writes it back with the account at the end, so adding the
		// same account twice stores it twice.
		List<Account> accounts = loadAccounts();
		accounts.add(account);
		prefs.edit().putString(KEY_ACCOUNTS, JsonMapper.toJson(accounts)).commit();
	}

	/**
	 * @return the backed up accounts in the order they were added; empty when there are none
	 */
	public List<Account> loadAccounts()
	{
		// When nothing is stored the default is null, and a null array from fromJson yields an
		// empty list.
		Account[] accounts = JsonMapper.fromJson(prefs.getString(KEY_ACCOUNTS, null), Account[].class);
		// A new ArrayList is built because Arrays.asList has a fixed size and add must append to
		// the returned list.
		return (accounts == null) ? new ArrayList<Account>() : new ArrayList<Account>(Arrays.asList(accounts));
	}
}
