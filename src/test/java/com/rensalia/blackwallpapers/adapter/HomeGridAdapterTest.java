/*
 * Expects a HomeGridAdapter holding 24 previews and two native ads to place each ad in the slot
 * after a block of twelve previews and to use view type 0 for previews only. A tap on a preview
 * should report its index among the previews, its URL and all previews as JSON text. clearItems
 * should drop both kinds of item.
 */
package com.rensalia.blackwallpapers.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.gson.Gson;
import com.rensalia.blackwallpapers.model.entities.Preview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Native ads as full-row items between the previews, and taps that count previews only.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGridAdapterTest {

    @Test
    public void adsTakeFullRowsAfterEveryTwelvePreviewsAndTapsSkipThem() {
        // Receives the tap's three arguments: position, URL and the previews as JSON text.
        Object[] clicked = new Object[3];
        HomeGridAdapter adapter = new HomeGridAdapter(RuntimeEnvironment.getApplication(), 100, 180,
                (position, url, previews) -> {
                    clicked[0] = position;
                    clicked[1] = url;
                    clicked[2] = previews;
                });
        Preview[] previews = new Preview[24];
        for (int i = 0; i < previews.length; i++) previews[i] = new Preview("p" + i, "http://host/pages/ico_v/p" + i, "t");
        adapter.addItems(previews);
        // With 24 previews and no ads yet, the adapter is expected to ask for ads.
        assertTrue(adapter.shouldLoadMoreAds());

        adapter.addNativeAppInstallAd(new NativeAppInstallAd() {
        });
        adapter.addNativeAppInstallAd(new NativeAppInstallAd() {
        });

        // 24 previews plus 2 ads make 26 rows: one ad at 12 after p0 to p11, the other at 25 after
        // p12 to p23.
        assertEquals(26, adapter.getItemCount());
        assertEquals(2, adapter.getVisibleNativeAdCount());
        // Two ads cover 24 previews at one per twelve, so no more are wanted.
        assertFalse(adapter.shouldLoadMoreAds());
        assertEquals(0, adapter.getItemViewType(11));
        assertNotEquals(0, adapter.getItemViewType(12));
        assertNotEquals(0, adapter.getItemViewType(25));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(13));
        // Adapter position 13 is the first preview after the ad at 12.
        adapter.bindViewHolder(holder, 13);
        holder.itemView.performClick();
        // The reported index leaves out the one ad before it: 13 - 1 = 12, which matches p12's URL
        // below.
        assertEquals(12, clicked[0]);
        assertEquals("http://host/pages/ico_v/p12", clicked[1]);
        // The JSON lists all 24 previews, with the ads left out.
        assertEquals(24, new Gson().fromJson((String) clicked[2], Preview[].class).length);

        // Clearing is expected to drop the ads along with the previews.
        adapter.clearItems();
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getVisibleNativeAdCount());
    }
}
