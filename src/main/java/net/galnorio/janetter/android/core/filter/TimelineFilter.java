/*
 * Drops tweets and direct messages that a user, word or app mute matches. The mute lists are read
 * once in the constructor, so mutes changed later need a new instance; the enable flags and
 * account ids are set afterwards, and both filters return their input untouched until enabled.
 */
package net.galnorio.janetter.android.core.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.galnorio.janetter.android.core.model.mute.MuteItem;
import net.galnorio.janetter.android.core.model.mute.MuteRepository;
import net.galnorio.janetter.android.core.model.twitter.DirectMessage;
import net.galnorio.janetter.android.core.model.twitter.Tweet;

/**
 * ミュートに当たるツイートとメッセージを除く。生成時に生きているミュートを読み込む。
 */
public class TimelineFilter
{
	private final List<MuteItem> userMutes;
	private final List<MuteItem> wordMutes;
	private final List<MuteItem> appMutes;

	private boolean tweetFilterEnabled = false;
	private boolean messageFilterEnabled = false;
	private List<Long> accountIds = new ArrayList<Long>();

	public TimelineFilter(Context context)
	{
		userMutes = MuteRepository.forType(context, MuteRepository.TYPE_USER).list();
		wordMutes = MuteRepository.forType(context, MuteRepository.TYPE_WORD).list();
		appMutes = MuteRepository.forType(context, MuteRepository.TYPE_APP).list();
	}

	/**
	 * While off (the default), filterTweets returns its list as it is.
	 */
	public void setTweetFilterEnabled(boolean enabled)
	{
		tweetFilterEnabled = enabled;
	}

	/**
	 * While off (the default), filterMessages returns its list as it is.
	 */
	public void setMessageFilterEnabled(boolean enabled)
	{
		messageFilterEnabled = enabled;
	}

	/**
	 * The accounts whose mentions a mute with excludeMention leaves.
	 */
	public void setAccountIds(List<Long> accountIds)
	{
		this.accountIds = accountIds;
	}

	/**
	 * @return the tweets no live user, word or app mute matches
	 */
	public List<Tweet> filterTweets(List<Tweet> tweets)
	{
		// Disabled returns the same list object; enabled returns a new list holding only the kept
		// items.
		if (!tweetFilterEnabled) return tweets;

		List<Tweet> kept = new ArrayList<Tweet>();
		for (Tweet tweet : tweets)
		{
			// Computed once per tweet and shared by all three mute checks.
			boolean mention = mentionsAccount(tweet);
			// A tweet is kept only when all three checks pass; evaluation stops at the first check
			// that finds a matching mute.
			if (!isMuted(userMutes, tweet.getUser().getScreenName(), true, mention, false)
					&& !isMuted(wordMutes, tweet.getText(), false, mention, false)
					&& !isMuted(appMutes, appName(tweet.getSource()), true, mention, false))
			{
				kept.add(tweet);
			}
		}
		return kept;
	}

	/**
	 * @return the messages no live user or word mute matches
	 */
	public List<DirectMessage> filterMessages(List<DirectMessage> messages)
	{
		if (!messageFilterEnabled) return messages;

		List<DirectMessage> kept = new ArrayList<DirectMessage>();
		for (DirectMessage message : messages)
		{
			// Messages get no app check, and mention is always false here because the message flag
			// decides which mutes are skipped.
			if (!isMuted(userMutes, message.getSenderScreenName(), true, false, true)
					&& !isMuted(wordMutes, message.getText(), false, false, true))
			{
				kept.add(message);
			}
		}
		return kept;
	}

	private boolean mentionsAccount(Tweet tweet)
	{
		// A null mention list counts as no mention, so mutes marked to exclude mentions still
		// apply to that tweet.
		if (tweet.getMentionUserIds() == null) return false;
		for (long userId : tweet.getMentionUserIds())
		{
			if (accountIds.contains(userId)) return true;
		}
		return false;
	}

	/**
	 * @param whole true: the value must equal the keyword (user, app); false: contain it (word)
	 */
	private static boolean isMuted(List<MuteItem> mutes, String value, boolean whole, boolean mention, boolean message)
	{
		// A null value, such as a tweet with no source, matches no mute.
		if (value == null) return false;
		for (MuteItem mute : mutes)
		{
			// For example a word mute with excludeMention set is skipped for a tweet mentioning
			// one of accountIds, so that tweet can still be kept.
			if ((mention && mute.isExcludeMention()) || (message && mute.isExcludeMessage())) continue;

			boolean match;
			if (mute.isRegexp())
			{
				// A regexp mute uses find, so it matches anywhere in the value even for user and
				// app mutes, and is case-sensitive unless the pattern says otherwise.
				match = Pattern.compile(mute.keyword).matcher(value).find();
			}
			else
			{
				match = whole ? value.equalsIgnoreCase(mute.keyword) : value.toLowerCase().contains(mute.keyword.toLowerCase());
			}
			if (match) return true;
		}
		return false;
	}

	/**
	 * @return the app's name from a source such as &lt;a href="..."&gt;Janetter&lt;/a&gt;
	 */
	private static String appName(String source)
	{
		// Removes every tag and keeps the text between them, so the app mute compares only the
		// link text.
		return (source == null) ? null : source.replaceAll("<[^>]*>", "");
	}
}
