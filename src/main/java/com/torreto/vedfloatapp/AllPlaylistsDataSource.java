/*
 * Reads and writes the allPlaylists table through one writable database obtained in the
 * constructor from the shared helper. Inserts and updates fill ContentValues keyed by the columns
 * title, image and count, and match rows by _id. getAllFromAllPlaylist returns every row as
 * AllPlaylists objects, newest _id first.
 */
package com.torreto.vedfloatapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AllPlaylistsDataSource {

    private final String TABLE_NAME = "allPlaylists";
    private SQLiteDatabase db;
    private MySQLiteOpenHelper helper;

    public AllPlaylistsDataSource(MySQLiteOpenHelper helper) {
        this.helper = helper;
        // The writable handle is opened once here, and every method reuses it.
        this.db = helper.getWritableDatabase();
    }

    public long addAllPlaylists (AllPlaylists allPlaylists){

        ContentValues onjeto = new ContentValues();

        onjeto.put("title", allPlaylists.getTitle());
        onjeto.put("image", allPlaylists.getImage());
        onjeto.put("count", allPlaylists.getCount());

        // insert returns the new row id, or -1 on failure; callers test for -1.
        return db.insert(TABLE_NAME, null, onjeto);
    }

    public int updateAllPlaylistTitle (String newTitle, int id){

        String where = "_id=?";

        ContentValues values = new ContentValues();

        values.put("title", newTitle);

        // The int id becomes the string bind argument for the _id=? placeholder; for example, 7
        // becomes "7".
        String[] id_string = {""+id};

        return db.update(TABLE_NAME, values, where, id_string);
    }

    public int updatePlaylistImage (int playlist_id, String image, int count){

        String where = "_id=?";

        ContentValues values = new ContentValues();

        values.put("image", image);
        values.put("count", count);

        String[] id_string = {""+playlist_id};

        return db.update(TABLE_NAME, values, where, id_string);
    }

    public void removeFromAllPlaylists(int allPlaylistsId){
        String where = "_id=?";
        // The number of deleted rows is discarded, so a missing id passes silently.
        db.delete(TABLE_NAME, where, new String[]{Integer.toString(allPlaylistsId)});
    }

    public ArrayList<AllPlaylists> getAllFromAllPlaylist (){

        ArrayList<AllPlaylists> aplaylist = new ArrayList<>();

        String tabela = TABLE_NAME;
        String[] colunas = {"_id","title","image", "count"};
        String selecao = null;
        String[] argumentos = null;
        String groupBy = null;
        String having = null;
        String orderBy = "_id desc";
        String limit = null;

        Cursor c = db.query(tabela, colunas, selecao, argumentos, groupBy, having, orderBy, limit);

        // On an empty result moveToFirst leaves the cursor after the end, so the loop does not run
        // and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()){

            // Columns are read by index in the order of colunas: 0 is _id, 1 is title, 2 is image
            // and 3 is count.
            int id = c.getInt(0);
            String title = c.getString(1);
            String image = c.getString(2);
            int count = c.getInt(3);

            AllPlaylists all = new AllPlaylists(title, image, count);
            all.setId(id);

            aplaylist.add(all);
            c.moveToNext();
        }
        c.close();

        return aplaylist;
    }
}
