/*
 * Shows the given Favourite list as fixed-size preview cells built by
 * HomeGridAdapter.previewViewHolder, loading each url through the shared Volley image loader. A
 * tap stores the position in FavouriteFragment.gotoPosition. It then starts PictureActivity with
 * the tapped url, the whole list as Gson JSON and the position.
 */
package com.rensalia.blackwallpapers.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.rensalia.blackwallpapers.activities.PictureActivity;
import com.rensalia.blackwallpapers.database.Favourite;
import com.rensalia.blackwallpapers.fragments.FavouriteFragment;
import com.rensalia.blackwallpapers.model.VolleySingleton;

import java.util.List;

/**
 * The favourites' previews; a tap opens the picture screen over all favourites.
 */
public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One Gson is shared by all instances. The list is serialised anew on every tap, so the JSON
     * matches the list as it is at that moment.
     */
    private static final Gson GSON = new Gson();
    private final Context context;
    private final List<Favourite> favourites;
    private final int previewWidth;
    private final int previewHeight;

    public FavouriteAdapter(Context context, List<Favourite> favourites, int previewWidth, int previewHeight) {
        this.context = context;
        this.favourites = favourites;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a preview; this adapter has no ad view type.
        return HomeGridAdapter.previewViewHolder(context, previewWidth, previewHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Favourite favourite = favourites.get(position);
        ((NetworkImageView) holder.itemView).setImageUrl(favourite.getUrl(), VolleySingleton.getInstance(context).getImageLoader());
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than at bind time, so it follows any moves
            // since binding.
            FavouriteFragment.gotoPosition = holder.getAdapterPosition();
            PictureActivity.start(context, favourite.getUrl(), GSON.toJson(favourites), holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }
}
