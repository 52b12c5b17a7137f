package com.rensalia.blackwallpapers.model;

/**
 * Callback for a tapped list item, passing its position, id and category.
 */
public interface ItemClickListener {
    void onItemClick(int position, String id, String category);
}
