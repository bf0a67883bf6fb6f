/*
 * Stores drafts as JSON text in an SQLite table, one row each. The row id is the draft's identity:
 * save writes it into the draft, list restores it from the row, and delete matches on it.
 */
package net.galnorio.janetter.android.core.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.model.Draft;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * 下書きの保存、一覧、削除
 */
public class DraftStore
{
	private static final String TABLE = "drafts";
	/**
	 * IF NOT EXISTS means running this on a database that already has the table leaves the table
	 * and its rows as they are.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS drafts"
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)";

	private final SQLiteDatabase db;

	public DraftStore(Context context)
	{
		db = AppDatabase.open(context, CREATE_SQL);
	}

	/**
	 * Stores the draft as a new one and sets its id.
	 */
	public void save(Draft draft)
	{
		ContentValues values = new ContentValues();
		values.put("json", JsonMapper.toJson(draft));
		// insert returns -1 on failure, and that then becomes the draft's id; saving a draft that
		// already has an id inserts a second row rather than updating.
		draft.id = db.insert(TABLE, null, values);
	}

	/**
	 * @return every draft, newest first
	 */
	public List<Draft> list()
	{
		List<Draft> drafts = new ArrayList<Draft>();
		Cursor cursor = db.query(TABLE, new String[] { "id", "json" }, null, null, null, null, "id DESC");
		try
		{
			while (cursor.moveToNext())
			{
				Draft draft = JsonMapper.fromJson(cursor.getString(1), Draft.class);
				// The id is set from the row after parsing, overriding whatever the JSON held,
				// because save serialised the draft before insert assigned it.
				draft.id = cursor.getLong(0);
				drafts.add(draft);
			}
		}
		finally
		{
			cursor.close();
		}
		return drafts;
	}

	public void delete(Draft draft)
	{
		db.delete(TABLE, "id = ?", new String[] { String.valueOf(draft.id) });
	}
}
