/*
 * Counts launches in the default preferences to decide when to ask for a review. shouldShow adds
 * one per call and starts the count over when it reaches the limit, reset clears the count, and
 * neverAsk stops all later prompts. Once the never flag is set, shouldShow returns without
 * counting.
 */
package net.galnorio.janetter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * レビューのお願いを出す時期
 */
public final class ReviewPrompt {
	/** この回数起動するごとにお願いします */
	static final int LAUNCHES_BEFORE_ASK = 10;

	private static final String KEY_LAUNCH_COUNT = "review_launch_count";
	private static final String KEY_NEVER = "review_never";

	private ReviewPrompt() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 起動を1回数え、お願いする回になっていれば true を返します (数え直しになります)
	 */
	public static boolean shouldShow(Context context) {
		SharedPreferences p = prefs(context);
		if (p.getBoolean(KEY_NEVER, false)) {
			return false;
		}
		// Example: a stored 9 becomes 10, which meets the limit, so 0 is written back and true is
		// returned. A stored 3 becomes 4, which is saved, and false is returned.
		int count = p.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		boolean show = count >= LAUNCHES_BEFORE_ASK;
		p.edit().putInt(KEY_LAUNCH_COUNT, show ? 0 : count).commit();
		return show;
	}

	/** 起動回数を数え直します */
	public static void reset(Context context) {
		prefs(context).edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
	}

	/** 二度とお願いしません */
	public static void neverAsk(Context context) {
		prefs(context).edit().putBoolean(KEY_NEVER, true).commit();
	}
}
