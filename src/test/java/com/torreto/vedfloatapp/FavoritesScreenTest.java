/*
 * Drives the favourites screen from a real launch against the app's SQLite database. It checks the
 * overlay permission request, the playlist list and its offline panel, the add, rename and delete
 * dialogs, opening a playlist, the drawer's links and the rating prompt. setUp sets the
 * first-launch flag to false so every open goes from WelcomeActivity straight to
 * AllPlaylistsActivity. Test data goes in through the same helper and data sources the screens
 * use. Dialogs, toasts, popups and started intents are read back through Robolectric shadows, and
 * the main looper is idled so posted work has run before views are inspected.
 */
package com.torreto.vedfloatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {

    Context app = RuntimeEnvironment.getApplication();
    AllPlaylistsDataSource playlists;
    PlaylistDataSource videos;

    @Before
    public void setUp() {
        // Same database name and version as the screens use, so rows inserted here are the rows
        // the screens read.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app, "PLAYLIST_DB", null, 1);
        playlists = new AllPlaylistsDataSource(helper);
        videos = new PlaylistDataSource(helper);
        // Without this, the launch would show the guide instead, and the class check in
        // AppStartTest.next would fail.
        new PrefManager(app).setFirstTimeLaunch(false);
    }

    /** Opens the favourites screen the way the launcher does on a later launch. */
    AllPlaylistsActivity open() throws Exception {
        AllPlaylistsActivity activity = AppStartTest.next(AppStartTest.launch(), AllPlaylistsActivity.class);
        // Runs work posted to the main thread during creation before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    int addPlaylist(String title) {
        // The insert returns a long row id, narrowed to int because a video's playlist_id is an
        // int; each test playlist starts with an empty image string and count 0.
        return (int) playlists.addAllPlaylists(new AllPlaylists(title, "", 0));
    }

    /** "Music", then "News", each with one video; returns their ids. */
    int[] musicAndNews() {
        int music = addPlaylist("Music");
        int news = addPlaylist("News");
        // News is inserted after Music, so in the newest-first list Music sits at position 1,
        // which the delete and open tests rely on.
        videos.addToPlaylist(new Playlist("One", "https://img/1.jpg", "src1", "https://youtu.be/one", music));
        videos.addToPlaylist(new Playlist("Two", "https://img/2.jpg", "src2", "https://youtu.be/two", news));
        return new int[]{music, news};
    }

    static String toast() {
        // Reads toasts that use the app's custom layout through their tv_msg_toast view; the
        // permission toast is plain and is read with getTextOfLatestToast instead.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg_toast)).getText().toString();
    }

    static View row(AllPlaylistsActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are bound on layout, so the looper is idled first; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, and itemView would then throw.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static Dialog dialogAfter(View clicked) {
        clicked.performClick();
        // Returns whichever dialog was shown last, so it assumes the click opened a new one.
        return ShadowDialog.getLatestDialog();
    }

    static void fill(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_popup)).setText(text);
        // The yes button submits whatever text was set, including an empty string, which the tests
        // use to check the empty-title case.
        dialog.findViewById(R.id.btn_popup_yes).performClick();
    }

    @Test
    public void overlayPermissionIsAskedForAndTheAnswerDecides() throws Exception {
        // Overlays are not allowed by default under test, so opening the screen starts the system
        // overlay settings for this package and waits for a result.
        AllPlaylistsActivity refused = open();
        Intent asked = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.torreto.vedfloatapp", asked.getDataString());
        // The result code carries no decision here; while the permission is still refused, the
        // screen shows a toast and finishes.
        shadowOf(refused).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("Draw over other app permission not available. Closing the application", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // The settings screen answers RESULT_CANCELED whatever the user chose.
        AllPlaylistsActivity granted = open();
        // The permission is granted before the result arrives, so the same RESULT_CANCELED now
        // leads to starting ClipboardService instead of closing.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(granted).receiveResult(shadowOf(granted).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(granted.isFinishing());
        assertEquals(ClipboardService.class.getName(), shadowOf(granted).getNextStartedService().getComponent().getClassName());

        // The grant set above still holds, so this open must not ask for the overlay permission
        // again and starts ClipboardService directly.
        AllPlaylistsActivity allowed = open();
        assertFalse(Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(shadowOf(allowed).getNextStartedActivityForResult().intent.getAction()));
        assertEquals(ClipboardService.class.getName(), shadowOf(allowed).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listShowsPlaylistsNewestFirstWithCountAndImage() throws Exception {
        // Music gets two videos and News none, so the rows show counts 2 and 0, and only News
        // falls back to the empty-playlist drawable.
        int music = addPlaylist("Music");
        addPlaylist("News");
        videos.addToPlaylist(new Playlist("One", "https://img/1.jpg", "src1", "url1", music));
        videos.addToPlaylist(new Playlist("Two", "https://img/2.jpg", "src2", "url2", music));
        AllPlaylistsActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty_playlist).getVisibility());
        // News was inserted last and is listed first.
        assertEquals("News", ((TextView) row(activity, 0).findViewById(R.id.allp_title)).getText().toString());
        assertEquals("0", ((TextView) row(activity, 0).findViewById(R.id.allp_count)).getText().toString());
        ImageView empty = row(activity, 0).findViewById(R.id.allp_image);
        assertEquals(R.drawable.empty_item_playlist, shadowOf(empty.getDrawable()).getCreatedFromResId());
        assertEquals("Music", ((TextView) row(activity, 1).findViewById(R.id.allp_title)).getText().toString());
        assertEquals("2", ((TextView) row(activity, 1).findViewById(R.id.allp_count)).getText().toString());
        // A playlist that has videos shows its image with FIT_XY scaling.
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) row(activity, 1).findViewById(R.id.allp_image)).getScaleType());
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void offlineTheNetworkPanelShowsAndNothingIsAdded() throws Exception {
        addPlaylist("Music");
        // A null active network is what isNetworkAvailable reads as no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AllPlaylistsActivity offline = open();
        // Offline, the empty panel turns into a network notice and the list is hidden, even though
        // a playlist exists.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty_playlist).getVisibility());
        assertEquals(View.GONE, offline.recyclerView.getVisibility());
        assertEquals("Network not available !", ((TextView) offline.findViewById(R.id.tv_info)).getText().toString());
        ImageView info = offline.findViewById(R.id.iv_info);
        assertEquals(R.drawable.network_not_available, shadowOf(info.getDrawable()).getCreatedFromResId());

        // Offline, neither the menu item nor the empty panel opens the add dialog.
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.add_all_playlist));
        offline.findViewById(R.id.ll_empty_playlist).performClick();
        // Still null because no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addFromTheMenuAndFromTheEmptyPanel() throws Exception {
        AllPlaylistsActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_all_playlist));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty title only shows a toast; the dialog stays open and nothing is inserted.
        fill(dialog, "");
        assertEquals("Please enter a title !", toast());
        assertTrue(dialog.isShowing());
        assertTrue(playlists.getAllFromAllPlaylist().isEmpty());

        fill(dialog, "Music");
        assertEquals("Playlist added with success", toast());
        assertFalse(dialog.isShowing());
        // After the first add, the list becomes visible and its adapter already holds the new row
        // without reopening the screen.
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());

        // This second screen opens while Music exists; the panel's click listener still opens the
        // add dialog, and the result is checked in the database, which then holds only News.
        AllPlaylistsActivity empty = open();
        // The removal uses the id of the row read back through getAllFromAllPlaylist.
        playlists.removeFromAllPlaylists(playlists.getAllFromAllPlaylist().get(0).getId());
        fill(dialogAfter(empty.findViewById(R.id.ll_empty_playlist)), "News");
        assertEquals("News", playlists.getAllFromAllPlaylist().get(0).getTitle());
    }

    PopupMenu.OnMenuItemClickListener popupOfRow(AllPlaylistsActivity activity, int position) {
        // The more icon opens the row's popup menu; the test then calls the popup's listener
        // directly instead of tapping a menu entry.
        row(activity, position).findViewById(R.id.iv_more).performClick();
        return shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener();
    }

    @Test
    public void renameFromTheRowMenu() throws Exception {
        addPlaylist("Music");
        AllPlaylistsActivity activity = open();
        popupOfRow(activity, 0).onMenuItemClick(new RoboMenuItem(R.id.remane));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rename playlist", ((TextView) dialog.findViewById(R.id.tv_title_popup)).getText().toString());
        assertEquals("Music", ((EditText) dialog.findViewById(R.id.et_popup)).getText().toString());

        fill(dialog, "");
        assertEquals("Please enter a title !", toast());
        assertTrue(dialog.isShowing());

        fill(dialog, "Songs");
        assertEquals("Title renamed", toast());
        assertFalse(dialog.isShowing());
        // The new title is both stored and shown in the same row without reopening the screen.
        assertEquals("Songs", playlists.getAllFromAllPlaylist().get(0).getTitle());
        assertEquals("Songs", ((TextView) row(activity, 0).findViewById(R.id.allp_title)).getText().toString());
    }

    @Test
    public void deleteFromTheRowMenuRemovesThePlaylistAndItsVideos() throws Exception {
        int[] ids = musicAndNews();
        int music = ids[0], news = ids[1];
        AllPlaylistsActivity activity = open();

        // Position 1 is Music, because News was added after it.
        popupOfRow(activity, 1).onMenuItemClick(new RoboMenuItem(R.id.delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this playlist : Music ?",
                ((TextView) dialog.findViewById(R.id.tv_msg_popup)).getText().toString());
        // No closes the dialog and leaves both playlists in place.
        dialog.findViewById(R.id.btn_popup_no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, playlists.getAllFromAllPlaylist().size());

        popupOfRow(activity, 1).onMenuItemClick(new RoboMenuItem(R.id.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
        assertEquals("Playlist removed", toast());
        assertEquals(1, playlists.getAllFromAllPlaylist().size());
        assertEquals("News", playlists.getAllFromAllPlaylist().get(0).getTitle());
        // Deleting a playlist also removes its videos, while the other playlist's videos stay.
        assertEquals(0, videos.getPlaylistCount(music));
        assertEquals(1, videos.getPlaylistCount(news));
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void openingAPlaylistListsItsVideosAndATapCopiesTheLink() throws Exception {
        int music = musicAndNews()[0];
        AllPlaylistsActivity activity = open();

        // The tap target is the row's cl_container; the intent it starts carries the playlist's
        // row id and title as the extras MainActivity reads.
        row(activity, 1).findViewById(R.id.cl_container).performClick();
        // peekNextStartedActivity leaves the intent queued, so AppStartTest.next can consume it
        // below.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(music, intent.getIntExtra("playlist_id", -1));
        assertEquals("Music", intent.getStringExtra("playlist_name"));
        MainActivity main = AppStartTest.next(activity, MainActivity.class);
        assertEquals("Music", main.getSupportActionBar().getTitle());

        ListView list = main.findViewById(R.id.lv_videos);
        // The ListView has no child views until layout, so the shadow populates them before
        // getChildAt is used.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("One", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        // Tapping the row copies that video's url column, not its src, to the primary clip.
        shadowOf(list).performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://youtu.be/one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void drawerItemsOpenWhatTheyName() throws Exception {
        AllPlaylistsActivity activity = open();
        // Consumes the overlay permission request made on opening, so it is not taken for one of
        // the drawer's starts.
        shadowOf(activity).getNextStartedActivityForResult();
        NavigationView drawer = activity.findViewById(R.id.nv_side_bar);

        // Share wraps an ACTION_SEND intent in a chooser titled Send to, with the app's store page
        // as the text.
        drawer.getMenu().performIdentifierAction(R.id.share_app, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp", send.getStringExtra(Intent.EXTRA_TEXT));

        // By default, rate and more apps open market links.
        drawer.getMenu().performIdentifierAction(R.id.rate_app, 0);
        assertEquals("market://details?id=com.torreto.vedfloatapp", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.more_app, 0);
        assertEquals("market://developer?id=Sample+Studio+Co", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app, the market links fall back to the web ones.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, a start needs a matching activity. Only the two web links are
        // given a browser, so the market attempts fail and the screen falls back to the web URLs.
        for (String web : new String[]{"http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp",
                "https://play.google.com/store/apps/developer?id=Sample+Studio+Co"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        }
        drawer.getMenu().performIdentifierAction(R.id.rate_app, 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.torreto.vedfloatapp", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.more_app, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio+Co", shadowOf(activity).getNextStartedActivity().getDataString());
        // Turns checking off again so the settings and guide starts below are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        drawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The guide item sets the first-launch flag back to true and opens WelcomeActivity, which
        // then stays open showing the guide.
        drawer.getMenu().performIdentifierAction(R.id.guide, 0);
        assertTrue(new PrefManager(app).isFirstTimeLaunch());
        Activity guide = AppStartTest.next(activity, WelcomeActivity.class);
        assertFalse(guide.isFinishing());
    }

    @Test
    public void ratingPromptWithAPlaylistUntilRated() throws Exception {
        AllPlaylistsActivity none = open();
        // With no playlist, two seconds pass without a prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());

        addPlaylist("Music");
        // A screen that has a playlist but is destroyed before its delay ends shows no prompt
        // afterwards.
        Robolectric.buildActivity(AllPlaylistsActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());

        AllPlaylistsActivity activity = open();
        // The prompt appears between 1.9 and 2 seconds after opening, and not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Back does not dismiss the prompt.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());

        // ll_continuer marks the app as rated, closes the prompt and opens the market page.
        prompt.findViewById(R.id.ll_continuer).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(new PrefManager(app).isRatedApp());
        assertEquals("market://details?id=com.torreto.vedfloatapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // Clears the recorded dialogs, so the last check sees only what the new open shows.
        ShadowDialog.reset();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the app is rated, no prompt follows even with a playlist.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsWriteTheDefaultsTheServicesRead() {
        // Building the settings screen stores the XML defaults in the default preferences: popup
        // on, vibration off, screen kept awake.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(preferences.getBoolean("show_popup", false));
        assertFalse(preferences.getBoolean("popup_vibrate", true));
        assertTrue(preferences.getBoolean("keep_screen_awake", false));
    }
}
