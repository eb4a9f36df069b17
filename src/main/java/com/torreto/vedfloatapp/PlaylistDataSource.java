package com.torreto.vedfloatapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the playlist table of saved videos. Like AllPlaylistsDataSource, it keeps the
 * writable database of the shared helper.
 */
public class PlaylistDataSource {

    private final String TABLE_NAME = "playlist";
    private SQLiteDatabase db;

    public PlaylistDataSource(MySQLiteOpenHelper helper) {
        this.db = helper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long addToPlaylist(Playlist playlist) {

        ContentValues values = new ContentValues();

        values.put("title", playlist.getTitle());
        values.put("image", playlist.getImage());
        values.put("src", playlist.getSrc());
        values.put("url", playlist.getUrl());
        values.put("playlist_id", playlist.getPlaylist_id());

        return db.insert(TABLE_NAME, null, values);
    }

    public boolean checkIfExists(String src) {
        if (src == null) return false; // as src = NULL, it matches no row
        Cursor c = db.query(TABLE_NAME, new String[]{"_id"}, "src=?", new String[]{src}, null, null, null);
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    /**
     * The image of the playlist's newest video, or null when the playlist has none.
     */
    public String getLastPlaylistImage(int playlistId) {
        Cursor c = db.query(TABLE_NAME, new String[]{"image"}, "playlist_id=?", new String[]{"" + playlistId}, null, null, "_id desc", "1");
        String image = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return image;
    }

    public int getPlaylistCount(int playlistId) {
        Cursor c = db.query(TABLE_NAME, new String[]{"_id"}, "playlist_id=?", new String[]{"" + playlistId}, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public void removeAllItemFromAllPlaylist(int playlistId) {
        db.delete(TABLE_NAME, "playlist_id=?", new String[]{Integer.toString(playlistId)});
    }

    /**
     * The playlist's videos, newest first.
     */
    public ArrayList<Playlist> getAllFromPlaylist(int playlistId) {

        ArrayList<Playlist> videos = new ArrayList<>();

        Cursor c = db.query(TABLE_NAME, new String[]{"title", "image", "src", "url", "playlist_id"}, "playlist_id=?", new String[]{"" + playlistId}, null, null, "_id desc");

        while (c.moveToNext()) {
            videos.add(new Playlist(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
        }
        c.close();

        return videos;
    }
}
