package com.reyun.game.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reyun.game.sdk.ModuleName;

import java.util.EnumMap;
import java.util.Map;

/**
 * A module's store of records not yet sent: id, what (event type), value (UTF-8 JSON), priority.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TABLE = "records";
    /** Records handed out per query; the resend asks again after each batch. */
    private static final String BATCH = "20";
    private static final Map<ModuleName, DatabaseManager> managers = new EnumMap<>(ModuleName.class);
    private final Context context;

    private DatabaseManager(Context context, ModuleName module) {
        super(context, "reyun_" + module.name() + ".db", null, 1);
        this.context = context;
    }

    /** The module's store, opened again when the app context is another one. */
    public static synchronized DatabaseManager getDatabase(Context context, ModuleName module) {
        Context app = context.getApplicationContext();
        DatabaseManager db = managers.get(module);
        if (db == null || db.context != app) {
            if (db != null) {
                db.close();
            }
            db = new DatabaseManager(app, module);
            managers.put(module, db);
        }
        return db;
    }

    public static synchronized void close(ModuleName module) {
        DatabaseManager db = managers.remove(module);
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, what TEXT, value BLOB, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long insert(ContentValues values) {
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The oldest records of this priority, at most one batch. */
    public synchronized QueryResult query(int priority) {
        QueryResult result = new QueryResult();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "what", "value"}, "priority = ?",
                new String[]{String.valueOf(priority)}, null, null, "id", BATCH)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                row.put("id", c.getLong(0));
                row.put("what", c.getString(1));
                row.put("value", c.getBlob(2));
                row.put("priority", priority);
                result.records.add(row);
            }
        }
        return result;
    }

    /** Returns how many records went: 0 when another resend took it first. */
    public synchronized int delete(String id) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
