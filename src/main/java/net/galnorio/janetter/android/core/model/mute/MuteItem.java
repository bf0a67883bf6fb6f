/*
 * Describes one mute rule, with an optional expiry held as an absolute epoch-millisecond deadline.
 * Minutes given to the constructor or to setExpireMinutes are turned into that deadline at once,
 * so the time counts from when the value was set, not from when the mute is stored.
 */
package net.galnorio.janetter.android.core.model.mute;

import android.text.format.DateUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * ミュート: キーワード (ユーザー、語句、アプリ)、期限、正規表現、メンション・メッセージ除外
 */
public class MuteItem
{
	/**
	 * MuteRepository が振る
	 */
	long id;
	public String keyword;
	/**
	 * 期限で選択したキー (expire_min_select_keys)
	 */
	public String expireKey;
	/**
	 * 期限 (epoch ミリ秒)、0 は無期限
	 */
	private long expireAt = 0;
	private boolean regexp = false;
	private boolean excludeMention = false;
	private boolean excludeMessage = false;

	/**
	 * @param expireMinutes minutes from now until the mute ends; 0 or below never ends
	 */
	public MuteItem(String keyword, int expireMinutes)
	{
		this.keyword = keyword;
		setExpireMinutes(expireMinutes);
	}

	public void setExpireMinutes(int expireMinutes)
	{
		// Example: 60 minutes at time T gives T + 3,600,000, and 0 or a negative count gives 0,
		// meaning never. Multiplying by the long MINUTE_IN_MILLIS widens the int before it can
		// overflow.
		expireAt = (expireMinutes > 0) ? System.currentTimeMillis() + expireMinutes * DateUtils.MINUTE_IN_MILLIS : 0;
	}

	public void clearExpire()
	{
		expireAt = 0;
	}

	long getExpireAt()
	{
		return expireAt;
	}

	public boolean isExpired()
	{
		// An expireAt of 0 never expires; any other deadline counts as reached at the exact
		// millisecond itself.
		return expireAt > 0 && System.currentTimeMillis() >= expireAt;
	}

	public boolean isRegexp()
	{
		return regexp;
	}

	public void setRegexp(boolean regexp)
	{
		this.regexp = regexp;
	}

	public boolean isValidRegexp()
	{
		try
		{
			// Only checks that the keyword compiles; the compiled Pattern is thrown away.
			Pattern.compile(keyword);
			return true;
		}
		catch (PatternSyntaxException e)
		{
			return false;
		}
	}

	/**
	 * @return true when the mute leaves tweets that mention one of the accounts
	 */
	public boolean isExcludeMention()
	{
		return excludeMention;
	}

	public void setExcludeMention(boolean excludeMention)
	{
		this.excludeMention = excludeMention;
	}

	/**
	 * @return true when the mute leaves direct messages
	 */
	public boolean isExcludeMessage()
	{
		return excludeMessage;
	}

	public void setExcludeMessage(boolean excludeMessage)
	{
		this.excludeMessage = excludeMessage;
	}
}
