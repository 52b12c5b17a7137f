/*
 * A page number and a page size, named page and limit in JSON, and Serializable.
 */
package com.rensalia.blackwallpapers.model.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Paging implements Serializable {

    @SerializedName("page")
    private final int page;

    @SerializedName("limit")
    private final int limit;

    public Paging(int page, int limit) {
        this.page = page;
        this.limit = limit;
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "Paging{page=%d, limit=%d}", page, limit);
    }
}
