/*
 * Holds one tweet draft: its text, owning account, optional location, reply target and four image
 * slots. The constructor stamps createdAt with the current wall-clock time in epoch milliseconds.
 */
package net.galnorio.janetter.android.core.model;

/**
 * ツイートの下書き。DraftStore が JSON で保存する。
 */
public class Draft
{
	/**
	 * DraftStore が保存時に振る
	 */
	public long id;
	public long accountId;
	public String text;
	public long createdAt;
	/**
	 * [latitude, longitude]、位置なしは null
	 */
	public double[] location;
	public long replyStatusId;
	public String replyStatusText;
	public String replyScreenName;
	public String replyUserImageUrl;
	/**
	 * 添付画像の URI (空きは null)
	 */
	public String[] imageUris = new String[4];

	public Draft(long accountId, String text)
	{
		this.accountId = accountId;
		this.text = text;
		this.createdAt = System.currentTimeMillis();
	}
}
