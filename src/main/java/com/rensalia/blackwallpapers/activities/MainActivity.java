/*
 * Shows a grid of wallpaper previews fetched page by page from a JSON API with Volley, along with
 * a category spinner, swipe-to-refresh, native ads for non-premium users and a rating prompt. A
 * full load, started by a category pick, a refresh or onResume, cancels pending preview and image
 * requests and clears the adapter. It then sends a GET request whose response the shared listener
 * parses with Gson into PreviewsResponse and puts in the grid. Scrolling near the end requests the
 * next page, and addPage appends it. The fields page, categoryid, smallType and limit define every
 * request, and the flags onLoadMore and onLoadFirst carry a request interrupted by onPause over to
 * onResume. Failures of either kind of request go to onErrorResponse, which shows a retry layout
 * that recreates the activity.
 */
package com.rensalia.blackwallpapers.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.adapter.EndlessRecyclerViewScrollListener;
import com.rensalia.blackwallpapers.adapter.HomeGridAdapter;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.enums.PREVIEW_TYPE;
import com.rensalia.blackwallpapers.model.responses.PreviewsResponse;
import com.rensalia.blackwallpapers.util.NDSpinner;
import com.rensalia.blackwallpapers.util.filters.ImageRequestFilter;
import com.rensalia.blackwallpapers.util.filters.OrRequestFilter;
import com.rensalia.blackwallpapers.util.filters.PreviewsRequestFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AdActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener,
        View.OnClickListener,
        HomeGridAdapter.ItemClickListener {
    /**
     * Shared layout params of the loader container, captured in onCreate. Full loads centre the
     * loader and paged loads pin it to the bottom, so each path removes the other's rule before
     * adding its own.
     */
    RelativeLayout.LayoutParams paramsLoading;

    private static final String TAG = "MainActivity";
    private static final Gson GSON = new Gson();
    private static final String OPENED = "opened";
    private static final String ACTION = "action";
    private static final String PREVIEWS = "previews";
    private static final String PAGE = "page";
    private static final String TEXT = "text";
    private static final String TYPE = "type";
    private static final String LIMIT = "limit";
    private static final String ORIENTATION = "orientation";
    private static final String CATEGORY = "category";
    /**
     * Category sent with every request. It is set only by the spinner listener, for positions 0, 1
     * and 2, and is kept unchanged for any other position.
     */
    int categoryid;
    public static int IntentPic;
    /**
     * Back-press counter: an even value shows the exit hint and an odd value exits (see
     * onBackPressed).
     */
    int iExit = 0;
    /**
     * Launch count as read from preferences before it is incremented, so it is one less than the
     * value written back.
     */
    int App_Open = 0;
    SharedPreferences preferences;
    private FirebaseAnalytics mFirebaseAnalytics;
    private int previewWidth;
    private int previewHeight;
    private NDSpinner spinnerCategory;
    private RecyclerView recyclerView;
    private HomeGridAdapter adapter;
    private LinearLayout mLoaderContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mErrorLayout;
    private TextView tvLoading;
    /**
     * Page size sent as the limit parameter. The scroll listener also uses it as the least item
     * count that must be loaded before another page is requested.
     */
    private int limit = 48;

    /**
     * Preview type chosen by orientation in createFields; its lowercase enum name is sent as the
     * type parameter.
     */
    private PREVIEW_TYPE smallType;

    private int orientation;
    /**
     * 1-based page of the latest request. The scroll listener advances it, the category listener
     * and refresh reset it to 1, and onResume resends it.
     */
    private int page;

    private CharSequence query;
    private boolean opened;
    /**
     * True from the moment a paged request is sent until addPage handles its response or
     * cancelPreviews drops it. onResume uses it to send the page again.
     */
    private boolean onLoadMore = false;
    /**
     * Set when onPause cancels a full load still in flight, so that onResume repeats it.
     */
    private boolean onLoadFirst = false;
    private List<NativeAppInstallAd> nativeAds = new ArrayList<>();

    private ImageView ivFav;
    private ImageView ivSettings;
    private ImageView ivSpinnerArrow;

    @Override
    void doBeforeOnCreate() {
        super.doBeforeOnCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The init calls depend on their order: createFields computes previewWidth and
        // previewHeight, which initGrid passes to the adapter. initGrid also finds
        // mLoaderContainer before its layout params are read below.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Without saved state an empty bundle is used, so createFields falls back to page 1, a
        // null query and opened false.
        Bundle bundle = savedInstanceState == null ? new Bundle() : savedInstanceState;
        createFields(bundle);
        initCategoriesMenu();
        initSwipeRefreshLayout();
        initGrid();
        tvLoading = findViewById(R.id.tvLoading);
        paramsLoading= (RelativeLayout.LayoutParams)  mLoaderContainer.getLayoutParams();
        ivFav = findViewById(R.id.ivFav);
        ivSettings = findViewById(R.id.ivSettings);
        ivSpinnerArrow = findViewById(R.id.ivSpinnerArrow);
        ivSpinnerArrow.setOnClickListener(this);
        ivFav.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        if (!mIsPremium) {
            initAdLoader();  // load Ads.
        }


        // count app launches to decide when to ask for a rating
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: if the stored count is 10, App_Open becomes 10 and 11 is written back, so the
        // rating dialog is offered. The dialog's rate and later buttons reset the stored count to
        // 0.
        App_Open = prefs.getInt("OPEN_APP", 0);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("OPEN_APP",App_Open+1);
        editor.apply();
        Log.e("APPOPEN", "" + App_Open);
        if (App_Open >= 10) {
            showPopUp();


        }

    }

    private void initCategoriesMenu() {
        mErrorLayout = findViewById(R.id.layout_error_connection);
        Button errorButtonRetry = findViewById(R.id.error_button_retry);
        showErrorLayout(false);
        errorButtonRetry.setOnClickListener(this);
    }

    private void createFields(Bundle bundle) {
        // Orientation comes from the current configuration, not from the saved bundle, so after a
        // rotation the preview type and cell sizes match the new orientation.
        orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
            smallType = PREVIEW_TYPE.ICO_V;
        else
            smallType = PREVIEW_TYPE.ICO_H;
        page = bundle.getInt(PAGE, 1);
        query = bundle.getCharSequence(TEXT, null);
        opened = bundle.getBoolean(OPENED, false);
        initPreviewSizes(orientation);
        createCategories(bundle);
    }

    /**
     * Computes the cell size handed to the grid adapter. The screen width, minus padding on both
     * sides and a half padding per column, is split evenly between the columns. The height then
     * follows a 16:9 ratio, tall in portrait and wide in landscape, and a half padding is added on
     * each side of both values. Example with a 1080 px width, 3 columns, side padding 16 and half
     * padding 8: (1080 - 32 - 24) / 3 = 341 wide and 341 * 16 / 9 = 606 tall, which gives 357 x
     * 622.
     */
    private void initPreviewSizes(int orientation) {
        Resources r = getResources();
        final int COLUMNS_COUNT = r.getInteger(R.integer.columns_count);
        int sidePadding = r.getDimensionPixelSize(R.dimen.side_padding) * 2;
        int halfSidePadding = r.getDimensionPixelSize(R.dimen.half_side_padding);
        previewWidth = ((r.getDisplayMetrics().widthPixels - sidePadding) - (COLUMNS_COUNT * halfSidePadding)) / COLUMNS_COUNT;

        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
            previewHeight = previewWidth * 16 / 9;
        else
            previewHeight = previewWidth * 9 / 16;
        previewWidth += halfSidePadding * 2;
        previewHeight += halfSidePadding * 2;
    }

    /**
     * Fills the category spinner from a string-array resource and uses the same item layout for
     * both the closed view and the drop-down. The top bar and the spinner are brought to the front
     * so they draw over the grid.
     */
    private void createCategories(Bundle savedInstanceState) {
        RelativeLayout llTop = findViewById(R.id.llTop);
        llTop.bringToFront();
        spinnerCategory = findViewById(R.id.spnCategory);
        spinnerCategory.bringToFront();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_category, R.layout.spinner_text);
        adapter.setDropDownViewResource(R.layout.spinner_text);
        spinnerCategory.setAdapter(adapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
                // Maps the spinner position to the category id sent to the API: 0 gives 10, 1
                // gives 12 and 2 gives 0. Any selection restarts from page 1 with a full load that
                // clears the grid.
                if (position == 0) {
                    categoryid = 10;
                } else if (position == 1) {
                    categoryid = 12;
                } else if (position == 2) {
                    categoryid = 0;
                }
                page = 1;
                loadPreviews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onLoadMore is still true when onPause cancelled a paged request before its response
        // arrived. The same page is then requested again here, using the stored page number. A
        // cancelled full load is started again.
        if (onLoadMore) {
            // Sends the paged request again with the same parameters the scroll listener built.
            // The loader keeps the bottom position set when the page was first requested, and
            // addPage appends the result.
            Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
            showLoader(true);
            loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Response", response);
                    addPage(response);
                }
            });
        } else if (onLoadFirst) {
            onLoadFirst = false;
            loadPreviews();
        }
    }

    private void initSwipeRefreshLayout() {
        // Makes the refresh layout visible; onErrorResponse hides it again when a request fails.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        showAllContent(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        // The user must pull 20 pixels before onRefresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }


    private void initGrid() {
        ProgressBar loader = findViewById(R.id.grid_loader);
        mLoaderContainer = findViewById(R.id.loader_container);
        recyclerView = findViewById(R.id.recycler_grid);
        ThreeBounce threeBounce = new ThreeBounce();
        loader.setIndeterminateDrawable(threeBounce);
        adapter = new HomeGridAdapter(this, previewWidth, previewHeight);
        recyclerView.setAdapter(adapter);
        // The column count comes from the same resource that initPreviewSizes uses, so the
        // computed cell widths match the spans.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns_count));
        layoutManager.setInitialPrefetchItemCount(12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {


            @Override
            public int getSpanSize(int position) {
                // ad items span the full row
                if (adapter != null &&
                        adapter.getVisibleNativeAdCount() > 0 &&
                        adapter.getItemViewType(position) != 0) {
                    Log.i(TAG, "getSpanSize: 3");
                    return getResources().getInteger(R.integer.columns_count);
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.i(TAG, "onLoadMore: " + page + "-" + totalItemsCount + "-" + limit);
                if (totalItemsCount >= limit && totalItemsCount < adapter.getServerPreviewCount()) {
                    // The loader moves to a bottom-centred spot with no background, so the current
                    // grid stays visible while the next page loads.
                    tvLoading.setVisibility(View.GONE);
                    mLoaderContainer.setBackground(null);
                    paramsLoading.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    paramsLoading.setMargins(20,20,20,200);
                    paramsLoading.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    paramsLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mLoaderContainer.setLayoutParams(paramsLoading);
                    showLoader(true);
                    // The page number is the listener's page plus one. It is stored in the
                    // activity field so that onResume and onSaveInstanceState see the page in
                    // flight.
                    int lastPage = page + 1;
                    Log.i(TAG, "onLoadMore: loading " + lastPage);
                    MainActivity.this.page = lastPage;
                    final Map<String, String> params;
                    if (categoryid == 0) {
                        params = getApiParams(smallType.name().toLowerCase(), limit, lastPage, categoryid, String.valueOf(query));
                    } else {
                        params = getApiParams(smallType.name().toLowerCase(), limit, lastPage, categoryid, String.valueOf(query));
                    }
                    // Set before sending, so that an onPause arriving before the response leaves
                    // this page for onResume to send again.
                    onLoadMore = true;
                    loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            addPage(response);
                        }
                    });
                }
            }
        };
        // The scroll listener is given a threshold of 9 items.
        scrollListener.setVisibleThreshold(9);
        recyclerView.addOnScrollListener(scrollListener);
        // The grid starts hidden; the full-load listener shows it once a response arrives.
        showGridContent(false);
    }

    /**
     * Ends a paged load with its response, from the scroll listener or repeated in onResume.
     */
    private void addPage(String response) {
        // Clearing onLoadMore first means a later onPause no longer treats this page as
        // interrupted. A body that Gson cannot parse is logged and the page is dropped without
        // showing the error layout. An empty body gives a null result, so getCount throws and is
        // handled the same way.
        showLoader(false);
        onLoadMore = false;
        try {
            PreviewsResponse previewsResponse = GSON.fromJson(response, PreviewsResponse.class);
            adapter.setServerPreviewCount(previewsResponse.getCount());
            adapter.addItems(previewsResponse.getPreviews());
        } catch (JsonSyntaxException | NullPointerException e) {
            Log.d(TAG, "onResponse: " + e.getMessage());
        }
        // After each page the adapter is asked whether it wants more ads, and a new ad request
        // starts if so.
        if (!mIsPremium) {
            // Add Ads to adapter
            if (adapter.shouldLoadMoreAds())
                initAdLoader();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels in-flight preview and image requests matched by these filters. onLoadMore is
        // left unchanged so that onResume can repeat an interrupted page; a full load still
        // showing its loader is marked for onResume the same way.
        onLoadFirst = !onLoadMore && mLoaderContainer.getVisibility() == View.VISIBLE;
        VolleySingleton.getInstance(MainActivity.this).cancelAll(new OrRequestFilter(
                new PreviewsRequestFilter(),
                new ImageRequestFilter()
        ));
        // The loader is hidden only after onLoadFirst has read its visibility above. Reversing the
        // two steps would make onLoadFirst always false.
        showLoader(false);
    }


    @Override
    public void onBackPressed() {
        // The counter only grows. The first press shows the hint and makes the counter odd, and
        // every later press exits; no timeout resets it.
        if (iExit % 2 == 0) {
            iExit = iExit + 1;
            Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();

        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // createFields reads page, query and opened back from this bundle, but it recomputes
        // orientation from the configuration.
        outState.putInt(ORIENTATION, orientation);
        outState.putInt(PAGE, page);
        outState.putCharSequence(TEXT, query);
        outState.putBoolean(OPENED, opened);
    }

    /**
     * Full load: drops pending preview and image requests, empties the grid, centres the loader
     * with its rounded background and scrolls to the top. The request then goes to the shared
     * listener, which replaces the grid content.
     */
    private void loadPreviews(String url) {

        cancelPreviews();
        adapter.clearItems();
        tvLoading.setVisibility(View.GONE);
        mLoaderContainer.setBackgroundResource(R.drawable.round_background);
        paramsLoading.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoaderContainer.setLayoutParams(paramsLoading);
        showLoader(true);
        recyclerView.scrollToPosition(0);
        loadPreviews(url, listener);
    }

    /**
     * Sends one GET request whose response goes to the given listener and whose failure goes to
     * onErrorResponse.
     */
    private void loadPreviews(String url, Response.Listener<String> listener) {
        Log.i(TAG, "loadPreviews: " + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                url,
                listener,
                this);
        String cacheKey = strRequest.getCacheKey();
        // Invalidating the cache entry with fullExpire set marks it fully expired, so Volley does
        // not answer this request from the cache without going to the network.
        VolleySingleton.getInstance(MainActivity.this).getCache().invalidate(cacheKey, true);
        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(strRequest);
    }

    /**
     * Cancels every queued request that matches either filter. This covers the previous grid's
     * full and paged loads and its image downloads.
     */
    private void cancelPreviews() {
        // A paged request of the previous grid is dropped too, so onResume does not repeat it.
        onLoadMore = false;
        VolleySingleton.getInstance(MainActivity.this).cancelAll(new OrRequestFilter(
                new PreviewsRequestFilter(),
                new ImageRequestFilter()
        ));
    }

    /**
     * Builds the request parameters. The map holds five entries (action, page, type, limit and
     * category), and the query argument is not put into it. Example: page 2 in portrait with
     * category 10 gives action=previews, page=2, type=ico_v, limit=48, category=10.
     */
    private Map<String, String> getApiParams(String type, int limit, int page, int categoryid, String query) {
        Map<String, String> params = new HashMap<>(5);
        params.put(ACTION, PREVIEWS);
        params.put(PAGE, String.valueOf(page));
        params.put(TYPE, type);
        params.put(LIMIT, String.valueOf(limit));
        params.put(CATEGORY, String.valueOf(categoryid));

        return params;
    }

    private void loadPreviews() {
        // Any error layout is hidden before the current page and category are loaded in full.
        showErrorLayout(false);
        Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)));
    }

    /**
     * Swipe-to-refresh path: resets to page 1 and repeats the steps of both loadPreviews overloads
     * inline. The shared listener stops the refresh indicator on a response, and onErrorResponse
     * stops it on failure.
     */
    private void refreshPreviews() {
        final Map<String, String> params;
        page = 1;
        showErrorLayout(false);
        if (categoryid == 0) {
            params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
        } else {
            params = getApiParams(smallType.name().toLowerCase(), limit, page, categoryid, String.valueOf(query));
        }
        String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params));
        cancelPreviews();
        adapter.clearItems();
        tvLoading.setVisibility(View.GONE);
        mLoaderContainer.setBackgroundResource(R.drawable.round_background);
        paramsLoading.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoaderContainer.setLayoutParams(paramsLoading);
        showLoader(true);
        recyclerView.scrollToPosition(0);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                url,
                listener,
                this);
        String cacheKey = strRequest.getCacheKey();
        VolleySingleton.getInstance(MainActivity.this).getCache().invalidate(cacheKey, true);
        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(strRequest);
    }

    /**
     * A null response hides the grid and shows the error layout, and a response with previews
     * makes the grid visible. An empty preview array changes nothing here. A previews array that
     * is null throws; the listener's catch turns that into the null case.
     */
    private void processPreviewResponse(PreviewsResponse previewsResponse) {
        if (previewsResponse == null) {
            hideGrid();
            showErrorLayout(true);
        } else if (previewsResponse.getPreviews().length > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the page and starts a full load. loadPreviews clears the adapter again, so the clear
     * here is repeated.
     */
    private void setCurrentPage(int value) {
        page = value;
        adapter.clearItems();
        loadPreviews();
    }

    private void hideGrid() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        refreshPreviews();
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e(TAG, String.format("VOLLEY ERROR: %s", volleyError));
        if (volleyError != null) {
            volleyError.printStackTrace();
            Log.e(TAG, String.format("Error message: %s", volleyError.getMessage()));
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                Log.e(TAG, String.format("Error code: %d", networkResponse.statusCode));
                Log.e(TAG, String.format("Error headers:%s", networkResponse.headers));
                Log.e(TAG, String.format("Error data:%s", new String(networkResponse.data)));
            } else {
                Log.e(TAG, "NETWORK RESPONSE IN ERROR IS NULL");
            }
        } else {
            Log.e(TAG, "VOLLEY_ERROR IS NULL");
        }
        if (swipeRefreshLayout.isRefreshing())
            stopRefreshing();
        showErrorLayout(true);
        showAllContent(false);
        showLoader(false);
        Toast.makeText(this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches between VISIBLE and GONE, so hidden views take no layout space.
     */
    private void showView(View view, boolean show) {
        if (show)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_button_retry:
                // Retry recreates the activity, which runs onCreate again with the saved page,
                // query and opened state. Without a network it only shows the toast.
                if (isNetworkAvailable()) {

                    recreate();
                } else
                    Toast.makeText(this, R.string.bad_connection, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivFav:
                FavouritesActivity.start(this);
                break;
            case R.id.ivSettings:
                SettingActivity.start(this);
                break;
            case R.id.ivSpinnerArrow:
                // Tapping the arrow icon opens the spinner's drop-down, as if the spinner itself
                // were tapped.
                spinnerCategory.performClick();
                break;
            default:
                break;
        }
    }

    private void showAllContent(boolean show) {
        showView(swipeRefreshLayout, show);
    }

    private void showErrorLayout(boolean show) {
        showView(mErrorLayout, show);
    }

    private void showGridContent(boolean show) {
        showView(recyclerView, show);
    }

    private void showLoader(boolean show) {
        showView(mLoaderContainer, show);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as unavailable.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    private void populateView(NativeContentAd nativeContentAd) {
        if (adapter != null)
            adapter.addNativeContentAdItem(nativeContentAd, 12);
    }

    private void populateView(NativeAppInstallAd nativeAppInstallAd) {
        if (adapter != null) {
            Log.i(TAG, "populateView: ");
            adapter.addNativeAppInstallAdItem(nativeAppInstallAd, 12);
        }
    }

    /**
     * Requests up to 4 native ads with landscape images. Loaded app-install ads are handed to the
     * adapter. Loaded content ads and load failures change nothing here.
     */
    private void initAdLoader() {
        Log.i(TAG, "initAdLoader: ");
        AdLoader.Builder builder = new AdLoader.Builder(this, "0");
        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Premium status is checked again when each ad arrives, as well as before the
                // request is sent.
                if (!mIsPremium) {
                    adapter.addNativeAppInstallAd(ad);
                }
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build()).build();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adLoader.loadAds(adRequestBuilder.build(), 4);

    }




    /////////////////////////// OUTPUT PARSING \\\\\\\\\\\\\\\\\\\\\\\\\\\\
    private Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Gson returns null for an empty body, and processPreviewResponse then shows the
                // error layout. Any exception thrown in this block is logged and shows it too.
                final PreviewsResponse previewsResponse = GSON.fromJson(response, PreviewsResponse.class);
                processPreviewResponse(previewsResponse);
                // Clears any items already present, so the grid holds only this response.
                if (adapter.getItemCount() > 0)
                    adapter.clearItems();
                adapter.setServerPreviewCount(previewsResponse.getCount());
                adapter.addItems(previewsResponse.getPreviews());

                if (!mIsPremium) {
                    // Add Ads to adapter
                    if (adapter.shouldLoadMoreAds())
                        initAdLoader();
                }
            } catch (Exception e) {
                Log.i(TAG, "response was: " + response);
                Log.d(TAG, "onResponse: " + e.getMessage());
                processPreviewResponse(null);
            }
            // These steps run after both success and failure, so the loader and the refresh
            // indicator stop once a full-load response arrives.
            showLoader(false);
            showGridContent(true);
            stopRefreshing();
        }
    };

    /////////////////////////// OTHER \\\\\\\\\\\\\\\\\\\\\\\\\\\\
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order, and
     * inserts the values as they are without URL encoding. Example: a map of page 1 and limit 48
     * becomes page=1&limit=48 or limit=48&page=1, depending on HashMap order.
     */
    private static String paramsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> entries = params.entrySet();
        String[] paramsArray = new String[entries.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : entries) {
            paramsArray[i++] = String.format("%s=%s", entry.getKey(), entry.getValue());
        }
        return TextUtils.join("&", paramsArray);
    }



    @Override
    public void onItemClick(int position, String url, String previews) {
        // Sets the scroll listener's loading state to false, then opens the picture screen with
        // the clicked position, the image URL and the previews value.
        scrollListener.setLoading(false);
        PictureActivity.start(this, url, previews, position);
    }


    @Override
    public int getBannerViewGroupId() {
        return R.id.frame_layout;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldShowBannerAd() {
        return false;
    }


    /**
     * Shows the rating dialog unless the NEVER preference is set. The rate and later buttons reset
     * the launch count to 0, so the dialog returns once the count read at launch reaches 10 again.
     * The already-did button sets NEVER, which stops the dialog from showing again.
     */
    private void showPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RateDialogStyle);
        builder.setTitle("Love our app?");
        builder.setMessage("Please take a moment to rate us 5 stars to help make this app even more awesome. Thanks for your support!");
        builder.setIcon(R.mipmap.app_icon);
        builder.setPositiveButton(getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putInt("OPEN_APP",0);
                editor.apply();

                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Opens the store app's page for this package. If no activity handles that
                    // scheme, the web page for the same package opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }



            }
        });
        builder.setNeutralButton(getResources().getString(R.string.already_did), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("NEVER",true);
                editor.apply();


            }
        });

        builder.setNegativeButton(getResources().getString(R.string.ask_me_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putInt("OPEN_APP",0);
                editor.apply();

            }
        });


        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        boolean never_show=preferences.getBoolean("NEVER",false);


        // The dialog is built even when it is suppressed; in that case it is cancelled without
        // ever being shown.
        AlertDialog alertDialog = builder.create();

        if (!never_show){

            alertDialog.show();
            // AlertDialog creates its buttons only once shown, so the button colours are set after
            // show.
            Button whiteButtonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button whiteButtonNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            Button whiteButtonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            whiteButtonPositive.setTextColor(getResources().getColor(R.color.colorRateNowText));
            whiteButtonNegative.setTextColor(getResources().getColor(R.color.colorRateDialogText));
            whiteButtonNeutral.setTextColor(getResources().getColor(R.color.colorRateDialogText));
        }else if (never_show){
            alertDialog.cancel();
        }


    }

}
