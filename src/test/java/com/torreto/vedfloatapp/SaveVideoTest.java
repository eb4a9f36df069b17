/*
 * Checks that saving the playing video through the favourite icon stores the title, thumbnail and
 * embed source that the provider server answers with, and covers the cases that save nothing. Each
 * test builds a playlist through FavoritesScreenTest. It then opens FullScreenStreamingService
 * through FloatingServicesTest and taps the favourite icon to get the dialog. Saving completes
 * after the provider call returns, so savedIn polls the shared PlaylistDataSource while running
 * the main looper. All tests in the class share one ProviderServer.
 */
package com.torreto.vedfloatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import providers.ProviderServer;

/** Saving the playing video, with the providers answered by stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoTest {

    /**
     * Static, so the server is created once for the class by startProviders and closed by
     * stopProviders, rather than once per test.
     */
    static ProviderServer server;
    FloatingServicesTest services = new FloatingServicesTest();
    FavoritesScreenTest favorites = new FavoritesScreenTest();
    AllPlaylistsDataSource playlists;
    PlaylistDataSource videos;

    @BeforeClass
    public static void startProviders() throws Exception {
        server = new ProviderServer();
    }

    @AfterClass
    public static void stopProviders() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        services.startWatcher();
        favorites.setUp();
        // These are the data sources owned by the favorites helper, so the assertions read the
        // same tables that the app writes.
        playlists = favorites.playlists;
        videos = favorites.videos;
    }

    /**
     * Set by favorite() and by the loop in the second test. Later steps read its iv_favorite to
     * tap it again or to check its drawable.
     */
    FullScreenStreamingService player;

    /** Plays the link and taps the favourite icon; returns the dialog it opened. */
    Dialog favorite(String link) {
        player = services.player(link, R.id.iv_mid_screen).get();
        player.iv_favorite.performClick();
        // The latest dialog is the one the click just opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits, bounded, for the provider's answer to be saved. */
    int savedIn(int playlistId, int expected) throws InterruptedException {
        // The loop stops once the count reaches expected, or after 200 rounds of about 25 ms,
        // which is roughly five seconds. Each round idles the main looper so that callbacks posted
        // by the save can run.
        for (int i = 0; i < 200 && videos.getPlaylistCount(playlistId) < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The count is returned even when it stays below expected. The caller's assertEquals then
        // shows the real count, and a case that saves nothing can be tested by waiting for one
        // more video than should exist.
        return videos.getPlaylistCount(playlistId);
    }

    @Test
    public void savingAsksEachProviderForTitleAndThumbnail() throws Exception {
        // addPlaylist returns the new playlist's id, which savedIn and the video queries use as
        // the key.
        int later = favorites.addPlaylist("Watch later");
        String[][] cases = {
                {"https://youtu.be/aB3dE5fG7hJ", "Learning to fly", "https://i.ytimg.com/vi/aB3dE5fG7hJ/0.jpg", "http://www.youtube.com/embed/aB3dE5fG7hJ"},
                {"https://m.youtube.com/watch?v=kL9mN1pQ2rS&itct=x", "A walk in the park", "https://i.ytimg.com/vi/kL9mN1pQ2rS/0.jpg", "http://www.youtube.com/embed/kL9mN1pQ2rS"},
                {"https://www.dailymotion.com/video/x8abc12", "Mountain bike downhill", "https://dailymotion.com/thumbnail/video/x8abc12", "http://www.dailymotion.com/embed/video/x8abc12"},
                {"https://vimeo.com/123456789", "The new player", "https://i.vimeocdn.com/video/555_640.jpg", "https://player.vimeo.com/video/123456789"},
                {"https://www.facebook.com/cook/videos/987654321012345/", "Cooking pasta at home", "https://graph.facebook.com/987654321012345/picture", "https://www.facebook.com/video/embed?video_id=987654321012345"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            ListView list = favorite(c[0]).findViewById(R.id.listView);
            shadowOf(list).populateItems();
            assertEquals("Watch later", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
            shadowOf(list).performItemClick(0);
            assertEquals(R.drawable.fav_checked, services.resourceOf(player.iv_favorite.getDrawable()));
            // Every case saves into the same playlist, so after the case at index i the count is i
            // + 1. The link is the assertion message.
            assertEquals(c[0], i + 1, savedIn(later, i + 1));
            // Index 0 is the newest video, as StorageTest shows, so this is the video this case
            // just saved.
            Playlist saved = videos.getAllFromPlaylist(later).get(0);
            assertEquals(c[1], saved.getTitle());
            assertEquals(c[2], saved.getImage());
            assertEquals(c[3], saved.getSrc());
            assertEquals(c[0], saved.getUrl());
        }

        // A new title makes a new playlist and saves the video there.
        videos.removeAllItemFromAllPlaylist(later);
        // The playlist was emptied just before this, so saving the Vimeo link again is not refused
        // as a duplicate.
        Dialog dialog = favorite(cases[3][0]);
        ((EditText) dialog.findViewById(R.id.et_popup)).setText("Vimeo picks");
        dialog.findViewById(R.id.btn_popup_yes).performClick();
        // The newest playlist comes first, so index 0 is the playlist the dialog has just created.
        AllPlaylists picks = playlists.getAllFromAllPlaylist().get(0);
        assertEquals("Vimeo picks", picks.getTitle());
        assertEquals(1, savedIn(picks.getId(), 1));

        // The favourites screen then shows the playlist's count.
        assertEquals("1", ((TextView) FavoritesScreenTest.row(favorites.open(), 0).findViewById(R.id.allp_count)).getText().toString());
        // The row count and image come from the video saved into the new playlist.
        assertEquals("https://i.vimeocdn.com/video/555_640.jpg", videos.getLastPlaylistImage(picks.getId()));
    }

    @Test
    public void emptyTitleSavedVideoAndUnknownIdSaveNothing() throws Exception {
        int later = favorites.addPlaylist("Watch later");
        Dialog dialog = favorite("https://youtu.be/aB3dE5fG7hJ");
        // The title field is left empty, so pressing yes only shows a toast. The playlist count
        // stays at the single "Watch later".
        dialog.findViewById(R.id.btn_popup_yes).performClick();
        assertEquals("Please Enter title !", FavoritesScreenTest.toast());
        assertEquals(1, playlists.getAllFromAllPlaylist().size());

        ListView list = dialog.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals(1, savedIn(later, 1));
        // Once the video is saved, tapping the icon again gives the duplicate toast instead of
        // saving a second time.
        player.iv_favorite.performClick();
        assertEquals("Video already exist !", FavoritesScreenTest.toast());

        favorite("https://youtu.be/aB3dE5fG7hJ");
        assertEquals(R.drawable.fav_checked, services.resourceOf(player.iv_favorite.getDrawable()));
        assertEquals("Video already exist !", FavoritesScreenTest.toast());

        list = favorite("https://youtu.be/unknownId00").findViewById(R.id.listView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The YouTube answer for this id has no items, so waiting for 2 runs the full bound and
        // still returns 1.
        assertEquals(1, savedIn(later, 2));
        assertTrue(videos.getAllFromPlaylist(later).get(0).getSrc().endsWith("aB3dE5fG7hJ"));

        // Other text copied while the icons show: the player still opens, and saving saves nothing.
        for (String other : new String[]{"word", "https://example.com/video/1"}) {
            FreeStreamIconsService icons = services.iconsFor("https://youtu.be/aB3dE5fG7hJ");
            services.copy(other);
            player = services.player(icons, R.id.iv_mid_screen).get();
            player.iv_favorite.performClick();
            list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(0);
            // The count is read at once, without savedIn, because no save is expected.
            assertEquals(1, videos.getPlaylistCount(later));
        }
    }
}
