/*
 * Builds the contents key of an account's message timeline; userId 12, for example, gives
 * "message.12".
 */
package net.galnorio.janetter.android.core.fragment.timeline;

/**
 * message タイムラインのコンテンツキー
 */
public final class MessageTimelineKeys
{
	private MessageTimelineKeys()
	{
	}

	/**
	 * @return "message.&lt;userId&gt;"
	 */
	public static String forUser(long userId)
	{
		return "message." + userId;
	}
}
