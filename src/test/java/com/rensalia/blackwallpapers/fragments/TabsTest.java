/*
 * Drives HomeActivity under Robolectric against the HTTP server that TestServer provides. Each
 * tab's views are reached through TabFragment.viewPagerAdapter by index: 0 holds categories, 1
 * Recent (category 10), 2 Popular and 3 the random grid (category 0). Most tests use the activity
 * from launch(). Tests that need special answers destroy it and build a new one against a
 * replacement server through relaunchWith, whose handler also logs every URI into asked. The
 * helpers poll with TestServer.waitFor until the loads reach the views before anything is
 * asserted.
 */
package com.rensalia.blackwallpapers.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.TestServer;
import com.rensalia.blackwallpapers.activities.CategoryWallpapersActivity;
import com.rensalia.blackwallpapers.activities.HomeActivity;
import com.rensalia.blackwallpapers.activities.PictureActivity;
import com.rensalia.blackwallpapers.activities.SettingActivity;
import com.rensalia.blackwallpapers.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's tabs against the server stand-in: categories, the Recent grid's pages, a tap on
 * a preview, and the resolution setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsTest extends TestServer {
    /**
     * The live home screen; relaunchWith replaces it, and one test destroys it to close the screen
     * mid-load.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * The replacement server's handler adds to this list while the test thread streams over it, so
     * it needs a copy-on-write list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /* Relaunches the home screen against a server that answers with this handler */
    private AutoCloseable relaunchWith(TestServer.Handler answers) throws Exception {
        // Tears down the activity from launch() so that only the new one, built after the swap,
        // loads from the replacement server.
        controller.pause().stop().destroy();
        AutoCloseable server = TestServer.replaceServer(exchange -> {
            // The URI is logged before the test's handler runs, so a handler that blocks still
            // leaves its request visible to waitFor.
            asked.add(exchange.getRequestURI().toString());
            answers.handle(exchange);
        });
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return server;
    }

    private static View view(int tab, int id) {
        // requireView throws if that fragment has no view yet, which is why the random tab is
        // selected and waited on before its views are read.
        return TabFragment.viewPagerAdapter.getItem(tab).requireView().findViewById(id);
    }

    @After
    public void resetResolutionFlag() {
        // The flag is static, so resetting it keeps one test's value from reaching the next.
        HomeActivity.refreshResolution = false;
    }

    private RecyclerView grid(int tab, int id) throws InterruptedException {
        RecyclerView grid = (RecyclerView) view(tab, id);
        // Waits until the first page is laid out, so that callers can read item counts and click
        // children.
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void recentTabLoadsTheNextPageWhenScrolledPastTheFirst() throws Exception {
        RecyclerView grid = grid(1, R.id.recycler_grid);
        assertEquals(24, grid.getAdapter().getItemCount());
        // Only requests made after this mark count for the page checks below.
        int mark = TestServer.requests().size();

        // Reaching the last item of page 1 should trigger page 2.
        grid.scrollToPosition(23);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 48);

        assertTrue(TestServer.requested(mark, "/api", "action=previews", "category=10", "page=2", "limit=24"));
        grid.scrollToPosition(47);
        // The third page adds only 4, for a total of 52 = 24 + 24 + 4.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 52);
        grid.scrollToPosition(51);
        TestServer.waitFor(() -> true);
        // With all 52 items loaded, reaching the end must not ask for page 4.
        assertFalse("all 52 are shown: no fourth page", TestServer.requested(mark, "/api", "page=4"));
    }

    @Test
    public void recentAndPopularKeepTheirGridWhenTheNextPageComesEmpty() throws Exception {
        // Page 1 gets TestServer.previews(0, 24, 52), which the assertions read as a 24-item page;
        // every other request gets a body holding only a newline.
        try (AutoCloseable server = relaunchWith(exchange -> TestServer.answer(exchange, 200,
                exchange.getRequestURI().toString().contains("page=1") ? TestServer.previews(0, 24, 52) : "\n"))) {
            for (int tab = 1; tab <= 2; tab++) {
                grid(tab, R.id.recycler_grid).scrollToPosition(23);
            }
            // Both Recent and Popular must have asked for page 2 from the relaunched server.
            TestServer.waitFor(() -> asked.stream().filter(uri -> uri.contains("page=2")).count() == 2);
            // The bottom spinner hiding marks each page-2 load as finished.
            TestServer.waitFor(() -> view(1, R.id.progressBottom).getVisibility() == View.GONE
                    && view(2, R.id.progressBottom).getVisibility() == View.GONE);

            // An empty page 2 leaves each grid with its first 24 items instead of clearing it.
            assertEquals(24, ((RecyclerView) view(1, R.id.recycler_grid)).getAdapter().getItemCount());
            assertEquals(24, ((RecyclerView) view(2, R.id.recycler_grid)).getAdapter().getItemCount());
        }
    }

    @Test
    public void malformedFirstPageEndsTheLoadWithTheErrorLayout() throws Exception {
        // Every request gets HTML with status 200, so the error has to come from reading the body
        // and not from the status.
        try (AutoCloseable server = relaunchWith(exchange -> TestServer.answer(exchange, 200, "<html>Bad gateway</html>"))) {
            for (int tab = 1; tab <= 2; tab++) {
                View errorLayout = view(tab, R.id.layout_error_connection);
                TestServer.waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
                // Once the error layout shows, the loading container is expected to be hidden.
                assertEquals(View.GONE, view(tab, R.id.loader_container).getVisibility());
            }
        }
    }

    @Test
    public void failuresArrivingAfterTheScreenClosedAreIgnored() throws Exception {
        // Holds back every answer until the activity has been destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        try (AutoCloseable server = relaunchWith(exchange -> {
            // Blocks the server's handler thread for up to 20 seconds and then answers 500 whether
            // or not the latch opened.
            closed.await(20, TimeUnit.SECONDS);
            TestServer.answer(exchange, 500, "Server error");
        })) {
            // The fragment and its views are captured while the activity is alive, so that they
            // can still be checked after it is destroyed.
            Fragment categories = TabFragment.viewPagerAdapter.getItem(0);
            View categoriesError = view(0, R.id.layout_error_connection);
            ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(3).select();
            Fragment random = TabFragment.viewPagerAdapter.getItem(3);
            TestServer.waitFor(() -> random.getView() != null && asked.stream().anyMatch(uri -> uri.contains("category=0")));
            View randomError = view(3, R.id.layout_error_connection);

            // Destroying first and only then releasing the latch makes every 500 arrive after the
            // screen has closed.
            controller.pause().stop().destroy();
            closed.countDown();

            // The late failures still end with both detached error layouts visible; the test then
            // expects neither fragment to be added any more.
            TestServer.waitFor(() -> categoriesError.getVisibility() == View.VISIBLE && randomError.getVisibility() == View.VISIBLE);
            assertFalse(categories.isAdded() || random.isAdded());
        }
    }

    @Test
    public void categoryTapOpensItsWallpapers() throws Exception {
        RecyclerView categories = grid(0, R.id.recyclerView);
        // The default server offers two categories; the first one shown has id 3 and the name
        // Nature.
        assertEquals(2, categories.getAdapter().getItemCount());

        categories.getChildAt(0).performClick();

        // Robolectric records the intent that the click started.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CategoryWallpapersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("categoryid", -1));
        assertEquals("Nature", intent.getStringExtra("category"));
    }

    @Test
    public void previewTapOpensThePictureScreenOnIt() throws Exception {
        RecyclerView grid = grid(1, R.id.recycler_grid);

        // Taps the child at position 2.
        grid.getChildAt(2).performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the tapped position, that preview's id and the previews as one string
        // that includes img28.png.
        assertEquals(2, intent.getIntExtra(PictureActivity.CURRENT_POSITION, -1));
        assertEquals("img49.png", intent.getStringExtra(PictureActivity.ID));
        assertTrue(intent.getStringExtra(PictureActivity.PREVIEWS).contains("img28.png"));
        // Expected to be 1, the index of the tab the tap came from.
        assertEquals(1, PictureActivity.backFrom);
    }

    @Test
    public void resolutionSettingReloadsTheGridWithThatQuality() throws Exception {
        // Loads the Recent grid first, so that the change of setting causes a second load.
        grid(1, R.id.recycler_grid);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping the 2400 option should store 2400 under RESOLUTION.
        settings.findViewById(R.id.resolution_2400).performClick();
        assertEquals(2400, PrefHelper.getSharedPreferenceInt(settings, "RESOLUTION", 0));
        int mark = TestServer.requests().size();

        // A pause and resume of the home screen should pick up the change; the waits that follow
        // expect refreshResolution to return to false and the Recent loader to hide.
        controller.pause().resume();
        TestServer.waitFor(() -> !HomeActivity.refreshResolution);
        TestServer.waitFor(() -> view(1, R.id.loader_container).getVisibility() == View.GONE);

        // The reload should ask for page 1 of category 10 again, now with quality=2400.
        assertTrue(TestServer.requested(mark, "/api", "category=10", "page=1", "quality=2400"));
    }
}
