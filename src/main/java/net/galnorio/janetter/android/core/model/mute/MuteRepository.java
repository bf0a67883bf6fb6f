/*
 * Stores mute rules of one type in the shared mutes table, each as JSON plus a copy of expire_at
 * that SQL can use for cleanup. forType binds an instance to a type, and only add and list use
 * that type; update and delete go by the item's id alone. list first purges the expired rows of
 * its type, then decodes the rest and writes their row ids back into the items.
 */
package net.galnorio.janetter.android.core.model.mute;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.data.db.AppDatabase;
import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * 種類ごとのミュート (0 ユーザー、1 語句、2 アプリ)
 */
public class MuteRepository
{
	public static final int TYPE_USER = 0;
	public static final int TYPE_WORD = 1;
	public static final int TYPE_APP = 2;

	private static final String TABLE = "mutes";
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS mutes (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " type INTEGER NOT NULL, expire_at INTEGER NOT NULL, json TEXT NOT NULL)";

	private final SQLiteDatabase db;
	private final int type;

	private MuteRepository(Context context, int type)
	{
		this.db = AppDatabase.open(context, CREATE_SQL);
		this.type = type;
	}

	public static MuteRepository forType(Context context, int type)
	{
		return new MuteRepository(context, type);
	}

	/**
	 * Stores the mute and sets its id.
	 */
	public void add(MuteItem item)
	{
		ContentValues values = values(item);
		values.put("type", type);
		// insert returns the new row id, or -1 on failure, and that value becomes the item's id
		// for later update and delete.
		item.id = db.insert(TABLE, null, values);
	}

	public void update(MuteItem item)
	{
		// values leaves type out, so an update never moves a mute to another type.
		db.update(TABLE, values(item), "id = ?", new String[] { String.valueOf(item.id) });
	}

	public void delete(MuteItem item)
	{
		db.delete(TABLE, "id = ?", new String[] { String.valueOf(item.id) });
	}

	/**
	 * Removes the mutes past their expiry.
	 *
	 * @return the live mutes of this type in the order they were added
	 */
	public List<MuteItem> list()
	{
		String typeArg = String.valueOf(type);
		// Rows with expire_at 0 never match, so unlimited mutes stay. A row whose deadline equals
		// now is removed, which matches MuteItem.isExpired.
		db.delete(TABLE, "type = ? AND expire_at > 0 AND expire_at <= ?",
				new String[] { typeArg, String.valueOf(System.currentTimeMillis()) });

		List<MuteItem> items = new ArrayList<MuteItem>();
		Cursor cursor = db.query(TABLE, new String[] { "id", "json" }, "type = ?", new String[] { typeArg }, null, null, "id");
		try
		{
			while (cursor.moveToNext())
			{
				MuteItem item = JsonMapper.fromJson(cursor.getString(1), MuteItem.class);
				// id comes from the column after decoding, so the row id is always the one that
				// later update and delete use.
				item.id = cursor.getLong(0);
				items.add(item);
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	private static ContentValues values(MuteItem item)
	{
		ContentValues values = new ContentValues();
		values.put("expire_at", item.getExpireAt());
		values.put("json", JsonMapper.toJson(item));
		return values;
	}
}
