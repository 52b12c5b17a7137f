/*
 * Runs the older home screen under Robolectric against the test server, checking both what its
 * load requests ask for, through the server's log, and what its views show. The log grows across
 * the whole run, so several tests note its length first and search only the lines after it. Others
 * stop the server or put a scripted handler on its port, and bring the usual server back in
 * finally or try-with-resources so later tests still find it.
 */
package com.rensalia.blackwallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.TestServer;
import com.rensalia.blackwallpapers.util.NDSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The older home screen, started by explicit intent: its spinner of three categories, paging, the
 * error layout, its buttons, the rating prompt and back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest extends TestServer {

    /**
     * Each call builds and resumes a new activity; the rating test counts launches this way.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits for the grid to lay out at least one child, meaning the first page has arrived and
     * been bound; later pages are not waited for.
     */
    private static RecyclerView loadedGrid(MainActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_grid);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void spinnerPositionsLoadCategories10And12And0() throws Exception {
        // Earlier tests' requests stay in the log, so this mark limits the search to lines written
        // by this test.
        int mark = TestServer.requests().size();
        MainActivity activity = launch();
        loadedGrid(activity);
        NDSpinner spinner = activity.findViewById(R.id.spnCategory);

        // Position 1 loads category 12 and position 2 loads category 0; position 0's category 10
        // is checked last, since the launch already asked for it.
        spinner.setSelection(1);
        // requested() splits each log line on spaces, ? and &, so the path and each name=value
        // pair must match whole, in any order.
        TestServer.waitFor(() -> TestServer.requested(mark, "/api", "category=12", "limit=48", "page=1"));
        spinner.setSelection(2);
        TestServer.waitFor(() -> TestServer.requested(mark, "/api", "category=0", "limit=48", "page=1"));
        assertTrue(TestServer.requested(mark, "/api", "action=previews", "category=10", "limit=48", "page=1"));
    }

    @Test
    public void scrollingPastAFullFirstPageLoadsTheSecond() throws Exception {
        RecyclerView grid = loadedGrid(launch());
        // The first page is full at 48 previews, the same as the limit the requests carry.
        assertEquals(48, grid.getAdapter().getItemCount());

        grid.scrollToPosition(47);

        // Bringing the last item into view loads page two: 48 from page one plus 4 more gives 52.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 52);
    }

    @Test
    public void firstPageCancelledByAPauseLoadsOnResume() throws Exception {
        // asked tells the test that the app's request has reached the handler; paused holds the
        // answer until the test has paused the activity, so the response can only arrive after the
        // pause.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch paused = new CountDownLatch(1);
        try (AutoCloseable server = TestServer.replaceServer(exchange -> {
            // Only /api is scripted; any other path gets an empty 404 at once instead of waiting
            // on the latch.
            if (!exchange.getRequestURI().getPath().equals("/api")) {
                TestServer.answer(exchange, 404, "");
                return;
            }
            asked.countDown();
            // Waits at most 20 s, so the handler thread still finishes if the pause never happens.
            paused.await(20, TimeUnit.SECONDS);
            // Answers img00 to img47 with a total of 52, the shape of a full first page.
            TestServer.answer(exchange, 200, TestServer.previews(0, 48, 52));
        })) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            TestServer.waitFor(() -> asked.getCount() == 0);
            // The pause falls while the first page is in flight; after resume the grid must still
            // end with 48 items.
            controller.pause();
            paused.countDown();
            controller.resume();

            assertEquals(48, loadedGrid(controller.get()).getAdapter().getItemCount());
        }
    }

    @Test
    public void failedLoadShowsTheErrorLayout() throws Exception {
        // With no server the first load fails, and the test expects both the error layout in place
        // of the list and the bad-connection toast.
        TestServer.stop();
        try {
            MainActivity activity = launch();
            View errorLayout = activity.findViewById(R.id.layout_error_connection);
            TestServer.waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());
            assertEquals(activity.getString(R.string.bad_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.restart();
        }
    }

    @Test
    public void buttonsOpenFavouritesSettingsAndTheSpinner() {
        MainActivity activity = launch();

        // Favourites and settings are checked one at a time, since each getNextStartedActivity
        // call removes the intent it returns.
        activity.findViewById(R.id.ivFav).performClick();
        assertEquals(FavouritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivSettings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivSpinnerArrow).performClick();
        // The arrow opens the spinner's dropdown, seen through Robolectric's record of the latest
        // ListPopupWindow.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }

    @Test
    public void ratingPromptShowsFromTheEleventhLaunchUntilAlreadyDid() {
        // Robolectric starts each test with fresh preferences, so the launches counted here start
        // from zero and ten of them show no dialog.
        for (int launch = 1; launch <= 10; launch++) launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button is the one tied to NEVER; idling the main looper lets any work the
        // click posted run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("NEVER", false));

        launch();
        // A twelfth launch adds no dialog: the shown count stays at one, the prompt from launch
        // eleven.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = launch();

        // The first back press only warns with a toast; a second press right after finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
