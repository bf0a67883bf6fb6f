/*
 * Value for one pinned entry: the owning account, the contents key it points at and the title it
 * shows.
 */
package net.galnorio.janetter.android.core.model.db;

/**
 * アカウントのメニューにピン留めしたコンテンツ
 */
public class PinItem
{
	public long userId;
	public String contentsKey;
	public String title;

	public PinItem(long userId, String contentsKey, String title)
	{
		this.userId = userId;
		this.contentsKey = contentsKey;
		this.title = title;
	}
}
