/*
 * Plain value for one registered timeline; TweetDbRegistry builds it from the account_id,
 * contents_key and title columns.
 */
package net.galnorio.janetter.android.core.model;

/**
 * 登録 (ブックマーク) されたタイムライン: アカウント、コンテンツキー、タイトル
 */
public class TweetDbInfo
{
	public long accountId;
	public String contentsKey;
	public String title;

	public TweetDbInfo(long accountId, String contentsKey, String title)
	{
		this.accountId = accountId;
		this.contentsKey = contentsKey;
		this.title = title;
	}
}
