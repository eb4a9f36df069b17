package com.torreto.vedfloatapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the two tables of PLAYLIST_DB: allPlaylists, the named playlists, and playlist, the saved
 * videos, each tied to its playlist by playlist_id.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE allPlaylists (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, image TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image TEXT, src TEXT NOT NULL, url TEXT, playlist_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
