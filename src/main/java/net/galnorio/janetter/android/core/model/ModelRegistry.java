/*
 * Tracks, for each contents key, whether an update is running and the numbers from the last
 * result, all in one static map guarded by the class lock. Any method creates a key's State on
 * first touch, so reading an unseen key gives zeros or -1, never null. Callers bracket a refresh
 * with beginUpdate and endUpdate; isUpdateTimedOut tells when a begin mark has grown stale.
 */
package net.galnorio.janetter.android.core.model;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * コンテンツキーごとの更新状態と件数
 */
public final class ModelRegistry {
	/** 更新中の印が有効な時間。これを過ぎた印は重複扱いしません */
	static final long UPDATE_TIMEOUT_MILLIS = 3 * DateUtils.MINUTE_IN_MILLIS;

	private static final class State {
		/** 更新開始時刻 (elapsedRealtime)。更新中でなければ -1 */
		long updateStarted = -1;
		int resultState;
		int totalCount;
		int newCount;
		/** まだ見ていない件数 (addResultCount の累計) */
		int unreadCount;
	}

	private static final Map<String, State> states = new HashMap<String, State>();

	private ModelRegistry() {
	}

	/**
	 * Creates the State on demand. It is only called from synchronized methods, and that is what
	 * keeps access to the plain HashMap consistent.
	 */
	private static State get(String contentsKey) {
		State s = states.get(contentsKey);
		if (s == null) {
			s = new State();
			states.put(contentsKey, s);
		}
		return s;
	}

	public static synchronized void beginUpdate(String contentsKey) {
		get(contentsKey).updateStarted = SystemClock.elapsedRealtime();
	}

	public static synchronized void endUpdate(String contentsKey) {
		get(contentsKey).updateStarted = -1;
	}

	public static synchronized boolean isUpdating(String contentsKey) {
		return get(contentsKey).updateStarted >= 0;
	}

	public static synchronized boolean isUpdateTimedOut(String contentsKey) {
		long started = get(contentsKey).updateStarted;
		// elapsedRealtime does not jump when the wall clock is changed. Example: started at
		// 1,000,000 and now 1,200,001 gives 200,001, which is more than 180,000, so the update has
		// timed out.
		return started >= 0 && SystemClock.elapsedRealtime() - started > UPDATE_TIMEOUT_MILLIS;
	}

	/** 前回の結果 (状態・合計件数・新着件数) を消します。未読件数は残ります */
	public static synchronized void resetResult(String contentsKey) {
		State s = get(contentsKey);
		s.resultState = 0;
		s.totalCount = 0;
		s.newCount = 0;
	}

	public static synchronized void setResultState(String contentsKey, int resultState) {
		get(contentsKey).resultState = resultState;
	}

	public static synchronized void setTotalCount(String contentsKey, int count) {
		get(contentsKey).totalCount = count;
	}

	public static synchronized int getTotalCount(String contentsKey) {
		return get(contentsKey).totalCount;
	}

	public static synchronized void setNewCount(String contentsKey, int count) {
		get(contentsKey).newCount = count;
	}

	public static synchronized int getNewCount(String contentsKey) {
		return get(contentsKey).newCount;
	}

	/**
	 * Adds rather than replaces, so the count grows across refreshes until clear drops every key.
	 */
	public static synchronized void addResultCount(String contentsKey, int count) {
		get(contentsKey).unreadCount += count;
	}

	public static synchronized int countUnread(String contentsKey) {
		return get(contentsKey).unreadCount;
	}

	public static synchronized void clear() {
		states.clear();
	}
}
