/*
 * Calls each util helper with only the application context and reads the effects back from
 * Robolectric: started activities, the latest toast, files on disk and stored preferences. The
 * storage test runs in order, from creating the album to filling the cache, measuring it and
 * clearing it. The filter test builds Volley requests without queueing them and matches them by
 * URL, request type and tag.
 */
package com.rensalia.blackwallpapers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.rensalia.blackwallpapers.util.filters.ImageRequestFilter;
import com.rensalia.blackwallpapers.util.filters.OrRequestFilter;
import com.rensalia.blackwallpapers.util.filters.PreviewsRequestFilter;
import com.rensalia.blackwallpapers.util.filters.TagRequestFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The helpers' public calls: StorageHelper, Utils, PrefHelper and the request filters.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storageHelperMakesTheAlbumMeasuresAndClearsTheCache() throws Exception {
        // getAlbum is expected to create the folder under the public Pictures directory.
        File album = StorageHelper.getAlbum(app, "Album");
        assertTrue(album.isDirectory());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album"), album);
        // No SD card tree permission is granted, so getAppSdDirectory gives null.
        assertNull("no tree permission granted", StorageHelper.getAppSdDirectory(app));

        // An empty cache counts as nothing to clear.
        assertFalse(StorageHelper.canClearCache(app));
        // A file two folders deep checks that measuring and clearing walk into subfolders.
        File nested = new File(app.getCacheDir(), "a/b");
        nested.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(nested, "c"))) {
            out.write(new byte[1500]);
        }
        assertTrue(StorageHelper.canClearCache(app));

        StorageHelper.clearCache(app);
        // 1500 bytes in SI units is 1.5 kB, the size the toast reports.
        assertEquals("Cache cleared: 1.5 kB", ShadowToast.getTextOfLatestToast());
        // Clearing removes the subfolders as well, not only the files.
        assertEquals(0, app.getCacheDir().listFiles().length);
        assertFalse(StorageHelper.canClearCache(app));
    }

    @Test
    public void utilsLaunchesEmailShareAndMarketAndFormatsByteCounts() {
        // The true flag is expected to add "PRO" to the subject line.
        Utils.launchEmailApp(app, "me@example.com", true);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:me@example.com?subject=Feedback (Black Wallpapers - PRO)", email.getDataString());
        // An empty address starts no activity.
        Utils.launchEmailApp(app, "", false);
        assertNull(shadowOf(app).getNextStartedActivity());

        Utils.shareApp(app, "Black Wallpapers");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is expected to end with the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.rensalia.blackwallpapers"));

        Utils.launchMarket(app);
        assertEquals("market://details?id=com.rensalia.blackwallpapers", shadowOf(app).getNextStartedActivity().getDataString());

        // With si true the divisor is 1000, otherwise 1024: 999 stays in bytes, 1536 / 1024 = 1.5
        // KiB and 2,000,000 / 1000² = 2.0 MB.
        assertEquals("999 B", Utils.humanReadableByteCount(999, true));
        assertEquals("1.5 KiB", Utils.humanReadableByteCount(1536, false));
        assertEquals("2.0 MB", Utils.humanReadableByteCount(2_000_000, true));
    }

    @Test
    public void prefHelperKeepsItsValuesInOneFile() {
        PrefHelper prefHelper = PrefHelper.getInstance(app);
        // Notifications are on when nothing has been stored.
        assertTrue(prefHelper.isNotificationOn());
        prefHelper.setNotificationState(false);
        assertFalse(prefHelper.isNotificationOn());

        prefHelper.incrementDownloadCount();
        prefHelper.incrementDownloadCount();
        // Each increment adds one to the stored count.
        assertEquals(2, prefHelper.getDownloadCount());
        prefHelper.resetDownloadCount();
        assertEquals(0, prefHelper.getDownloadCount());

        PrefHelper.setSharedPreferenceInt(app, "RESOLUTION", 3200);
        assertEquals(3200, PrefHelper.getSharedPreferenceInt(app, "RESOLUTION", 0));
        PrefHelper.setSharedPreferenceString(app, "s", "v");
        assertEquals("v", PrefHelper.getSharedPreferenceString(app, "s", null));
        // A key that was never stored gives back the default.
        assertEquals(7L, PrefHelper.getSharedPreferenceLong(app, "missing", 7L));
        PrefHelper.setSharedPreferenceBoolean(app, PrefHelper.PREF_PREMIUM, true);
        assertTrue(PrefHelper.getSharedPreferenceBoolean(app, PrefHelper.PREF_PREMIUM, false));
    }

    @Test
    public void requestFiltersMatchPreviewsImagesAndTags() {
        // The requests are only matched and never sent, so their listeners never run.
        StringRequest previews = new StringRequest("http://host/api?page=1&action=previews", response -> { }, null);
        StringRequest info = new StringRequest("http://host/api?action=info&id=1", response -> { }, null);
        ImageRequest image = new ImageRequest("http://host/pages/ico_v/1", response -> { }, 0, 0, null, null, null);
        OrRequestFilter either = new OrRequestFilter(new PreviewsRequestFilter(), new ImageRequestFilter());

        // The OR matches when either filter does: the previews query and the image request match
        // one filter each, and the info query matches neither.
        assertTrue(either.apply(previews));
        assertTrue(either.apply(image));
        assertFalse(either.apply(info));
        // An OR of no filters matches nothing.
        assertFalse(new OrRequestFilter().apply(previews));
        info.setTag("download1");
        // The tag filter matches only an equal tag.
        assertTrue(new TagRequestFilter("download1").apply(info));
        assertFalse(new TagRequestFilter("download2").apply(info));
    }
}
