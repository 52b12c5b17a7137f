package com.rensalia.blackwallpapers.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The home screen's tabs against the server stand-in: categories, the Recent grid's pages, a tap on
 * a preview, and the resolution setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabsTest extends TestServer {
    private ActivityController<HomeActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void resetResolutionFlag() {
        HomeActivity.refreshResolution = false;
    }

    private RecyclerView grid(int tab, int id) throws InterruptedException {
        RecyclerView grid = TabFragment.viewPagerAdapter.getItem(tab).requireView().findViewById(id);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void recentTabLoadsTheNextPageWhenScrolledPastTheFirst() throws Exception {
        RecyclerView grid = grid(1, R.id.recycler_grid);
        assertEquals(24, grid.getAdapter().getItemCount());
        int mark = TestServer.requests().size();

        grid.scrollToPosition(23);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 48);

        assertTrue(TestServer.requested(mark, "/api", "action=previews", "category=10", "page=2", "limit=24"));
        grid.scrollToPosition(47);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 52);
        grid.scrollToPosition(51);
        TestServer.waitFor(() -> true);
        assertFalse("all 52 are shown: no fourth page", TestServer.requested(mark, "/api", "page=4"));
    }

    @Test
    public void categoryTapOpensItsWallpapers() throws Exception {
        RecyclerView categories = grid(0, R.id.recyclerView);
        assertEquals(2, categories.getAdapter().getItemCount());

        categories.getChildAt(0).performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CategoryWallpapersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("categoryid", -1));
        assertEquals("Nature", intent.getStringExtra("category"));
    }

    @Test
    public void previewTapOpensThePictureScreenOnIt() throws Exception {
        RecyclerView grid = grid(1, R.id.recycler_grid);

        grid.getChildAt(2).performClick();

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(PictureActivity.CURRENT_POSITION, -1));
        assertEquals("img49.png", intent.getStringExtra(PictureActivity.ID));
        assertTrue(intent.getStringExtra(PictureActivity.PREVIEWS).contains("img28.png"));
        assertEquals(1, PictureActivity.backFrom);
    }

    @Test
    public void resolutionSettingReloadsTheGridWithThatQuality() throws Exception {
        grid(1, R.id.recycler_grid);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.resolution_2400).performClick();
        assertEquals(2400, PrefHelper.getSharedPreferenceInt(settings, "RESOLUTION", 0));
        int mark = TestServer.requests().size();

        controller.pause().resume();
        TestServer.waitFor(() -> !HomeActivity.refreshResolution);
        TestServer.waitFor(() -> TabFragment.viewPagerAdapter.getItem(1).requireView()
                .findViewById(R.id.loader_container).getVisibility() == View.GONE);

        assertTrue(TestServer.requested(mark, "/api", "category=10", "page=1", "quality=2400"));
    }
}
