/*
 * Keeps the app's modules in one SQLite table. The table is created and filled from the
 * modules.json asset only the first time the database is opened; later openings read the stored
 * rows and never read the asset again. getFirstModuleId picks the lowest id, getModuleById returns
 * a row's guid, type and data, and getWebByModuleId returns only rows whose type is Web. When no
 * row matches, these return -1 or null.
 */
package com.wellaren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaren.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's database of modules, filled from assets/modules.json when it is created.
 */
public final class DbManager extends SQLiteOpenHelper {

    private final Context context;

    public DbManager(Context context) {
        // Version 1, and onUpgrade does nothing, so a changed modules.json reaches an existing
        // install only once the database file is gone.
        super(context, "wellaren.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns match the JSON keys read below; web_type and data may hold NULL, while guid
        // and type must not.
        db.execSQL("CREATE TABLE modules (id INTEGER PRIMARY KEY, guid TEXT NOT NULL, type TEXT NOT NULL, "
                + "web_type TEXT, data TEXT)");
        try {
            JSONArray modules = new JSONArray(FileUtils.readText(context.getAssets().open("modules.json")));
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", module.getLong("id"));
                values.put("guid", module.getString("guid"));
                values.put("type", module.getString("type"));
                // When the webType key is absent, optString's null fallback stores SQL NULL.
                values.put("web_type", module.optString("webType", null));
                values.put("data", module.getString("data"));
                // Insert-or-throw: a duplicate id or a NOT NULL violation stops the whole fill
                // instead of skipping the entry.
                db.insertOrThrow("modules", null, values);
            }
        } catch (IOException | JSONException ex) {
            // onCreate cannot throw checked exceptions, so the failure is rethrown unchecked. The
            // helper's creation transaction is rolled back, and the next open tries again from the
            // asset.
            throw new IllegalStateException("modules.json could not be loaded", ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getFirstModuleId() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM modules ORDER BY id LIMIT 1", null)) {
            // Returns -1 when the table is empty; MainActivity uses this value as the default
            // ModuleId extra.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    public Module getModuleById(long moduleId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT guid, type, data FROM modules WHERE id = ?",
                new String[] {String.valueOf(moduleId)})) {
            // Returns null for an unknown id, and MainActivity.refresh would then fail on
            // module.getType().
            return cursor.moveToFirst() ? new Module(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

    public Web getWebByModuleId(long moduleId) {
        // Because of the type filter, a Forum module's id gives null here even though the row
        // exists.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT web_type, data FROM modules WHERE id = ? AND type = 'Web'",
                new String[] {String.valueOf(moduleId)})) {
            return cursor.moveToFirst() ? new Web(cursor.getString(0), cursor.getString(1)) : null;
        }
    }
}
