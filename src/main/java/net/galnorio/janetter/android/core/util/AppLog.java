/*
 * Thin static wrappers over android.util.Log, one per level, passing the tag and message through
 * unchanged.
 */
package net.galnorio.janetter.android.core.util;

import android.util.Log;

/**
 * ログ出力
 */
public final class AppLog
{
	private AppLog()
	{
	}

	public static void verbose(String tag, String message)
	{
		Log.v(tag, message);
	}

	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}
}
