/*
 * Tests the picture screen against the test server, opened through PictureActivity.start over
 * three Nature previews with the current one in the middle. Before each test, external storage is
 * mounted and the public folders moved inside it, so downloads land in a BlackWallpapers album
 * under Pictures that the test can read. Download and info tests count original-size fetches in
 * the server log from a mark, replace the server with scripted handlers to cut a transfer short,
 * or stop it to force a connection failure. The wallpaper test swaps in a small WallpaperManager
 * shadow, and the favourite test reads the database and the favourites screen.
 */
package com.rensalia.blackwallpapers.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.TestServer;
import com.rensalia.blackwallpapers.database.AppDatabase;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.entities.Preview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The picture screen over img10, img11 and img12, opened on img11: swiping and the controls,
 * download, info, setting the wallpaper and the favourite toggle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureActivityTest extends TestServer {
    /**
     * Set anew by open() before every test, showing img11.
     */
    private PictureActivity activity;

    @Before
    public void open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public Pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Builds img10 to img12 as previews under the ico_v folder of the pages URL, all tagged
        // Nature; index 1 is img11.
        Preview[] previews = new Preview[3];
        for (int i = 0; i < 3; i++) {
            String id = "img1" + i + ".png";
            previews[i] = new Preview(id, VolleySingleton.PAGES_URL + "/ico_v/" + id, "Nature");
        }
        // start() only fires an intent from the application; Robolectric records it, and the
        // activity is built from that same intent, so its extras are exactly what start() put in.
        PictureActivity.start(RuntimeEnvironment.getApplication(), previews[1].getUrl(), new Gson().toJson(previews), 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    /**
     * The album is a BlackWallpapers folder under public Pictures, which open() placed inside the
     * emulated external storage.
     */
    private static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlackWallpapers");
    }

    /**
     * Counts log lines since the mark that fetch this file's original from /pages/orsrc; the whole
     * line must match, so a request with a query string would not count.
     */
    private static long originalRequests(int from, String id) throws Exception {
        return TestServer.requests().subList(from, TestServer.requests().size()).stream()
                .filter(line -> line.equals("GET /pages/orsrc/" + id)).count();
    }

    @Test
    public void swipesBetweenPicturesAndTapsShowAndHideTheControls() throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Opened on position 1, the middle of the three pages.
        assertEquals(1, pager.getCurrentItem());
        View download = activity.findViewById(R.id.download_button);

        // A long press hides the controls, leaving download invisible but still laid out; a tap
        // brings them back.
        pager.getChildAt(0).performLongClick();
        assertEquals(View.INVISIBLE, download.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, download.getVisibility());

        // Closing after moving to page 2 leaves 2 in the static gotoPosition and finishes the
        // activity.
        pager.setCurrentItem(2);
        activity.findViewById(R.id.close_button).performClick();
        assertEquals(2, PictureActivity.gotoPosition);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesTheOriginalOnceAndFindsItTheNextTime() throws Exception {
        // The saved name is orsrc followed by the preview id, here orsrcimg11.png.
        File saved = new File(album(), "orsrcimg11.png");
        int mark = TestServer.requests().size();

        activity.findViewById(R.id.download_button).performClick();
        TestServer.waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must equal the served img11.png byte for byte, so nothing is re-encoded
        // on the way.
        assertArrayEquals(Files.readAllBytes(new File(TestServer.FOLDER, "3-Nature/img11.png").toPath()),
                Files.readAllBytes(saved.toPath()));

        // Clearing the toasts makes the second wait need a new Downloaded toast, not the first
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.download_button).performClick();
        TestServer.waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Two downloads but one orsrc request: the second click finds the saved file and does not
        // fetch it again.
        assertEquals(1, originalRequests(mark, "img11.png"));
    }

    @Test
    public void downloadCutShortOrCanceledKeepsNoFile() throws Exception {
        File saved = new File(album(), "orsrcimg11.png");
        // downloads counts handler calls; canceled lets the second transfer go on only after the
        // test has pressed cancel.
        AtomicInteger downloads = new AtomicInteger();
        CountDownLatch canceled = new CountDownLatch(1);
        try (AutoCloseable server = TestServer.replaceServer(exchange -> {
            // Declares 100,000 bytes but sends 40,000 first; when the handler returns, the wrapper
            // closes the exchange short of the declared length.
            exchange.sendResponseHeaders(200, 100_000);
            exchange.getResponseBody().write(new byte[40_000]);
            exchange.getResponseBody().flush();
            // the first download is cut short here; the second is sent whole once it is canceled
            if (downloads.incrementAndGet() == 2 && canceled.await(20, TimeUnit.SECONDS)) {
                exchange.getResponseBody().write(new byte[60_000]);
            }
        })) {
            activity.findViewById(R.id.download_button).performClick();
            // The cut-short body ends the first download with a canceled toast and no file in the
            // album.
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
            assertFalse(saved.exists());

            ShadowToast.reset();
            activity.findViewById(R.id.download_button).performClick();
            // The progress dialog is up by the time the click returns; waiting for its bar to move
            // shows bytes are flowing before cancel is pressed.
            Dialog progress = ShadowDialog.getLatestDialog();
            TestServer.waitFor(() -> ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress() > 0);
            progress.findViewById(R.id.cancel_button).performClick();
            // Only now does the handler send the other 60,000 bytes, so the cancel lands
            // mid-transfer rather than after it.
            canceled.countDown();
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        }
        // Checked after the block, once the usual server is back: a canceled download must leave
        // no partial file either.
        assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
    }

    @Test
    public void infoWithTheServerDownHidesTheProgressAndSaysSo() throws Exception {
        // With the server stopped, the info click's size request fails; the progress view must go
        // and the bad-connection toast appear.
        TestServer.stop();
        try {
            // idle connections are kept five seconds; after that the size request connects anew
            Thread.sleep(6_000);
            activity.findViewById(R.id.info_button).performClick();
            View progress = activity.findViewById(R.id.llProgressBar);
            TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals(activity.getString(R.string.bad_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.restart();
        }
    }

    @Test
    public void infoShowsThePixelAndFileSize() throws Exception {
        // The expected size is read from the served file itself.
        long bytes = new File(TestServer.FOLDER, "3-Nature/img11.png").length();

        activity.findViewById(R.id.info_button).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The image is 90 wide and 160 high, and the dialog puts the height first: 160 x 90 px.
        assertEquals("160 x 90 px", ((TextView) dialog.findViewById(R.id.tvRatio)).getText().toString());
        // Guards that the file is under 1000 bytes, the range in which the dialog is expected to
        // show plain bytes with a B suffix.
        assertTrue(bytes < 1000);
        assertEquals(bytes + " B", ((TextView) dialog.findViewById(R.id.tvSize)).getText().toString());
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot load on
     * SDK 35; this one keeps the home-screen wallpaper set.
     */
    @Implements(WallpaperManager.class)
    public static class HomeWallpaperShadow {
        /**
         * Only calls with FLAG_SYSTEM write it; other targets leave it as it was.
         */
        static Bitmap homeWallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
            if (which == WallpaperManager.FLAG_SYSTEM) homeWallpaper = bitmap;
            // WallpaperManager.setBitmap returns the id of the wallpaper set, and 0 means failure,
            // so any nonzero value reports success.
            return 1;
        }
    }

    @Test
    @Config(shadows = HomeWallpaperShadow.class)
    public void homeItemSetsTheWallpaperAndTheOtherOpensTheChooser() throws Exception {
        activity.findViewById(R.id.set_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_home).performClick();
        // peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call
        // below.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), started.getComponent().getClassName());
        // The static uri_setwall points at the file saved in the album under the orsrc name.
        assertEquals(Uri.fromFile(new File(album(), "orsrcimg11.png")), SetWallpaperActivity.uri_setwall);
        SetWallpaperActivity setWallpaper = Robolectric.buildActivity(SetWallpaperActivity.class, started).setup().get();
        setWallpaper.findViewById(R.id.set_button).performClick();
        // The bitmap given to the home screen is 160 pixels high, the same as the original.
        assertEquals(160, HomeWallpaperShadow.homeWallpaper.getHeight());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertTrue(setWallpaper.isFinishing());

        activity.findViewById(R.id.set_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_other).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The other item wraps an ATTACH_DATA intent in a chooser; its data is a content URI under
        // the app's FileProvider authority, not a file path.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        assertEquals("com.rensalia.blackwallpapers.fileprovider", attach.getData().getAuthority());
    }

    @Test
    public void likeButtonTogglesTheFavouriteShownInTheFavouritesScreen() throws Exception {
        // Opened before any like, the favourites screen shows the empty message and its favourite
        // icon.
        FavouritesActivity empty = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        assertEquals(empty.getString(R.string.message_favourites_empty), ((TextView) empty.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ivFav).getVisibility());
        AppDatabase database = AppDatabase.getInstance(activity);
        activity.findViewById(R.id.likeButtonFav).performClick();
        // The like is not yet stored when the click returns, so the test polls checkFavourite
        // until it gives 1 for img11.png.
        TestServer.waitFor(() -> database.favouriteDao().checkFavourite("img11.png") == 1);

        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        RecyclerView grid = favourites.findViewById(R.id.recycler_view);
        TestServer.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Favourites", favourites.getSupportActionBar().getTitle());
        // Tapping the one favourite opens PictureActivity with that favourite first in the
        // previews JSON extra, carrying its full preview URL.
        grid.getChildAt(0).performClick();
        Intent picture = shadowOf(favourites).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(VolleySingleton.PAGES_URL + "/ico_v/img11.png",
                new Gson().fromJson(picture.getStringExtra(PictureActivity.PREVIEWS), Preview[].class)[0].getUrl());

        // A second press on the same button removes the favourite, and the list comes back empty.
        activity.findViewById(R.id.likeButtonFav).performClick();
        TestServer.waitFor(() -> database.favouriteDao().checkFavourite("img11.png") == 0);
        assertEquals(Collections.emptyList(), database.favouriteDao().getFavouriteList());
    }
}
