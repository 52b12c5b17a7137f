package com.rensalia.blackwallpapers.util.filters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;

/**
 * Matches the picture loads: grid thumbnails and picture pages.
 */
public class ImageRequestFilter implements RequestQueue.RequestFilter {

    @Override
    public boolean apply(Request<?> request) {
        return request instanceof ImageRequest;
    }
}
