/*
 * Read-only holder (getters only) of one account's OAuth access token pair, plus its user id and
 * screen name. AccountManager.getTwitter reads the token and secret to build a twitter4j client.
 */
package net.galnorio.janetter.android.core.model.db;

/**
 * アカウントの OAuth 認証情報。Account.credentialsJson に JSON (util.JsonMapper) で保存する。
 */
public class AccountCredentials
{
	private long userId;
	private String screenName;
	private String accessToken;
	private String accessTokenSecret;

	public AccountCredentials(long userId, String screenName, String accessToken, String accessTokenSecret)
	{
		this.userId = userId;
		this.screenName = screenName;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getScreenName()
	{
		return screenName;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getAccessTokenSecret()
	{
		return accessTokenSecret;
	}
}
