/*
 * Room row of the favourites table. Gson also serialises it when the favourites are handed to
 * PictureActivity.
 */
package com.rensalia.blackwallpapers.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite picture. Its JSON names are those of Preview, so a favourites list parses as
 * Preview[].
 */
@Entity(tableName = "favourites")
public class Favourite {

    /**
     * The picture id is the key, so saving the same picture again replaces its row rather than
     * adding one.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("id")
    private final String id;

    @SerializedName("url")
    private final String url;

    @SerializedName("tags")
    private final String tags;

    /**
     * Sort key for the list; larger values come first.
     */
    @SerializedName("time")
    private final long time;

    /**
     * Room builds rows through this constructor, because the fields are final and have no setters.
     */
    public Favourite(@NonNull String id, String url, String tags, long time) {
        this.id = id;
        this.url = url;
        this.tags = tags;
        this.time = time;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTags() {
        return tags;
    }

    public long getTime() {
        return time;
    }
}
