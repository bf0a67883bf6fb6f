/*
 * Keeps a single SQLiteOpenHelper for the app's database file and lets each store register its
 * table by passing its CREATE statement to open. open and closeAll are synchronized on the class,
 * so stores on several threads share one helper.
 */
package net.galnorio.janetter.android.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * アプリ本体の SQLite ファイル (accounts, timelines, drafts, mutes ...)。
 * 各ストアは自分のテーブルを CREATE TABLE IF NOT EXISTS で最初の利用時に作る。
 */
public final class AppDatabase extends SQLiteOpenHelper
{
	private static final String NAME = "janetter.sqlite";

	private static AppDatabase instance = null;

	private final String path;
	private final Set<String> createdTables = new HashSet<String>();

	private AppDatabase(Context context)
	{
		// The version is 1 and onCreate and onUpgrade are empty, so the schema comes only from the
		// statements passed to open.
		super(context, NAME, null, 1);
		path = context.getDatabasePath(NAME).getPath();
	}

	/**
	 * @param createSql the caller's CREATE TABLE IF NOT EXISTS statement, run once per open file
	 */
	public static synchronized SQLiteDatabase open(Context context, String createSql)
	{
		Context app = context.getApplicationContext();
		// A new data directory (a new application) gets its own file.
		if (instance == null || !instance.path.equals(app.getDatabasePath(NAME).getPath()))
		{
			// The old helper is closed before the new one takes its place.
			closeAll();
			instance = new AppDatabase(app);
		}
		SQLiteDatabase db = instance.getWritableDatabase();
		// Statements are keyed by their exact SQL text. After closeAll, a new helper runs each
		// statement again, which IF NOT EXISTS makes harmless.
		if (instance.createdTables.add(createSql)) db.execSQL(createSql);
		return db;
	}

	/**
	 * Reads the JSON in column 0 of every row, then closes the cursor.
	 */
	public static <T> List<T> readJson(Cursor cursor, Class<T> type)
	{
		List<T> items = new ArrayList<T>();
		try
		{
			while (cursor.moveToNext())
			{
				items.add(JsonMapper.fromJson(cursor.getString(0), type));
			}
		}
		finally
		{
			// The cursor is closed even when a row fails to parse, and the exception then
			// propagates.
			cursor.close();
		}
		return items;
	}

	static synchronized void closeAll()
	{
		if (instance != null) instance.close();
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
