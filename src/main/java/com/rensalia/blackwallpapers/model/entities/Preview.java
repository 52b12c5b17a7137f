/*
 * One picture's id, url and tags, mapped by Gson under those names, and Serializable.
 */
package com.rensalia.blackwallpapers.model.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Has no equals or hashCode, so lists compare Previews by reference, as HomeGridAdapter's indexOf
 * does.
 */
public class Preview implements Serializable {

    @SerializedName("id")
    private final String id;

    @SerializedName("url")
    private final String url;

    @SerializedName("tags")
    private final String tags;

    public Preview(String id, String url, String tags) {
        this.id = id;
        this.url = url;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTags() {
        return tags;
    }

    @NonNull
    @Override
    public String toString() {
        // Needs no Locale, because every value is formatted with %s.
        return String.format("Preview{id=%s, url=%s, tags=%s}", id, url, tags);
    }
}
