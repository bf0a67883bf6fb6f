/*
 * Builds the contents key of an account's mention timeline; userId 12, for example, gives
 * "mention.12".
 */
package net.galnorio.janetter.android.core.fragment.timeline;

/**
 * mention タイムラインのコンテンツキー
 */
public final class MentionTimelineKeys
{
	private MentionTimelineKeys()
	{
	}

	/**
	 * @return "mention.&lt;userId&gt;"
	 */
	public static String forUser(long userId)
	{
		return "mention." + userId;
	}
}
