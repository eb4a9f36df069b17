/*
 * Shows the videos stored under one playlist id and puts a video's link on the clipboard when its
 * row is tapped. onCreate sets the action bar title from the playlist_name extra and opens
 * PLAYLIST_DB through PlaylistDataSource. It loads the playlist's rows on the main thread into one
 * final list. The adapter's getView and the click listener both index that same list, so a
 * position in the ListView is always a position in it.
 */
package com.torreto.vedfloatapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The videos saved in one playlist, given by the "playlist_id" and "playlist_name" extras. A tap
 * copies the video's link, which ClipboardService turns into the floating icons.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setTitle(getIntent().getStringExtra("playlist_name"));

        // Uses the same database name and version 1 as the other screens and the tests, so all of
        // them read and write one file.
        PlaylistDataSource dataSource = new PlaylistDataSource(new MySQLiteOpenHelper(this, "PLAYLIST_DB", null, 1));
        // A missing playlist_id extra falls back to 0; if no row has that playlist_id, the list is
        // empty and the screen shows no rows.
        final ArrayList<Playlist> videos = dataSource.getAllFromPlaylist(getIntent().getIntExtra("playlist_id", 0));

        ListView listView = findViewById(R.id.lv_videos);
        listView.setAdapter(new ArrayAdapter<Playlist>(this, R.layout.video_item, R.id.tv_video_title, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses video_item and fills tv_video_title from the
                // item's toString; the next line overwrites that text with the stored title.
                View view = super.getView(position, convertView, parent);

                ((TextView) view.findViewById(R.id.tv_video_title)).setText(videos.get(position).getTitle());
                // Picasso fetches the stored image URL off the main thread and sets it into the
                // row's ImageView when it arrives.
                Picasso.with(getContext()).load(videos.get(position).getImage()).into((ImageView) view.findViewById(R.id.iv_video));

                return view;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the url column, the link the video was saved from, and not src; i indexes
                // the same list the adapter was built on.
                clipboard.setPrimaryClip(ClipData.newPlainText("video", videos.get(i).getUrl()));
            }
        });
    }
}
