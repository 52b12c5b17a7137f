/*
 * Launches the home screen with native graphics and waits for the Recent tab's grid to fill from
 * the test server. It then checks the tab strip, the title and the two menu items. Last it walks
 * the visible view tree to print its texts and draws the decor view into a bitmap saved as a PNG,
 * so each run leaves a readable record of the screen.
 */
package com.rensalia.blackwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.TestServer;
import com.rensalia.blackwallpapers.fragments.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 1, and the start command: the launcher shows the four tabs, Recent selected with its title
 * and its previews, and its menu opens Favourites and Settings; prints the texts on screen and
 * saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest extends TestServer {

    @Test
    public void launcherShowsTabsWithRecentSelectedAndItsPreviews() throws Exception {
        // setup() takes the activity to resumed, so the pager's fragments exist before their views
        // are looked up.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The pager adapter is a static field of TabFragment; item 1 is the Recent tab, and
        // requireView throws if that fragment has no view yet.
        RecyclerView recentGrid = TabFragment.viewPagerAdapter.getItem(1).requireView().findViewById(R.id.recycler_grid);
        TestServer.waitFor(() -> recentGrid.getChildCount() > 0);

        assertEquals(4, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText());
        assertEquals("Random", tabs.getTabAt(3).getText());
        // Position 1 of the four tabs is selected at launch, which matches the Recent title
        // checked next.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Recent", activity.getSupportActionBar().getTitle());
        // getNextStartedActivity removes the intent it returns, so the settings check sees its own
        // intent and not the favourites one.
        shadowOf(activity).clickMenuItem(R.id.action_favourites);
        assertEquals(FavouritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Texts on screen:" + texts);
        assertTrue(texts.toString().contains("Recent"));
        View decor = activity.getWindow().getDecorView();
        // At xhdpi the 360 x 640 dp screen is 720 x 1280 pixels; the decor view is already laid
        // out, so createBitmap gets a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect; the relative path
            // puts the file under target in the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped together with its
     * whole subtree, empty texts are dropped, and each kept text goes on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
