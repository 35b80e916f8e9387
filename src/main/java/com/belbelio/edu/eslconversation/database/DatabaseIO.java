/*
 * Keeps one SQLiteOpenHelper for the app, built on the application context. On first open,
 * onCreate makes one table per name in TABLES, all with the same columns, and fills each from the
 * asset's JSON array under that table's name. getItems reads a table back as string-valued
 * JSONObjects ordered by id, and updateFavorite writes the one column that changes afterwards.
 */
package com.belbelio.edu.eslconversation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's SQLite database. It is created on first use from assets/database.json, which holds the
 * rows of every table in KEYConstants.TABLES.
 */
public class DatabaseIO extends SQLiteOpenHelper implements KEYConstants {
	private static DatabaseIO instance;
	private final Context context;

	/**
	 * Version 1 with an empty onUpgrade, so the schema comes from onCreate alone.
	 */
	private DatabaseIO(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	public static synchronized DatabaseIO database(Context context) {
		if (instance == null) {
			instance = new DatabaseIO(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Any failure here is rethrown: a missing asset, a table absent from the JSON or a row
		// without "title". SQLiteOpenHelper runs onCreate in a transaction, so the throw rolls the
		// database back rather than leaving it half filled.
		try (InputStream in = context.getAssets().open("database.json")) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, title TEXT NOT NULL, "
						+ "\"desc\" TEXT, favorite INTEGER NOT NULL DEFAULT 0, audio TEXT)");
				JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// The id is left out, so SQLite numbers a fresh table's rows 1, 2, 3 in insert
					// order. optString with a null fallback stores SQL NULL for a missing key.
					db.execSQL("INSERT INTO " + table + " (title, \"desc\", audio) VALUES (?, ?, ?)",
							new Object[]{row.getString("title"), row.optString("desc", null),
									row.optString("audio", null)});
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The rows of a table, each with its non-null columns as strings: "id", "title", "desc",
	 * "favorite" ("0" or "1") and "audio".
	 */
	public ArrayList<JSONObject> getItems(int tableIndex) {
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		// Ordering by id returns the rows in the JSON file's order.
		try (Cursor cursor = getReadableDatabase().query(TABLES[tableIndex], null, null, null, null,
				null, "id")) {
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Null columns are skipped, so a row without audio has no "audio" key at all
					// rather than a null value.
					if (!cursor.isNull(i)) {
						item.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Flips the favorite flag of a row: isFavorite is its state now, so true clears it.
	 *
	 * @return the number of rows changed, or -1 on failure.
	 */
	public int updateFavorite(int id, boolean isFavorite, int tableIndex) {
		try {
			ContentValues values = new ContentValues();
			values.put("favorite", isFavorite ? 0 : 1);
			// Matches by id in the table at tableIndex; an id that no row has changes nothing and
			// returns 0.
			return getWritableDatabase().update(TABLES[tableIndex], values, "id = ?",
					new String[]{String.valueOf(id)});
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
