/*
 * Builds a tweet detail page's contents key, the status id after tweet and a dot.
 */
package net.galnorio.janetter.android.core.fragment.contents;

/**
 * ツイート詳細のコンテンツキー
 */
public final class TweetContentsKey
{
	private TweetContentsKey()
	{
	}

	/**
	 * @return "tweet.&lt;statusId&gt;"
	 */
	public static String keyFor(long statusId)
	{
		return "tweet." + statusId;
	}
}
