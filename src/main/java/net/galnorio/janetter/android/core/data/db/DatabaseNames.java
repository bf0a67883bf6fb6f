/*
 * Builds one file name per account and timeline key, encoding the key so that it is usable as a
 * file name.
 */
package net.galnorio.janetter.android.core.data.db;

import java.nio.charset.Charset;

/**
 * タイムラインごとのツイート DB のファイル名
 */
public final class DatabaseNames
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private DatabaseNames()
	{
	}

	/**
	 * @return "tweets-&lt;accountId&gt;-&lt;contentsKey&gt;.sqlite", e.g. "tweets-12-home.12.sqlite".
	 *         Bytes of the key other than letters, digits, '.', '-' and '_' are percent-encoded.
	 */
	public static String buildName(long accountId, String contentsKey)
	{
		StringBuilder sb = new StringBuilder("tweets-").append(accountId).append('-');
		for (byte b : contentsKey.getBytes(UTF8))
		{
			// Masking turns a negative byte into 0 to 255, so each byte maps to one character or
			// one escape.
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_')
			{
				sb.append(c);
			}
			else
			{
				// Example: key "a b" gives "tweets-12-a%20b.sqlite". '%' is itself escaped, so
				// different keys never share a name.
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return sb.append(".sqlite").toString();
	}
}
