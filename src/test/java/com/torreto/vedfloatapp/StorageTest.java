/*
 * Checks AllPlaylistsDataSource and PlaylistDataSource taken from one AllPlaylistsActivity.
 * Updates return the number of rows they changed. Lists come back newest first. Removing one
 * playlist's videos and then the playlist itself leaves the other playlist and its videos in
 * place.
 */
package com.torreto.vedfloatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void playlistsAndTheirVideosShareTheAppsDatabase() {
        AllPlaylistsActivity app = Robolectric.buildActivity(AllPlaylistsActivity.class).setup().get();
        AllPlaylistsDataSource playlists = app.dataSource;
        PlaylistDataSource videos = app.videoDataSource;

        // addAllPlaylists returns the new row id as a long, cast here to the int that the other
        // calls take.
        int music = (int) playlists.addAllPlaylists(new AllPlaylists("Music", "", 0));
        int news = (int) playlists.addAllPlaylists(new AllPlaylists("News", "", 0));
        assertEquals(1, playlists.updateAllPlaylistTitle("Songs", music));
        // The id 999 matches no row, so the update changes 0 rows.
        assertEquals(0, playlists.updateAllPlaylistTitle("None", 999));
        // The image and the count are stored on the playlist row itself, and the next reads return
        // them as they were set.
        assertEquals(1, playlists.updatePlaylistImage(music, "img", 3));
        ArrayList<AllPlaylists> all = playlists.getAllFromAllPlaylist();
        // News was added after Music, and it comes first in the list.
        assertEquals("News", all.get(0).getTitle());
        assertEquals("Songs", all.get(1).getTitle());
        assertEquals("img", all.get(1).getImage());
        assertEquals(3, all.get(1).getCount());

        // Before any video is added, a playlist has no last image, so the call returns null.
        assertNull(videos.getLastPlaylistImage(music));
        assertFalse(videos.checkIfExists("src1"));
        assertTrue(videos.addToPlaylist(new Playlist("One", "i1", "src1", "url1", music)) != -1);
        videos.addToPlaylist(new Playlist("Two", "i2", "src2", "url2", music));
        videos.addToPlaylist(new Playlist("Three", "i3", "src3", "url3", news));
        assertTrue(videos.checkIfExists("src1"));
        assertEquals(2, videos.getPlaylistCount(music));
        // i2 belongs to Two, the later of the two videos added to Music.
        assertEquals("i2", videos.getLastPlaylistImage(music));
        assertEquals("Two", videos.getAllFromPlaylist(music).get(0).getTitle());
        assertEquals(2, videos.getAllFromPlaylist(music).size());

        // The videos are removed before the playlist row. Afterwards Music counts 0 videos, while
        // News keeps its one video and remains the only playlist.
        videos.removeAllItemFromAllPlaylist(music);
        playlists.removeFromAllPlaylists(music);
        assertEquals(0, videos.getPlaylistCount(music));
        assertEquals(1, videos.getPlaylistCount(news));
        assertEquals(1, playlists.getAllFromAllPlaylist().size());
    }
}
