/*
 * Drives the category screen under Robolectric against the test server. The first test opens
 * category 5, checks its title, then adds one file to the served folder before a refresh. The
 * second opens category 3 with the server stopped, expects the error layout, then restarts the
 * server and retries. Each test builds its own activity through open(), and the base class clears
 * the app's singletons after each one.
 */
package com.rensalia.blackwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * A category's wallpapers: its previews under its name, pull-to-refresh, and the error layout while
 * the server is down with retry once it is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryWallpapersActivityTest extends TestServer {

    /**
     * Puts the numeric id under categoryid and the title under category, then runs the activity
     * through setup() to the resumed state.
     */
    private static CategoryWallpapersActivity open(int categoryId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryWallpapersActivity.class)
                .putExtra("categoryid", categoryId).putExtra("category", name);
        return Robolectric.buildActivity(CategoryWallpapersActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCategoryPreviewsAndRefreshReloadsThem() throws Exception {
        CategoryWallpapersActivity activity = open(5, "Space");
        RecyclerView grid = activity.findViewById(R.id.recycler_grid);
        // Category 5 is the 5-Space folder, which holds img50 and img51, so two grid children mean
        // its previews are in.
        TestServer.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Space", activity.getSupportActionBar().getTitle());

        // The refresh must pick up this third Space file; the finally deletes it so later tests
        // still see two Space images.
        File added = new File(TestServer.FOLDER, "5-Space/img99.png");
        Files.copy(new File(TestServer.FOLDER, "5-Space/img50.png").toPath(), added.toPath());
        try {
            ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
            TestServer.waitFor(() -> grid.getChildCount() == 3);
        } finally {
            added.delete();
        }
    }

    @Test
    public void serverDownShowsTheErrorLayoutAndRetryLoadsOnceItIsBack() throws Exception {
        // Stopping the server before the activity opens makes its first load fail; restart sits in
        // finally so a failed assertion still leaves a server for later tests.
        TestServer.stop();
        CategoryWallpapersActivity activity;
        try {
            activity = open(3, "Nature");
            View errorLayout = activity.findViewById(R.id.layout_error_connection);
            TestServer.waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());
        } finally {
            TestServer.restart();
        }
        // restart() returns only once the server has printed its address, so this retry reaches a
        // live server.
        activity.findViewById(R.id.error_button_retry).performClick();

        RecyclerView grid = activity.findViewById(R.id.recycler_grid);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        // After the retry the adapter holds 24 of the folder's 50 Nature images.
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error_connection).getVisibility());
        assertTrue(activity.findViewById(R.id.swipe_refresh_layout).isShown());
    }
}
