/*
 * Keeps a process-wide map from contents key to notification id. Each key gets a stable id
 * distinct from every other key's and from REFRESH_ALL_ID until cleanup empties the map.
 */
package net.galnorio.janetter.android.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリ終了時の後始末と、コンテンツキーごとの通知ID
 */
public final class AppCleaner {
	/** 全タイムライン更新中の通知ID。コンテンツキーには使いません */
	public static final int REFRESH_ALL_ID = -1;

	private static final Map<String, Integer> notificationIds = new HashMap<String, Integer>();

	private AppCleaner() {
	}

	/**
	 * コンテンツキーの通知IDを返します。キーのハッシュ値を基に、他のキーと重なる場合と -1 は避けます
	 */
	public static synchronized int getNotificationId(String contentsKey) {
		Integer id = notificationIds.get(contentsKey);
		if (id != null) return id;
		// The key's hash is the first candidate, 0 for a null key. A taken value or -1 moves it up
		// by one: hash -1 becomes 0, and if another key holds 0 it becomes 1.
		int candidate = (contentsKey == null) ? 0 : contentsKey.hashCode();
		while (candidate == REFRESH_ALL_ID || notificationIds.containsValue(candidate)) {
			candidate++;
		}
		notificationIds.put(contentsKey, candidate);
		return candidate;
	}

	/**
	 * アプリ終了時に呼ばれます
	 */
	public static synchronized void cleanup() {
		// After clearing, a key may get a different id than before.
		notificationIds.clear();
	}
}
