package com.rensalia.blackwallpapers.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the categories list, mapped by Gson.
 */
public class Category {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
