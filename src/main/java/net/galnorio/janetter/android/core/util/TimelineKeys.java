/*
 * Classifies contents keys of the form kind.value by their prefix. Home, mention and message keys
 * map to the strings and plurals of periodic-update notifications; other kinds get -1.
 */
package net.galnorio.janetter.android.core.util;

import net.galnorio.janetter.android.core.R;

/**
 * コンテンツキー (<種類>.<値>) の種類判定と、定期更新通知のリソース
 */
public final class TimelineKeys {
	private TimelineKeys() {
	}

	private static boolean isKind(String contentsKey, String kind) {
		// The dot is part of the match, so "home.1" is a home key while "home" and "homepage.1"
		// are not; null is never any kind.
		return contentsKey != null && contentsKey.startsWith(kind + ".");
	}

	public static boolean isMessageTimeline(String contentsKey) {
		return isKind(contentsKey, "message");
	}

	/**
	 * ミュート・非表示の対象になるタイムラインかどうか (ホーム、Mention、リスト、検索)
	 */
	public static boolean isFilterTarget(String contentsKey) {
		// User and message timelines are not filter targets.
		return isKind(contentsKey, "home") || isKind(contentsKey, "mention")
				|| isKind(contentsKey, "list") || isKind(contentsKey, "search");
	}

	/**
	 * ホーム・Mention・メッセージの順に選びます。どれでもなければ -1
	 */
	private static int pick(String contentsKey, int home, int mention, int message) {
		// Because each kind includes its dot, at most one check can match; "list.5" falls through
		// to -1.
		if (isKind(contentsKey, "home")) return home;
		if (isKind(contentsKey, "mention")) return mention;
		if (isKind(contentsKey, "message")) return message;
		return -1;
	}

	/**
	 * Plurals for the new-item count. Any key but home, mention or message gets -1, which is not a
	 * resource id.
	 */
	public static int getNewCountPluralsResId(String contentsKey) {
		return pick(contentsKey, R.plurals.notify_home_new_count, R.plurals.notify_mention_new_count,
				R.plurals.notify_message_new_count);
	}

	/**
	 * Plurals for the total count, which the update service's setResultCount stores as unread plus
	 * new.
	 */
	public static int getTotalCountPluralsResId(String contentsKey) {
		return pick(contentsKey, R.plurals.notify_home_total_count, R.plurals.notify_mention_total_count,
				R.plurals.notify_message_total_count);
	}

	/** 引数: スクリーン名, 新着件数の表示 */
	public static int getNotificationTextResId(String contentsKey) {
		return pick(contentsKey, R.string.notify_home_text, R.string.notify_mention_text,
				R.string.notify_message_text);
	}

	/** 引数: スクリーン名 */
	public static int getNotificationTitleResId(String contentsKey) {
		return pick(contentsKey, R.string.notify_home_title, R.string.notify_mention_title,
				R.string.notify_message_title);
	}

	/** 引数: 新着件数の表示, 合計件数の表示 */
	public static int getNotificationSummaryResId(String contentsKey) {
		return pick(contentsKey, R.string.notify_home_summary, R.string.notify_mention_summary,
				R.string.notify_message_summary);
	}
}
