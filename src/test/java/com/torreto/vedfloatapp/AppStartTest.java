/*
 * Checks the launch path under Robolectric. The manifest's launcher activity shows the guide once,
 * and after its button is pressed every later launch finishes at once and opens the favourites
 * screen. The two static helpers are shared with the other test classes. They drive the app
 * through this same launch and follow each start by building the next activity from the recorded
 * intent.
 */
package com.torreto.vedfloatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity that the manifest names as the launcher, as the home screen would. */
    static Activity launch() throws Exception {
        // The launch intent is resolved from the manifest's launcher entry; if none existed, the
        // null result would throw on getComponent below.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torreto.vedfloatapp");
        // The class comes from the resolved intent rather than being named, so the test follows
        // whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts the activity that the given one opened last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so two calls on one activity check
        // two different starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void firstLaunchShowsTheGuideAndLaterLaunchesGoStraightToFavorites() throws Exception {
        Activity guide = launch();
        assertEquals(WelcomeActivity.class, guide.getClass());
        guide.findViewById(R.id.btn_got_it).performClick();
        // The button clears the first-launch flag before finishing, which is why the second launch
        // below skips the guide.
        assertTrue(guide.isFinishing());

        AllPlaylistsActivity favorites = next(guide, AllPlaylistsActivity.class);
        assertEquals("Favorites", favorites.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.ll_empty_playlist).getVisibility());

        Activity again = launch();
        // With the flag now false, WelcomeActivity finishes inside onCreate without setting its
        // layout and starts the list screen.
        assertTrue(again.isFinishing());
        next(again, AllPlaylistsActivity.class);
    }
}
