/*
 * Tweet as stored by TimelineStore, read-only apart from two display flags. The id orders tweets
 * and is the row key, and the embedded User supplies the row's user_id. inReplyToStatusId and
 * mentionUserIds carry the reply and mention links.
 */
package net.galnorio.janetter.android.core.model.twitter;

import java.util.List;

import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.model.entity.User;

/**
 * タイムラインのツイート。TimelineStore が JSON で保存する。
 */
public class Tweet
{
	private long id;
	private User user;
	private String text;
	private long createdAt;
	/**
	 * 投稿したアプリ (twitter4j の source: HTML のリンク)
	 */
	private String source;
	private long inReplyToStatusId;
	/**
	 * The caller's array is kept as it is, and getMentionUserIds returns that same array.
	 */
	private long[] mentionUserIds;
	private List<MediaItem> mediaItems;
	private boolean hidden = false;
	private boolean gap = false;

	/**
	 * @param createdAt epoch milliseconds
	 * @param inReplyToStatusId -1 when the tweet is no reply
	 * @param mentionUserIds ids of the users the tweet mentions
	 */
	public Tweet(long id, User user, String text, long createdAt, String source, long inReplyToStatusId,
			long[] mentionUserIds, List<MediaItem> mediaItems)
	{
		this.id = id;
		this.user = user;
		this.text = text;
		this.createdAt = createdAt;
		this.source = source;
		this.inReplyToStatusId = inReplyToStatusId;
		this.mentionUserIds = mentionUserIds;
		this.mediaItems = mediaItems;
	}

	public long getId()
	{
		return id;
	}

	public User getUser()
	{
		return user;
	}

	public String getText()
	{
		return text;
	}

	public long getCreatedAt()
	{
		return createdAt;
	}

	public String getSource()
	{
		return source;
	}

	public long getInReplyToStatusId()
	{
		return inReplyToStatusId;
	}

	public long[] getMentionUserIds()
	{
		return mentionUserIds;
	}

	public List<MediaItem> getMediaItems()
	{
		return mediaItems;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * hidden can be switched either way, unlike gap.
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * @return true when older tweets may be missing below this one
	 */
	public boolean isGap()
	{
		return gap;
	}

	/**
	 * One-way: nothing in this class clears gap once it has been set.
	 */
	public void markGap()
	{
		gap = true;
	}
}
