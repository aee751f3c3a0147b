/*
 * Creates the SQLite schema for stored events. The Android helper calls onCreate once, when the
 * database file does not yet exist, to run the single table definition; callers supply the file
 * name and schema version.
 */
package com.obtador.tools.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventOpenHelper extends SQLiteOpenHelper {

    public static final String CREATE_EVENT = "create table event (" +
            "id integer primary key autoincrement," +
            "title text," +
            "date long," +
            "color int," +
            "note text)";

    public EventOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only on first creation of the database file, not on later opens of an existing one.
        db.execSQL(CREATE_EVENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
