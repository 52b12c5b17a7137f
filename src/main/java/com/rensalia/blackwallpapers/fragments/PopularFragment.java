/*
 * Shows a grid of wallpaper previews fetched page by page from the wallpapers API through Volley,
 * with swipe-to-refresh, a retry button and endless scrolling. Every request URL is built from the
 * same five query parameters, gets a quality parameter when the stored resolution is 2400 or 3200,
 * and has its cache entry expired before it is queued. First-page loads go through the shared
 * listener, which replaces the adapter's items, while scroll-triggered loads append through their
 * own callback. Every failure path shows the error layout and hides the swipe layout, and a later
 * successful response with previews shows it again. onCreateView must bind all views before
 * initGrid starts the first load, because the load paths use them.
 */
package com.rensalia.blackwallpapers.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rensalia.blackwallpapers.Const;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.activities.HomeActivity;
import com.rensalia.blackwallpapers.activities.PictureActivity;
import com.rensalia.blackwallpapers.adapter.EndlessRecyclerViewScrollListener;
import com.rensalia.blackwallpapers.adapter.HomeGridAdapter;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.enums.PREVIEW_TYPE;
import com.rensalia.blackwallpapers.model.responses.PreviewsResponse;
import com.rensalia.blackwallpapers.util.PrefHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The fragment is the error listener of every request it queues, so timeouts, HTTP failures and
 * parse failures all end in onErrorResponse.
 */
public class PopularFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener {

    /**
     * Full-screen loader, visible only while a first-page load is in flight.
     */
    private LinearLayout mLoaderContainer;
    /**
     * Shown on failure while the swipe refresh layout is hidden.
     */
    private RelativeLayout mErrorLayout;
    private TextView tvErrorMsg;

    SharedPreferences preferences;

    /**
     * Captured once in createFields and used only to pick the preview aspect ratio.
     */
    private int orientation;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView recyclerView;
    private HomeGridAdapter adapter;
    AppCompatTextView tvRandomText;

    /**
     * Sent as the lowercased enum name in the type parameter. It is reset to ICO_V when the
     * resolution changes.
     */
    private PREVIEW_TYPE smallType;
    /**
     * Cell width and height in pixels, padding included, computed before the adapter is built and
     * passed to it.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * First-page number, read from the saved state under PAGE and defaulting to 1. refreshPreviews
     * resets it to 1. Scroll loads use the scroll listener's own page count instead.
     */
    private int page;
    private CharSequence query;
    private boolean opened;
    private ProgressBar progressBarBottom;

    /**
     * Shared by all instances, so the many fromJson calls reuse one parser.
     */
    private static final Gson GSON = new Gson();
    private static final String TAG = "PopularFragment";

    /**
     * Query parameter names and values for the API. PAGE, TEXT and OPENED also serve as keys into
     * the saved-state bundle.
     */
    private static final String ACTION = "action";
    private static final String PREVIEWS = "previews";
    private static final String PAGE = "page";
    private static final String TYPE = "type";
    private static final String LIMIT = "limit";
    private static final String CATEGORY = "category";
    private static final String TEXT = "text";
    private static final String OPENED = "opened";

    /**
     * Sent unchanged as the category parameter of every request.
     */
    int categoryid = 12;
    /**
     * Page size sent as limit. onLoadMore also uses it as a floor, so no second page is requested
     * until at least this many items are loaded.
     */
    private int limit = 24;
    /**
     * Refreshed from the RESOLUTION preference on each request. Only 2400 and 3200 change the URL.
     */
    private int resolution;

    /**
     * Handles full loads (first load, retry, swipe refresh and resolution change). It records the
     * server's total count, which onLoadMore compares against to stop paging, and replaces the
     * grid's contents.
     */
    private final Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            try {
                // A null result makes processPreviewResponse show the error layout; the later
                // getCount() call then throws, and the catch ends the load as a failed one, so the
                // error layout stays.
                PreviewsResponse response = GSON.fromJson(s, PreviewsResponse.class);
                processPreviewResponse(response);
                // Clearing here makes the response replace whatever the adapter holds instead of
                // appending to it.
                if (adapter.getItemCount() > 0)
                    adapter.clearItems();
                adapter.setServerPreviewCount(response.getCount());
                adapter.addItems(response.getPreviews());
                // Swaps the full-screen loader for the grid and ends any swipe refresh spinner.
                showLoader(false);
                progressBarBottom.setVisibility(View.GONE);
                showGridContent(true);
                stopRefreshing();
            } catch (Exception ex) {
                // The raw body is logged so a malformed reply can be inspected.
                Log.i(TAG, "response was: " + s);
                Log.d(TAG, "onResponse: " + ex.getMessage());
                // A ParseError built from an exception carries no network response, so
                // onErrorResponse shows the error layout but keeps the current message text.
                onErrorResponse(new ParseError(ex));
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public PopularFragment() {
    }

    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: error views are bound and hidden before initGrid, whose first load
        // may use them straight away.
        View root = inflater.inflate(R.layout.fragment_thumbnails, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An empty bundle makes createFields fall back to its defaults (page 1, null text, not
        // opened) without null checks.
        savedInstanceState = savedInstanceState == null ? new Bundle() : savedInstanceState;
        createFields(savedInstanceState);
        mErrorLayout = root.findViewById(R.id.layout_error_connection);
        Button errorBtnRetry = root.findViewById(R.id.error_button_retry);
        tvErrorMsg = root.findViewById(R.id.error_message);

        // Pre-sets the message for the error layout, which stays hidden until a load fails.
        if (Const.isNetworkAvailable(requireActivity())) {
            tvErrorMsg.setText(getString(R.string.server_down));
        } else {
            tvErrorMsg.setText(getString(R.string.message_error_connection));
        }

        showErrorLayout(false);

        // Retry restarts from page 1 and clears the grid, like a swipe refresh.
        errorBtnRetry.setOnClickListener(view -> refreshPreviews());

        initSwipeRefreshLayout(root);
        initGrid(root);
        return root;
    }

    private void createFields(Bundle savedInstanceState) {
        // Orientation must be read before initPreviewSizes, which takes it as an argument.
        orientation = getResources().getConfiguration().orientation;
        smallType = PREVIEW_TYPE.ICO_V;

        page = savedInstanceState.getInt(PAGE, 1);
        query = savedInstanceState.getCharSequence(TEXT, null);
        opened = savedInstanceState.getBoolean(OPENED, false);

        initPreviewSizes(orientation);
    }

    /**
     * Splits the screen width into equal columns. For example, with a width of 1080, 3 columns,
     * side_padding 8 (sidePadding 16) and half_side_padding 4: (1080 - 16 - 12) / 3 = 350, the
     * portrait height is 350 * 16 / 9 = 622, and the stored sizes are 358 by 630.
     */
    private void initPreviewSizes(int orientation) {
        final Resources resources = getResources();
        final int columnsCount = resources.getInteger(R.integer.columns_count);
        final int sidePadding = 2 * resources.getDimensionPixelSize(R.dimen.side_padding);
        final int halfSidePadding = resources.getDimensionPixelSize(R.dimen.half_side_padding);
        // Integer division drops the remainder, so the columns never overflow the width.
        int previewWidth = (resources.getDisplayMetrics().widthPixels - sidePadding - (columnsCount * halfSidePadding)) / columnsCount;
        // Landscape cells are 16:9 wide and portrait cells are 9:16 tall.
        final int previewHeight = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                (previewWidth * 9) / 16 : (previewWidth * 16) / 9;
        // Adds back the half padding on both sides, giving the full cell size the adapter lays
        // out.
        this.previewWidth = previewWidth + 2 * halfSidePadding;
        this.previewHeight = previewHeight + 2 * halfSidePadding;
    }

    private void initSwipeRefreshLayout(View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        // Makes the swipe layout visible at start, since error paths hide it.
        showAllContent(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.menu_background),
                ContextCompat.getColor(getContext(), R.color.gradient_center));
        int distance = 20; //px
        swipeRefreshLayout.setDistanceToTriggerSync(distance);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * Binds the grid views, builds the adapter and layout manager, attaches endless scrolling,
     * then starts the first load. That load must come last because it needs the adapter.
     */
    private void initGrid(final View root) {
        mLoaderContainer = root.findViewById(R.id.loader_container);
        recyclerView = root.findViewById(R.id.recycler_grid);
        progressBarBottom = root.findViewById(R.id.progressBottom);
        progressBarBottom.setVisibility(View.GONE);
        tvRandomText = root.findViewById(R.id.tvRandomText);
        tvRandomText.bringToFront();
        tvRandomText.setVisibility(View.INVISIBLE);
        // Before opening a picture, it resets the scroll listener's loading flag and sets backFrom
        // to 2. onResume restores PictureActivity.gotoPosition only when backFrom is 2.
        adapter = new HomeGridAdapter(requireContext(), previewWidth, previewHeight, (position, url, previews) -> {
            scrollListener.setLoading(false);
            PictureActivity.backFrom = 2;
            PictureActivity.start(getContext(), url, previews, position);
        });
        recyclerView.setAdapter(adapter);

        final GridLayoutManager manager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.columns_count));
        // Lets the layout manager prefetch 12 items when the grid first scrolls.
        manager.setInitialPrefetchItemCount(12);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of any type other than 0 span the full row
                return adapter != null && adapter.getItemViewType(position) != 0 ?
                        getResources().getInteger(R.integer.columns_count) : 1;
            }
        });
        recyclerView.setLayoutManager(manager);

        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Pages only while more remain on the server. For example, with limit 24 and a
                // server count of 30, a 24-item grid requests the next page, and once 30 are
                // loaded no further request is made.
                if (totalItemsCount >= limit && totalItemsCount < adapter.getServerPreviewCount()) {
                    progressBarBottom.setVisibility(View.VISIBLE);
                    // Scroll loads keep the grid visible and show only the bottom progress bar.
                    showLoader(false);
                    Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit,
                            page + 1, categoryid, String.valueOf(query));
                    if (Const.isNetworkAvailable(requireActivity())) {
                        // Calls the three-argument loadPreviews directly, so the adapter is not
                        // cleared and the view is not scrolled to the top. The callback appends
                        // the page.
                        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)),
                                s -> {
                                    showLoader(false);
                                    progressBarBottom.setVisibility(View.GONE);
                                    try {
                                        PreviewsResponse response = GSON.fromJson(s, PreviewsResponse.class);
                                        adapter.setServerPreviewCount(response.getCount());
                                        adapter.addItems(response.getPreviews());
                                    } catch (JsonSyntaxException | NullPointerException ex) {
                                        Log.d(TAG, "onResponse: " + ex.getMessage());
                                    }
                                });
                    } else {
                        showErrorLayout(true);
                        showAllContent(false);
                        showLoader(false);
                        progressBarBottom.setVisibility(View.GONE);
                        if (Const.isNetworkAvailable(getActivity())) {
                            tvErrorMsg.setText(getString(R.string.server_down));
                            Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
                        } else {
                            tvErrorMsg.setText(getString(R.string.message_error_connection));
                            Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        scrollListener.setVisibleThreshold(9);
        recyclerView.addOnScrollListener(scrollListener);
        // The grid stays hidden until the first successful response shows it.
        showGridContent(false);
        loadPreviews();
    }

    /**
     * Builds the five query parameters as strings. paramsToString puts them into the URL as they
     * are.
     */
    private Map<String, String> getApiParams(String type, int limit, int page, int category, String query) {
        Map<String, String> params = new HashMap<>(5);

        params.put(ACTION, PREVIEWS);
        params.put(PAGE, String.valueOf(page));
        params.put(TYPE, type);
        params.put(LIMIT, String.valueOf(limit));
        params.put(CATEGORY, String.valueOf(category));
        return params;
    }

    /**
     * First-page load using the fragment's page field.
     */
    private void loadPreviews() {
        String params = paramsToString(getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query)));
        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, params));
    }

    /**
     * Full reload: empties the grid, shows the full-screen loader and returns to the top before
     * queuing the request with the replacing listener.
     */
    private void loadPreviews(String url) {
        adapter.clearItems();
        showLoader(true);
        progressBarBottom.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        loadPreviews(url, listener);
    }

    /**
     * Common request path for every load. It checks connectivity first and shows the error state
     * instead of queuing when offline.
     */
    private void loadPreviews(String url, Response.Listener<String> listener) {
        if (Const.isNetworkAvailable(requireActivity())) {
            resolution = PrefHelper.getSharedPreferenceInt(requireActivity(), "RESOLUTION", 0);
            // For example, a stored 3200 appends "&quality=3200", while 0 (the default) or any
            // other value leaves the URL unchanged.
            switch (resolution) {
                case 2400:
                    url = url + "&quality=" + 2400;
                    break;
                case 3200:
                    url = url + "&quality=" + 3200;
                    break;
                default:
                    break;
            }

            StringRequest request = new StringRequest(Request.Method.GET, url, listener, PopularFragment.this);
            String cachekey = request.getCacheKey();
            // Volley's invalidate with fullExpire true marks the cached copy fully expired, so the
            // request fetches fresh data from the network.
            VolleySingleton.getInstance(getContext()).getCache().invalidate(cachekey, true);
            // 20-second timeout with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        } else {
            progressBarBottom.setVisibility(View.GONE);
            showLoader(false);
            showErrorLayout(true);
            showAllContent(false);

            if (Const.isNetworkAvailable(getActivity())) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showLoader(boolean show) {
        showView(mLoaderContainer, show);
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private void showView(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showErrorLayout(boolean show) {
        showView(mErrorLayout, show);
    }

    private void showGridContent(boolean show) {
        showView(recyclerView, show);
    }

    /**
     * Toggles the whole swipe refresh layout. Error paths hide it while the error layout shows.
     */
    private void showAllContent(boolean show) {
        showView(swipeRefreshLayout, show);
    }

    /**
     * A null response switches to the error state and returns. A non-empty previews array restores
     * the swipe layout and grid. An empty array leaves visibility as it is.
     */
    private void processPreviewResponse(PreviewsResponse response) {
        if (response == null) {
            hideGrid();
            showErrorLayout(true);
            showAllContent(false);
            if (Const.isNetworkAvailable(requireActivity())) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // If getPreviews() returns null, this throws, and the listener's catch turns it into a
        // ParseError.
        if (response.getPreviews().length > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            showAllContent(true);
            showGridContent(true);
        }
    }

    private void hideGrid() {
        recyclerView.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Joins entries as key=value pairs with "&". For example, a map of action to previews and page
     * to 1 gives "action=previews&page=1", in the HashMap's iteration order.
     */
    private static String paramsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        String[] paramsArray = new String[entrySet.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : entrySet) {
            paramsArray[index++] = String.format("%s=%s", entry.getKey(), entry.getValue());
        }
        return TextUtils.join("&", paramsArray);
    }

    @Override
    public void onRefresh() {
        refreshPreviews();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any NullPointerException while updating views, or an IllegalStateException once the
        // fragment is detached, is caught and printed, so the error callback never crashes the
        // fragment.
        try {
            // Ends the swipe spinner so a failed refresh does not keep spinning.
            if (swipeRefreshLayout.isRefreshing()) {
                stopRefreshing();
            }
            showErrorLayout(true);
            showAllContent(false);
            showLoader(false);
            progressBarBottom.setVisibility(View.GONE);
            if (volleyError != null) {
                volleyError.printStackTrace();
                // The message text changes when the error carries a network response, or for a
                // timeout or a missing connection. Otherwise the text chosen in onCreateView or by
                // an earlier error stays.
                if (volleyError.networkResponse != null || volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    // Timeouts and missing connections always get the connection message. Other
                    // errors with a response get the server message only while a network is
                    // available.
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        tvErrorMsg.setText(requireContext().getString(R.string.message_error_connection));
                        Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                    } else if (Const.isNetworkAvailable(requireActivity())) {
                        tvErrorMsg.setText(requireContext().getString(R.string.server_down));
                        Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the full-reload path, but first resets page to 1 and hides the error layout. The
     * swipe layout only reappears once processPreviewResponse gets previews.
     */
    private void refreshPreviews() {
        if (Const.isNetworkAvailable(requireActivity())) {
            page = 1;
            showErrorLayout(false);
            String params = paramsToString(getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query)));
            String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, params);
            // Re-reads the resolution so a changed preference takes effect on refresh.
            resolution = PrefHelper.getSharedPreferenceInt(getActivity(), "RESOLUTION", 0);
            switch (resolution) {
                case 2400:
                    url = url + "&quality=" + 2400;
                    break;
                case 3200:
                    url = url + "&quality=" + 3200;
                    break;
                default:
                    break;
            }

            // Same preparation as loadPreviews(url): an empty grid, the full-screen loader and the
            // top position, before the replacing listener runs.
            adapter.clearItems();
            progressBarBottom.setVisibility(View.GONE);
            showLoader(true);
            recyclerView.scrollToPosition(0);
            StringRequest request = new StringRequest(Request.Method.GET, url, listener, PopularFragment.this);
            String cachekey = request.getCacheKey();
            VolleySingleton.getInstance(getContext()).getCache().invalidate(cachekey, true);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

        } else {
            progressBarBottom.setVisibility(View.GONE);
            showLoader(false);
            showErrorLayout(true);
            showAllContent(false);
            if (Const.isNetworkAvailable(getActivity())) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the grid position only when returning from a picture opened in this fragment,
        // which is what backFrom 2 marks.
        if (PictureActivity.gotoPosition > 0 && PictureActivity.backFrom == 2) {
            // requireNonNull throws if no layout manager is set. initGrid always sets one.
            Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(PictureActivity.gotoPosition);
        }

        // Reloads with the new quality when the flag is set, and clears the flag so the reload
        // happens once for each change.
        if (HomeActivity.refreshResolution) {
            smallType = PREVIEW_TYPE.ICO_V;
            refreshPreviews();
            HomeActivity.refreshResolution = false;
        }
    }
}
