/*
 * Picks out Volley requests by tag, so every request given one tag can be handled together.
 */
package com.rensalia.blackwallpapers.util.filters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Matches the requests tagged with the given tag.
 */
public class TagRequestFilter implements RequestQueue.RequestFilter {
    private final String tag;

    public TagRequestFilter(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean apply(Request<?> request) {
        // Calling equals on the stored tag means an untagged request, whose tag is null, never
        // matches.
        return tag.equals(request.getTag());
    }
}
