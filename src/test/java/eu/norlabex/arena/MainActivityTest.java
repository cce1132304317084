/*
 * Robolectric tests that launch the app's launcher activity and check the loading overlay drawn
 * over the game surface. Before each test, launch() rebuilds the activity and caches the content
 * root, the overlay and the panel inside it. The helpers read the panel's progress bar and texts
 * by child index, so they depend on that layout order. Tests idle the main looper before
 * asserting, and they advance its clock to drive the overlay's fade.
 */
package eu.norlabex.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Intent launcher;
    private MainActivity activity;
    private ViewGroup content;
    private ViewGroup overlay;
    private ViewGroup panel;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the first test also proves that the
        // manifest routes a launch to MainActivity.
        launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume until it is visible.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        content = activity.findViewById(android.R.id.content);
        // Index 1 puts the overlay after the surface at index 0, so it draws on top.
        overlay = (ViewGroup) content.getChildAt(1);
        panel = (ViewGroup) overlay.getChildAt(0);
    }

    private int progress() {
        return ((ProgressBar) panel.getChildAt(2)).getProgress();
    }

    private String text(int index) {
        return ((TextView) panel.getChildAt(index)).getText().toString();
    }

    /**
     * For example, assertShows(42, s) expects the bar at 42, the label "42%" and the status s.
     */
    private void assertShows(int percent, String status) {
        assertEquals(percent, progress());
        assertEquals(percent + "%", text(3));
        assertEquals(status, text(4));
    }

    @Test
    public void launchShowsOverlayAboveGameSurface() {
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags
            & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof SurfaceView);
        ArrayList<View> titles = new ArrayList<>();
        overlay.findViewsWithText(titles, "7s ARENA", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        assertShows(1, "Starting Vulkan renderer...");
    }

    @Test
    public void progressFromEngineThreadIsClampedAndKeepsLastStatus() throws Exception {
        // Calling from a second thread and joining it ensures the call has returned before the
        // looper is idled. The value 130 must clamp to 100.
        Thread engine = new Thread(() -> activity.setNativeLoadingProgress(130, "Loading shaders..."));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(100, "Loading shaders...");

        // A value of -5 must clamp to 0, and a null or empty status must keep the previous status.
        activity.setNativeLoadingProgress(-5, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(0, "Loading shaders...");

        activity.setNativeLoadingProgress(42, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(42, "Loading shaders...");
    }

    @Test
    public void finishFadesOverlayOutOnce() {
        activity.finishNativeLoading();
        assertShows(100, "Ready");
        assertSame(overlay, content.getChildAt(1));

        // After 220 ms the fade has ended and the overlay has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof SurfaceView);

        // Once loading has finished, a late progress update is ignored, and a second finish leaves
        // the surface in place.
        activity.setNativeLoadingProgress(50, "Late");
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(100, "Ready");
        activity.finishNativeLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        assertEquals(1, content.getChildCount());
    }
}
