/*
 * Read-only direct message as stored by MessageStore. senderId goes into the row's user_id column,
 * and MessageStore compares that column with the account id to tell sent messages from received
 * ones; higher ids count as newer.
 */
package net.galnorio.janetter.android.core.model.twitter;

/**
 * ダイレクトメッセージ。MessageStore が JSON で保存する。
 */
public class DirectMessage
{
	private long id;
	private long senderId;
	private String senderScreenName;
	private long recipientId;
	private String text;
	private long createdAt;

	/**
	 * @param createdAt epoch milliseconds
	 */
	public DirectMessage(long id, long senderId, String senderScreenName, long recipientId, String text, long createdAt)
	{
		this.id = id;
		this.senderId = senderId;
		this.senderScreenName = senderScreenName;
		this.recipientId = recipientId;
		this.text = text;
		this.createdAt = createdAt;
	}

	public long getId()
	{
		return id;
	}

	public long getSenderId()
	{
		return senderId;
	}

	public String getSenderScreenName()
	{
		return senderScreenName;
	}

	public long getRecipientId()
	{
		return recipientId;
	}

	public String getText()
	{
		return text;
	}

	public long getCreatedAt()
	{
		return createdAt;
	}
}
