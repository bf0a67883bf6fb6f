/*
 * Read-only Twitter user embedded in each Tweet; TimelineStore stores getId in the row's user_id
 * column when it saves tweets.
 */
package net.galnorio.janetter.android.core.model.entity;

/**
 * Twitter のユーザー
 */
public class User
{
	private long id;
	private String screenName;
	private String name;
	private String profileImageUrl;

	public User(long id, String screenName, String name, String profileImageUrl)
	{
		this.id = id;
		this.screenName = screenName;
		this.name = name;
		this.profileImageUrl = profileImageUrl;
	}

	public long getId()
	{
		return id;
	}

	public String getScreenName()
	{
		return screenName;
	}

	public String getName()
	{
		return name;
	}

	public String getProfileImageUrl()
	{
		return profileImageUrl;
	}
}
