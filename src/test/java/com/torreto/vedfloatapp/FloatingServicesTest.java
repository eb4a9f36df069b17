/*
 * Follows a copied link through three services. ClipboardService, started by the favourites screen
 * once overlays are allowed, starts FreeStreamIconsService for recognised video links. A size icon
 * there stores view_size and starts FullScreenStreamingService, which embeds the video in a
 * WebView window and starts the watcher again when it closes. Each service is built from the
 * intent the previous one recorded, so a test fails if the expected start did not happen. Floating
 * windows are read from the shadow WindowManager's view list, and settings from the default
 * SharedPreferences.
 */
package com.torreto.vedfloatapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServicesTest {

    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    ServiceController<ClipboardService> watcher;

    /** Starts the clipboard watcher as the favourites screen starts it. */
    @Before
    public void startWatcher() throws Exception {
        // Overlays are allowed up front so the favourites screen starts ClipboardService instead
        // of asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        new PrefManager(app).setFirstTimeLaunch(false);
        AppStartTest.next(AppStartTest.launch(), AllPlaylistsActivity.class);
        // startCommand runs onStartCommand with flags 0 and start id 1, as for a first start.
        watcher = Robolectric.buildService(ClipboardService.class, startedService(ClipboardService.class)).create().startCommand(0, 1);
    }

    Intent startedService(Class<?> expected) {
        // Consumes the next start recorded on the application, so successive calls check
        // successive starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    List<View> windows() {
        // Views added through WindowManager, kept in the order added, so the last entry is the
        // newest floating window.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The floating icons, started by the clipboard watcher for a copied link. */
    FreeStreamIconsService iconsFor(String link) {
        copy(link);
        // Only create runs; the floating window is already in the WindowManager after it, which
        // the icon tests rely on.
        return Robolectric.buildService(FreeStreamIconsService.class, startedService(FreeStreamIconsService.class)).create().get();
    }

    /** The player, started from the floating icons' size icon for a copied link. */
    ServiceController<FullScreenStreamingService> player(String link, int sizeIcon) {
        return player(iconsFor(link), sizeIcon);
    }

    /** The player, started from the given floating icons' size icon. */
    ServiceController<FullScreenStreamingService> player(FreeStreamIconsService icons, int sizeIcon) {
        // onClick receives a bare View carrying the icon's id, because the service picks the size
        // from the clicked view's id.
        icons.onClick(new View(app) {{ setId(sizeIcon); }});
        return Robolectric.buildService(FullScreenStreamingService.class, startedService(FullScreenStreamingService.class)).create().startCommand(0, 1);
    }

    int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    void touch(View view, int action, float x, float y) {
        // Event position is given in view coordinates with meta state 0, and down and event times
        // both set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void copiedVideoLinksStartTheFloatingIcons() throws Exception {
        // Started again, as when the player closes, then recreated after being killed: one start a copy.
        watcher.startCommand(0, 2);
        // The extra start above, and this destroy followed by a fresh instance, still give exactly
        // one icons start per copy. Any extra start would stay queued and fail the first null
        // check below.
        watcher.destroy();
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        // Accepted forms: youtu.be links, mobile YouTube watch links, Dailymotion video paths,
        // Vimeo ids and Facebook video pages.
        for (String link : new String[]{"https://youtu.be/abc", "https://m.youtube.com/watch?v=abc", "https://www.dailymotion.com/video/x7",
                "https://vimeo.com/123", "https://www.facebook.com/page/videos/123/"}) {
            copy(link);
            startedService(FreeStreamIconsService.class);
        }
        // Plain text, another site's video path and a Facebook photo link start nothing.
        for (String other : new String[]{"a video", "https://example.com/video/1", "https://www.facebook.com/page/photos/1"}) {
            copy(other);
            assertNull(other, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
        // With show_popup off, even a recognised link starts nothing.
        preferences.edit().putBoolean("show_popup", false).commit();
        copy("https://youtu.be/abc");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void floatingIconsPickASizeOrHideAfterAWhile() {
        FreeStreamIconsService quiet = iconsFor("https://youtu.be/abc");
        // With popup_vibrate never set here, showing the icons plays no vibration pattern.
        assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        View window = windows().get(windows().size() - 1);
        View full = window.findViewById(R.id.iv_full_screen);
        // The collapsed icon toggles the size icons hidden and shown again.
        window.findViewById(R.id.collapsed_iv).performClick();
        assertEquals(View.INVISIBLE, full.getVisibility());
        window.findViewById(R.id.collapsed_iv).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());

        // Each size icon stores its name under view_size and starts the player; the ids are kept
        // as strings only so they fit in the same array.
        String[][] sizes = {{"full", "" + R.id.iv_full_screen}, {"middle", "" + R.id.iv_mid_screen}, {"small", "" + R.id.iv_min_screen}};
        for (String[] size : sizes) {
            window.findViewById(Integer.parseInt(size[1])).performClick();
            assertEquals(size[0], preferences.getString("view_size", null));
            startedService(FullScreenStreamingService.class);
        }
        // Once a size has been chosen, the icons service stops itself.
        assertTrue(shadowOf(quiet).isStoppedBySelf());

        preferences.edit().putBoolean("popup_vibrate", true).commit();
        FreeStreamIconsService icons = iconsFor("https://youtu.be/abc");
        View second = windows().get(windows().size() - 1);
        // With popup_vibrate on, the pattern is 100 ms of waiting followed by 100 ms of vibration.
        assertArrayEquals(new long[]{100, 100}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // Left untouched, the icons stay longer than 4 seconds and stop themselves within 8,
        // hiding the size icons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shadowOf(icons).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(icons).isStoppedBySelf());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_min_screen).getVisibility());
        // onDestroy removes the floating window from the WindowManager.
        icons.onDestroy();
        assertFalse(windows().contains(second));
    }

    @Test
    public void playerWindowFollowsTheChosenSize() {
        // Each size icon leads to its own WebView id in the player, and that view's window is
        // added to the WindowManager.
        int[][] sizes = {{R.id.iv_full_screen, R.id.web_view_full}, {R.id.iv_mid_screen, R.id.web_view_middle}, {R.id.iv_min_screen, R.id.web_view_small}};
        for (int[] size : sizes) {
            FullScreenStreamingService player = player("https://youtu.be/abc", size[0]).get();
            assertEquals(size[1], player.webView.getId());
            assertTrue(windows().contains(player.webView.getRootView()));
        }
    }

    @Test
    public void playerEmbedsEachProvidersVideoInItsColours() {
        // Each case gives the copied link, the iframe src expected in the loaded HTML, and the
        // provider name that selects the header and footer drawables; null marks YouTube, which
        // uses fixed colours instead. Extra query parameters after a YouTube id and a Vimeo
        // channel path are both dropped.
        String[][] cases = {
                {"https://youtu.be/abc", "http://www.youtube.com/embed/abc", null},
                {"https://m.youtube.com/watch?v=abc", "http://www.youtube.com/embed/abc", null},
                {"https://m.youtube.com/watch?v=abc&itct=xyz", "http://www.youtube.com/embed/abc", null},
                {"https://www.dailymotion.com/video/x7", "http://www.dailymotion.com/embed/video/x7", "dailymotion"},
                {"https://vimeo.com/123", "https://player.vimeo.com/video/123", "vimeo"},
                {"https://vimeo.com/channels/staffpicks/456", "https://player.vimeo.com/video/456", "vimeo"},
                {"https://www.facebook.com/page/videos/789/", "https://www.facebook.com/video/embed?video_id=789", "facebook"}};
        for (String[] c : cases) {
            FullScreenStreamingService player = player(c[0], R.id.iv_mid_screen).get();
            // The HTML passed to loadData is checked as text for the embed address.
            String html = shadowOf(player.webView).getLastLoadData().data;
            assertTrue(c[0], html.contains("src=\"" + c[1] + "\""));
            if (c[2] == null) {
                assertEquals(0xFFFF0000, ((ColorDrawable) player.cl_header.getBackground()).getColor());
                assertEquals(0xFF282828, ((ColorDrawable) player.cl_footer.getBackground()).getColor());
            } else {
                // Drawables are looked up by name, so each provider's header and footer must be
                // named bg_header_ or bg_footer_ plus that name.
                assertEquals(app.getResources().getIdentifier("bg_header_" + c[2], "drawable", app.getPackageName()), resourceOf(player.cl_header.getBackground()));
                assertEquals(app.getResources().getIdentifier("bg_footer_" + c[2], "drawable", app.getPackageName()), resourceOf(player.cl_footer.getBackground()));
            }
            // A link that is not saved yet shows the plain favourite icon.
            assertEquals(R.drawable.fav, resourceOf(player.iv_favorite.getDrawable()));
        }
        // Once a row is saved with the Vimeo embed address as src and the link as url, the same
        // link shows the checked favourite icon.
        new PlaylistDataSource(new MySQLiteOpenHelper(app, "PLAYLIST_DB", null, 1))
                .addToPlaylist(new Playlist("Saved", "img", "https://player.vimeo.com/video/123", "https://vimeo.com/123", 1));
        assertEquals(R.drawable.fav_checked, resourceOf(player("https://vimeo.com/123", R.id.iv_mid_screen).get().iv_favorite.getDrawable()));
    }

    @Test
    public void playerMinimisesMovesAndCloses() {
        // With keep_screen_awake off, a wake lock exists but is not held.
        preferences.edit().putBoolean("keep_screen_awake", false).commit();
        player("https://youtu.be/abc", R.id.iv_full_screen);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        preferences.edit().putBoolean("keep_screen_awake", true).commit();
        ServiceController<FullScreenStreamingService> controller = player("https://youtu.be/abc", R.id.iv_full_screen);
        FullScreenStreamingService player = controller.get();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // Minimising hides the WebView, header and footer, shows the logo and releases the wake
        // lock.
        player.iv_minimaze.performClick();
        assertEquals(View.GONE, player.webView.getVisibility());
        assertEquals(View.GONE, player.cl_header.getVisibility());
        assertEquals(View.GONE, player.cl_footer.getVisibility());
        assertEquals(View.VISIBLE, player.iv_logo.getVisibility());
        assertFalse(lock.isHeld());

        // A down and an up at the same point count as a tap on the logo, which restores the player
        // and takes the lock again.
        touch(player.iv_logo, MotionEvent.ACTION_DOWN, 5, 5);
        touch(player.iv_logo, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, player.webView.getVisibility());
        assertEquals(View.GONE, player.iv_logo.getVisibility());
        assertTrue(lock.isHeld());

        View root = player.webView.getRootView();
        // Dragging moves the window by the finger's offset: from 100,100 to 130,150 gives x 30 and
        // y 50, so the window started at 0,0.
        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        touch(root, MotionEvent.ACTION_MOVE, 130, 150);
        assertEquals(30, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        assertEquals(50, ((WindowManager.LayoutParams) root.getLayoutParams()).y);

        // Close makes the service stop itself; destroying it removes the window, releases the lock
        // and starts ClipboardService again.
        player.iv_close.performClick();
        assertTrue(shadowOf(player).isStoppedBySelf());
        controller.destroy();
        assertFalse(windows().contains(root));
        assertFalse(lock.isHeld());
        startedService(ClipboardService.class);
    }
}
