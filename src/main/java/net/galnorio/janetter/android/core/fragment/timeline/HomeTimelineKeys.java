/*
 * Builds the contents key of an account's home timeline; userId 12, for example, gives "home.12".
 */
package net.galnorio.janetter.android.core.fragment.timeline;

/**
 * home タイムラインのコンテンツキー
 */
public final class HomeTimelineKeys
{
	private HomeTimelineKeys()
	{
	}

	/**
	 * @return "home.&lt;userId&gt;"
	 */
	public static String forUser(long userId)
	{
		return "home." + userId;
	}
}
