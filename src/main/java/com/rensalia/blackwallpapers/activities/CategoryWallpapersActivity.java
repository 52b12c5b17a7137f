/*
 * Shows a grid of wallpaper previews for one category, fetched page by page from the wallpapers
 * API with Volley and parsed with Gson into a HomeGridAdapter. onCreate works out the preview type
 * and cell size from the screen orientation, then builds the grid, which sends the first-page
 * request. Scrolling near the end fetches the next page and appends it, while swipe-to-refresh and
 * the retry button reload page one from scratch. Network and parse failures end in
 * onErrorResponse, and an offline check before each request shows the same error layout directly.
 * Tapping a preview opens PictureActivity, whose static fields decide where the grid scrolls on
 * resume.
 */
package com.rensalia.blackwallpapers.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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

public class CategoryWallpapersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    private static final String TAG = "CategoryWallpapersActivity";

    /**
     * Keys used both as query parameter names in the request URL (ACTION, TYPE, LIMIT, CATEGORY,
     * PAGE) and as keys read from the saved-state bundle (PAGE, TEXT, OPENED).
     */
    private static final String ACTION = "action";
    private static final String TYPE = "type";
    private static final String LIMIT = "limit";
    private static final String CATEGORY = "category";
    private static final String PAGE = "page";
    private static final String TEXT = "text";

    private static final String PREVIEWS = "previews";

    private static final String OPENED = "opened";

    private static final Gson GSON = new Gson();

    private RecyclerView recyclerView;
    private HomeGridAdapter adapter;
    private int previewWidth;
    private int previewHeight;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mErrorLayout;
    private LinearLayout mLoaderContainer;
    private ProgressBar progressBarBottom;
    private TextView tvErrorMsg;
    private PREVIEW_TYPE smallType;
    /**
     * One-based page number for the first request; onLoadMore computes later pages from the scroll
     * listener's own counter instead of this field.
     */
    private int page;
    private int orientation;
    /**
     * Page size sent as the limit parameter; onLoadMore also fetches more only once at least this
     * many items are loaded.
     */
    private int limit = 24;
    private CharSequence query;
    private boolean opened;

    private EndlessRecyclerViewScrollListener scrollListener;
    private int resolution;

    Toolbar toolbar;

    int categoryid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wallpapers);

        // A missing extra gives category 0, which is still sent as category=0.
        categoryid =  getIntent().getIntExtra("categoryid", 0);
        String category =  getIntent().getStringExtra("category");
        // Must run before initGrid, because the adapter is built with previewWidth and
        // previewHeight, and initPreviewSizes sets them here.
        createFields(savedInstanceState == null ? new Bundle() : savedInstanceState);
        mErrorLayout = findViewById(R.id.layout_error_connection);
        Button errorButton = findViewById(R.id.error_button_retry);
        tvErrorMsg = findViewById(R.id.error_message);

        // Pre-fills the error text so the layout has a message if it is shown before any request
        // fails.
        if (Const.isNetworkAvailable(this)) {
            tvErrorMsg.setText(getString(R.string.server_down));
        } else {
            tvErrorMsg.setText(getString(R.string.message_error_connection));
        }
        showErrorLayout(false);
        errorButton.setOnClickListener(v -> {
            refreshPreviews();
        });
        // initGrid sends the first request, but the Volley response is delivered later on the main
        // thread, so swipeRefreshLayout is set by the time the listener calls stopRefreshing.
        initToolbar(category);
        initGrid();
        initSwipeRefreshLayout();
    }


    private void initToolbar(String category) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Landscape screens request the ICO_H preview type and portrait screens ICO_V; its lowercased
     * name becomes the type parameter of every request.
     */
    private void createFields(Bundle arguments) {
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            smallType = PREVIEW_TYPE.ICO_H;
        } else {
            smallType = PREVIEW_TYPE.ICO_V;
        }
        page = arguments.getInt(PAGE, 1);
        query = arguments.getCharSequence(TEXT, null);
        opened = arguments.getBoolean(OPENED, false);
        initPreviewSizes(orientation);
    }

    /**
     * Splits the screen width into equal columns after padding, and derives the height from a 16:9
     * ratio that flips with orientation. Example: width 1080 px, 3 columns, side_padding 16,
     * half_side_padding 8 gives totalPadding 32+24=56 and cellWidth (1080-56)/3=341. Portrait
     * gives cellHeight 16*341/9=606, so the preview is 357 by 622.
     */
    private void initPreviewSizes(int orientation) {
        Resources resources = getResources();
        int columnsCount = resources.getInteger(R.integer.columns_count);
        int totalPadding = 2 * resources.getDimensionPixelSize(R.dimen.side_padding) +
                columnsCount * resources.getDimensionPixelSize(R.dimen.half_side_padding);
        int cellWidth = (resources.getDisplayMetrics().widthPixels - totalPadding) / columnsCount;
        int cellHeight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Multiplying before dividing keeps integer truncation to a single step.
            cellHeight = 9 * cellWidth / 16;
        } else {
            cellHeight = 16 * cellWidth / 9;
        }
        int sidePadding = 2 * resources.getDimensionPixelSize(R.dimen.half_side_padding);
        previewWidth = cellWidth + sidePadding;
        previewHeight = cellHeight + sidePadding;
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        showAllContent(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.menu_background),
                ContextCompat.getColor(this, R.color.gradient_center)
        );
        // The gesture distance is in pixels, so a 20 px pull starts a refresh.
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    private void initGrid() {
        mLoaderContainer = findViewById(R.id.loader_container);
        recyclerView = findViewById(R.id.recycler_grid);
        progressBarBottom = findViewById(R.id.progressBottom);
        progressBarBottom.setVisibility(View.GONE);

        // On a tap, the scroll listener's loading flag is cleared and backFrom is set to 0.
        // onResume needs backFrom at 0 to restore the position PictureActivity reports.
        adapter = new HomeGridAdapter(this, previewWidth, previewHeight,(position, url, previews) -> {
            scrollListener.setLoading(false);
            PictureActivity.backFrom = 0;
            PictureActivity.start(this,  url, previews, position);
        });
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_count));
        layoutManager.setInitialPrefetchItemCount(12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Non-preview view types span the full row
                if (adapter != null && adapter.getItemViewType(position) != 0) {
                    return getResources().getInteger(R.integer.columns_count);
                } else {
                    // View type 0 is a single preview cell taking one column.
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        (scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            // Fetches page+1 only while at least one full page is loaded and fewer items are shown
            // than the server count. Example: limit 24 and server count 50 fetch at 24 and 48
            // items and stop at 50. A first page under 24 items never triggers it.
            @Override
            public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
                if (totalItemCount >= limit && totalItemCount < adapter.getServerPreviewCount()) {
                    progressBarBottom.setVisibility(View.VISIBLE);
                    showLoader(false);
                    Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page + 1, categoryid, String.valueOf(query));
                    if (Const.isNetworkAvailable(CategoryWallpapersActivity.this)) {
                        // Uses the two-argument loadPreviews with its own listener, so existing
                        // items are kept and the new page is appended, not cleared as in the first
                        // load.
                        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)), response -> {
                            showLoader(false);
                            progressBarBottom.setVisibility(View.GONE);
                            try {
                                PreviewsResponse answer = GSON.fromJson(response, PreviewsResponse.class);
                                // The server count is refreshed from every page, and it is the
                                // value the condition above compares against.
                                adapter.setServerPreviewCount(answer.getCount());
                                adapter.addItems(answer.getPreviews());
                            } catch (JsonSyntaxException | NullPointerException e) {
                                // A null answer or missing previews throws here and is reported as
                                // a ParseError.
                                onErrorResponse(new ParseError(e));
                            }
                        });
                    } else {
                        showErrorLayout(true);
                        showAllContent(false);
                        showLoader(false);
                        progressBarBottom.setVisibility(View.GONE);
                        if (Const.isNetworkAvailable(CategoryWallpapersActivity.this)) {
                            tvErrorMsg.setText(getString(R.string.server_down));
                            Toast.makeText(CategoryWallpapersActivity.this, R.string.server_downT, Toast.LENGTH_SHORT).show();
                        } else {
                            tvErrorMsg.setText(getString(R.string.message_error_connection));
                            Toast.makeText(CategoryWallpapersActivity.this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }).setVisibleThreshold(9);
        recyclerView.addOnScrollListener(scrollListener);
        // The grid stays hidden until the first response makes it visible again.
        showGridContent(false);

        loadPreviews();
    }

    /**
     * Builds the five entries of a preview request, with action fixed to previews; the map is
     * sized for exactly those five.
     */
    private Map<String, String> getApiParams(String type, int limit, int page, int category, String query) {
        Map<String, String> map = new HashMap<>(5);
        map.put(ACTION, PREVIEWS);
        map.put(PAGE, String.valueOf(page));
        map.put(TYPE, type);
        map.put(LIMIT, String.valueOf(limit));
        map.put(CATEGORY, String.valueOf(category));
        return map;
    }

    /**
     * Requests the page held in the page field, which is 1 unless the saved state said otherwise.
     */
    private void loadPreviews() {
        Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)));
    }

    /**
     * Starts a fresh load: empties the adapter, shows the centre loader and scrolls to the top.
     * The shared listener then replaces the grid's content.
     */
    private void loadPreviews(String requestUrl) {
        adapter.clearItems();
        showLoader(true);
        progressBarBottom.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        loadPreviews(requestUrl, listener);
    }

    /**
     * Common request path for every load in this class except refreshPreviews. Errors go to this
     * activity's onErrorResponse.
     */
    private void loadPreviews(String requestUrl, Response.Listener<String> listener) {
        if (Const.isNetworkAvailable(this)) {
            resolution = PrefHelper.getSharedPreferenceInt(this, "RESOLUTION", 0);
            // Only the stored values 2400 and 3200 add a quality parameter; the default 0 or any
            // other value leaves the URL unchanged.
            if (resolution == 2400) {
                requestUrl = requestUrl + "&quality=2400";
            } else if (resolution == 3200) {
                requestUrl = requestUrl + "&quality=3200";
            }
            StringRequest request = new StringRequest(Request.Method.GET, requestUrl, listener, this);
            String cacheKey = request.getCacheKey();
            // Fully expiring the cached entry makes Volley go to the network, not answer from a
            // cached body.
            VolleySingleton.getInstance(this).getCache().invalidate(cacheKey, true);
            // The policy allows a 20 s timeout, one retry and no backoff growth. It is set before
            // the request is queued.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            // With no connection, nothing is queued and the error layout replaces the swipe
            // container at once.
            progressBarBottom.setVisibility(View.GONE);
            showLoader(false);
            showErrorLayout(true);
            showAllContent(false);
            if (Const.isNetworkAvailable(this)) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(this, R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // *********   loading Data   ***********

    private Response.Listener<String> listener = response -> {
        try {
            PreviewsResponse answer = GSON.fromJson(response, PreviewsResponse.class);
            // A null answer shows the error layout and returns. getCount below then throws, and
            // the catch ends the load as a failed one.
            processPreviewResponse(answer);
            // The list is cleared again here because load-more requests may have appended items
            // between the request and its response.
            if (adapter.getItemCount() > 0) {
                adapter.clearItems();
            }
            adapter.setServerPreviewCount(answer.getCount());
            adapter.addItems(answer.getPreviews());
            showLoader(false);
            progressBarBottom.setVisibility(View.GONE);
            showGridContent(true);
            // Ends a swipe-triggered refresh spinner; harmless when no refresh was running.
            stopRefreshing();
        } catch (Exception e) {
            Log.i(TAG, "response was: " + response);
            Log.d(TAG, "onResponse: " + e.getMessage());
            // Any exception, from Gson or a missing field, becomes a ParseError. It has no network
            // response, so onErrorResponse leaves the earlier error text in place.
            onErrorResponse(new ParseError(e));
        }
    };

    private void showLoader(boolean flag) {
        showView(mLoaderContainer, flag);
    }

    /**
     * A null view is skipped, and hiding uses GONE, so the hidden view also takes no layout space.
     */
    private void showView(View v, boolean flag) {
        try {
            if (v != null) {
                if (flag) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void showErrorLayout(boolean flag) {
        showView(mErrorLayout, flag);
    }

    private void showGridContent(boolean flag) {
        showView(recyclerView, flag);
    }

    private void showAllContent(boolean flag) {
        showView(swipeRefreshLayout, flag);
    }

    /**
     * A non-empty result is what makes the swipe container visible again after an earlier failure
     * hid it. An empty previews array leaves the visibility unchanged.
     */
    private void processPreviewResponse(PreviewsResponse answer) {
        if (answer == null) {
            hideGrid();
            showErrorLayout(true);
            showAllContent(false);
            if (Const.isNetworkAvailable(this)) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(this, R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (answer.getPreviews().length > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            showAllContent(true);
            showGridContent(true);
        }
    }

    private void hideGrid() {
        this.recyclerView.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Joins entries as key=value pairs separated by &, without URL encoding. HashMap iteration
     * order sets the pair order, for example action=previews&page=1&type=ico_v&limit=24&category=7
     * in some order.
     */
    private static String paramsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> set = params.entrySet();
        String[] args = new String[set.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : set) {
            args[i] = String.format("%s=%s", entry.getKey(), entry.getValue());
            i++;
        }
        return TextUtils.join("&", args);
    }

    // Listener Implementation

    @Override
    public void onRefresh() {
        // Swipe-to-refresh and the error layout's retry button both reload page one through
        // refreshPreviews.
        refreshPreviews();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the content and loader and shows the error layout for every Volley failure and
        // every parse failure routed here.
        try {
            // stop refreshing / progress bar
            if (swipeRefreshLayout.isRefreshing()) {
                stopRefreshing();
            }
            showErrorLayout(true);
            showAllContent(false);
            showLoader(false);
            progressBarBottom.setVisibility(View.GONE);
            if (error != null) {
                error.printStackTrace();
                // The message is updated when a network response exists, or for a timeout or a
                // missing connection. Otherwise the text set in onCreate or by an earlier failure
                // stays visible.
                if (error.networkResponse != null || error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        tvErrorMsg.setText(getString(R.string.message_error_connection));
                        Toast.makeText(CategoryWallpapersActivity.this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
                    } else if (Const.isNetworkAvailable(this)) {
                        tvErrorMsg.setText(getString(R.string.server_down));
                        Toast.makeText(CategoryWallpapersActivity.this, R.string.server_downT, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    /**
     * Resets to page 1 and repeats the steps of loadPreviews(String) inline. Only the error layout
     * is hidden here; the swipe container reappears once processPreviewResponse receives non-empty
     * previews.
     */
    private void refreshPreviews() {
        if (Const.isNetworkAvailable(this)) {
            page = 1;
            showErrorLayout(false);

            Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
            String requestUrl = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params));
            resolution = PrefHelper.getSharedPreferenceInt(this, "RESOLUTION", 0);
            if (resolution == 2400) {
                requestUrl = requestUrl + "&quality=2400";
            } else if (resolution == 3200) {
                requestUrl = requestUrl + "&quality=3200";
            }
            adapter.clearItems();
            progressBarBottom.setVisibility(View.GONE);
            showLoader(true);
            recyclerView.scrollToPosition(0);
            StringRequest request = new StringRequest(Request.Method.GET, requestUrl, listener, this);
            String cacheKey = request.getCacheKey();
            VolleySingleton.getInstance(this).getCache().invalidate(cacheKey, true);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } else {
            progressBarBottom.setVisibility(View.GONE);
            showLoader(false);
            showErrorLayout(true);
            showAllContent(false);
            if (Const.isNetworkAvailable(this)) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(this, R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position 0 needs no scroll, and a non-zero backFrom means the return came by another
        // route, so the grid is left where it is.
        if (PictureActivity.gotoPosition > 0) {
            if (PictureActivity.backFrom == 0) {
                Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(PictureActivity.gotoPosition);
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initToolbar, acts like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }


    }

}
