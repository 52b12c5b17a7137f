/*
 * Picks out Volley requests by their URL, for any RequestQueue call that takes a RequestFilter.
 */
package com.rensalia.blackwallpapers.util.filters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Matches the preview-list requests (action=previews).
 */
public class PreviewsRequestFilter implements RequestQueue.RequestFilter {

    @Override
    public boolean apply(Request<?> request) {
        // A plain substring test: the parameter may sit anywhere in the URL.
        return request.getUrl().contains("action=previews");
    }
}
