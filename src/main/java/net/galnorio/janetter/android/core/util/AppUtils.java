/*
 * Small static helpers: string checks, list-to-array conversion, a stream file copy that reports
 * failure as false, and resolving a file or content Uri to a path.
 */
package net.galnorio.janetter.android.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文字列・ファイルなどの小さな共通処理
 */
public final class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/** Twitter のスクリーン名 (英数字と _ で 1〜15 文字) */
	private static final Pattern SCREEN_NAME = Pattern.compile("[A-Za-z0-9_]{1,15}");

	private AppUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isScreenName(String s) {
		return s != null && SCREEN_NAME.matcher(s).matches();
	}

	public static long[] toLongArray(List<Long> list) {
		long[] array = new long[list.size()];
		for (int i = 0; i < array.length; i++) {
			// Unboxing throws NullPointerException if the list holds a null.
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * ファイルをコピーします
	 * @return 成功したら true
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		// The destination is created or overwritten, and copying stops when read returns 0 or
		// less.
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The finally block still closes both streams after this return; any IOException is
			// logged and turned into false.
			return true;
		} catch (IOException e) {
			AppLog.warn(TAG, "copyFile: " + e.toString());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Close errors are logged and never thrown, so they cannot replace the copy's result.
	 */
	private static void close(java.io.Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			AppLog.warn(TAG, "close: " + e.toString());
		}
	}

	/**
	 * content:// または file:// の Uri が指すファイルのパスを取得します
	 * @return パス。分からなければ null
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other schemes go to the content resolver for the DATA column; a missing cursor or an
		// empty one gives null.
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
