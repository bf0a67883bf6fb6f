/*
 * Builds a user page's contents key; ContentsFragment takes the page title from the
 * target_user_name argument, not from this key.
 */
package net.galnorio.janetter.android.core.fragment.contents;

/**
 * ユーザーページのコンテンツキー
 */
public final class UserContentsKey
{
	private UserContentsKey()
	{
	}

	/**
	 * @return "user.&lt;userId&gt;". The viewing account does not change the key: one page per user.
	 */
	public static String keyFor(long userId, long authUserId)
	{
		return "user." + userId;
	}
}
