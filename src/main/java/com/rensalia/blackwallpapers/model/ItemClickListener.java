package com.rensalia.blackwallpapers.model;

/**
 * Callback for a tapped list item, passing its position, its url and the JSON of all previews.
 */
public interface ItemClickListener {
    void onItemClick(int position, String url, String previews);
}
