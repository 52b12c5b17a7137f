/*
 * Callback invoked with the String of a clicked item.
 */
package com.rensalia.blackwallpapers.util;

public interface OnItemClickListener {
    void onItemClick(String item);
}
