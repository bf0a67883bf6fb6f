/*
 * Converts between JSON and objects with one shared Gson instance, turning empty input or parse
 * errors into null instead of exceptions.
 */
package net.galnorio.janetter.android.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON とオブジェクトの変換
 */
public final class JsonMapper
{
	private static final String TAG = JsonMapper.class.getSimpleName();

	private static final Gson gson = new Gson();

	private JsonMapper()
	{
	}

	/**
	 * @return 変換したオブジェクト。JSON が空か読めなければ null
	 */
	public static <T> T fromJson(String json, Class<T> type)
	{
		// null and "" both give null without calling Gson.
		if (json == null || json.length() == 0) return null;
		try
		{
			return gson.fromJson(json, type);
		}
		catch (JsonParseException e)
		{
			// A parse error gives the same null as empty input, so callers cannot tell the two
			// apart.
			AppLog.warn(TAG, "fromJson: " + e.toString());
			return null;
		}
	}

	public static String toJson(Object value)
	{
		return gson.toJson(value);
	}
}
