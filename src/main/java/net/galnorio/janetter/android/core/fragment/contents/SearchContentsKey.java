/*
 * Builds a search page's contents key by putting search and a dot before the query.
 */
package net.galnorio.janetter.android.core.fragment.contents;

/**
 * 検索結果のコンテンツキー
 */
public final class SearchContentsKey
{
	private SearchContentsKey()
	{
	}

	/**
	 * @return "search.&lt;query&gt;"
	 */
	public static String keyFor(String query)
	{
		return "search." + query;
	}
}
