/*
 * Holds an account's profile fields and its credentials. userId and screenName are taken from the
 * credentials, and the credentials themselves are stored serialized to JSON.
 */
package net.galnorio.janetter.android.core.model;

import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * 認証済みアカウント。AccountManager が順番付きで保存する。
 */
public class Account
{
	public long userId;
	public String screenName;
	public String name;
	public String profileImageUrl;
	/**
	 * AccountCredentials の JSON
	 */
	public String credentialsJson;
	/**
	 * メニューのユーザーページで最初に開くページ
	 */
	public int defaultPage = 0;

	public Account(AccountCredentials credentials, String name, String profileImageUrl)
	{
		this.userId = credentials.getUserId();
		this.screenName = credentials.getScreenName();
		this.name = name;
		this.profileImageUrl = profileImageUrl;
		// Only the JSON text is kept; the credentials object itself is not stored in a field.
		this.credentialsJson = JsonMapper.toJson(credentials);
	}
}
