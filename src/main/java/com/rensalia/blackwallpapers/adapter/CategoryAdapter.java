/*
 * Binds each Category to an inflated item_category row. A tap becomes an Intent for
 * CategoryWallpapersActivity with the category's id and name as extras. The list is kept as
 * passed, not copied, so the caller owns it and must notify the adapter after changing it.
 */
package com.rensalia.blackwallpapers.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.activities.CategoryWallpapersActivity;
import com.rensalia.blackwallpapers.model.Category;

import java.util.List;

/**
 * The categories by name; a tap opens the category's wallpapers.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Category> categories;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. The row's root view must be
        // a TextView, because the bind casts it.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Category category = categories.get(position);
        ((TextView) holder.itemView).setText(category.getName());
        // The listener is set again on every bind, so a recycled row opens the category now bound
        // to it.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, CategoryWallpapersActivity.class);
            intent.putExtra("categoryid", category.getId());
            intent.putExtra("category", category.getName());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
