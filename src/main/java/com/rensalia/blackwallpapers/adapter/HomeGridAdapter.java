/*
 * Keeps two lists: items holds previews and native ads in display order, and previews holds the
 * previews alone in arrival order. addItems appends to both, while the ad methods insert into
 * items only, so the size difference is the number of ads placed. shouldLoadMoreAds compares that
 * number with one ad per PREVIEWS_PER_AD previews. Ads bind as a plain label half a preview tall,
 * and previews bind as NetworkImageView cells. A tap reports the preview's index in previews, not
 * in items.
 */
package com.rensalia.blackwallpapers.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.gson.Gson;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.entities.Preview;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of previews, with native ads as full-row items between them. A tap reports the preview's
 * index among the previews, its url and the Gson JSON of all previews.
 */
public class HomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final Gson GSON = new Gson();
    private static final int TYPE_PREVIEW = 0;
    private static final int TYPE_AD = 1;
    /* One native ad after every this many previews */
    private static final int PREVIEWS_PER_AD = 12;

    public interface ItemClickListener extends com.rensalia.blackwallpapers.model.ItemClickListener {
    }

    private final Context context;
    private final int previewWidth;
    private final int previewHeight;
    private final com.rensalia.blackwallpapers.model.ItemClickListener listener;
    private final List<Object> items = new ArrayList<>();
    private final List<Preview> previews = new ArrayList<>();
    /**
     * A count held for callers; the adapter itself never reads it.
     */
    private int serverPreviewCount;

    /**
     * The context becomes the listener only if it implements this class's nested
     * ItemClickListener; otherwise taps do nothing.
     */
    public HomeGridAdapter(Context context, int previewWidth, int previewHeight) {
        this(context, previewWidth, previewHeight,
                context instanceof ItemClickListener ? (ItemClickListener) context : null);
    }

    public HomeGridAdapter(Context context, int previewWidth, int previewHeight,
                           com.rensalia.blackwallpapers.model.ItemClickListener listener) {
        this.context = context;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.listener = listener;
    }

    public void addItems(Preview[] newPreviews) {
        // New previews go at the end of items, after any ads, so the inserted range starts at the
        // old item count.
        int start = items.size();
        for (Preview preview : newPreviews) {
            items.add(preview);
            previews.add(preview);
        }
        notifyItemRangeInserted(start, newPreviews.length);
    }

    public void clearItems() {
        // Clears the ads too, since they live only in items.
        items.clear();
        previews.clear();
        notifyDataSetChanged();
    }

    public void setServerPreviewCount(int count) {
        serverPreviewCount = count;
    }

    public int getServerPreviewCount() {
        return serverPreviewCount;
    }

    public int getVisibleNativeAdCount() {
        return items.size() - previews.size();
    }

    /* True while the previews shown have room for more ads than are placed */
    public boolean shouldLoadMoreAds() {
        // Uses integer division. With 30 previews there is room for 30 / 12 = 2 ads, so this stays
        // true until two are placed.
        return getVisibleNativeAdCount() < previews.size() / PREVIEWS_PER_AD;
    }

    /* Places the ad after the next run of PREVIEWS_PER_AD previews */
    public void addNativeAppInstallAd(NativeAppInstallAd ad) {
        // Each earlier ad and its 12 previews take 13 slots, so the n-th ad, counting from 1, goes
        // to index n * 13 - 1. With no ads yet that is 12, right after previews 0 to 11; with one
        // ad it is 25.
        addNativeAppInstallAdItem(ad, (getVisibleNativeAdCount() + 1) * (PREVIEWS_PER_AD + 1) - 1);
    }

    public void addNativeAppInstallAdItem(NativeAppInstallAd ad, int position) {
        addAd(ad, position);
    }

    public void addNativeContentAdItem(NativeContentAd ad, int position) {
        addAd(ad, position);
    }

    private void addAd(Object ad, int position) {
        // A position past the end is clamped, so the ad is appended instead of throwing.
        int index = Math.min(position, items.size());
        items.add(index, ad);
        notifyItemInserted(index);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything in items that is not a Preview is treated as an ad.
        return items.get(position) instanceof Preview ? TYPE_PREVIEW : TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            TextView adView = new TextView(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight / 2));
            adView.setGravity(Gravity.CENTER);
            adView.setText(R.string.advertisement);
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        return previewViewHolder(context, previewWidth, previewHeight);
    }

    /* A grid cell of the given size, half_side_padding inside, for a preview loaded with Volley */
    static RecyclerView.ViewHolder previewViewHolder(Context context, int previewWidth, int previewHeight) {
        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(previewWidth, previewHeight));
        // The padding sits inside the fixed cell size, so the picture shows at the cell size less
        // twice the padding.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.half_side_padding);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shown while the image loads.
        imageView.setDefaultImageResId(R.color.menu_background);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad holders need no binding; their label was set when they were created.
        if (!(items.get(position) instanceof Preview)) return;
        Preview preview = (Preview) items.get(position);
        NetworkImageView imageView = (NetworkImageView) holder.itemView;
        imageView.setImageUrl(preview.getUrl(), VolleySingleton.getInstance(context).getImageLoader());
        imageView.setOnClickListener(view -> {
            if (listener != null) {
                // The index is looked up at tap time. Preview has no equals, so indexOf finds this
                // exact object. The JSON covers every preview and leaves out the ads.
                listener.onItemClick(previews.indexOf(preview), preview.getUrl(),
                        GSON.toJson(previews.toArray(new Preview[0])));
            }
        });
    }
}
