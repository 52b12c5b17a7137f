/*
 * Immutable holder for one JSON response, binding an array of previews, paging data and a count to
 * the keys previews, paging and count through @SerializedName. The fields are set only by the
 * constructor or by Gson. Because the class implements Serializable, Java serialization succeeds
 * only if Preview and Paging are serializable as well.
 */
package com.rensalia.blackwallpapers.model.responses;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.rensalia.blackwallpapers.model.entities.Paging;
import com.rensalia.blackwallpapers.model.entities.Preview;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class PreviewsResponse implements Serializable {
    private static final String TAG = "PreviewsResponse";

    @SerializedName("previews")
    private final Preview[] previews;

    @SerializedName("paging")
    private final Paging paging;

    @SerializedName("count")
    private final int count;

    public PreviewsResponse(Preview[] previews, Paging paging, int count) {
        this.previews = previews;
        this.paging = paging;
        this.count = count;
    }

    public Preview[] getPreviews() {
        return previews;
    }

    public Paging getPaging() {
        return paging;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    @Override
    public String toString() {
        // Arrays.toString prints each preview, or null when the array is missing; Locale.US keeps
        // the %d output in ASCII digits.
        return String.format(Locale.US, "PreviewsResponse{previews=%s, paging=%s, count=%d}", Arrays.toString(previews), paging, count);
    }
}
