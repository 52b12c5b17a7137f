/*
 * Shows a grid of wallpaper previews loaded from the wallpapers API one page at a time, with
 * pull-to-refresh and an error screen that has a retry button. onCreateView restores the page and
 * query from saved state, sizes the preview cells, wires the grid and starts the first load.
 * loadPreviews and refreshPreviews build a query URL with getApiParams and paramsToString and send
 * it through the shared listener, which replaces the grid contents. The scroll listener appends
 * later pages through its own callback. Visibility of the loader, bottom progress bar, grid, swipe
 * container and error layout is switched from all of these paths. Static fields on PictureActivity
 * and HomeActivity carry a return position and a resolution-change flag into onResume.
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

public class RecentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {
    private static final String TAG = "RecentFragment";
    /**
     * One Gson instance, shared by all instances of the fragment, parses every previews reply into
     * PreviewsResponse.
     */
    private static final Gson GSON = new Gson();
    /**
     * These keys serve as query parameter names; PAGE, TEXT and OPENED are also the saved-state
     * keys read in createFields.
     */
    private static final String ACTION = "action";
    private static final String TYPE = "type";
    private static final String LIMIT = "limit";
    private static final String PAGE = "page";
    private static final String TEXT = "text";
    private static final String PREVIEWS = "previews";
    private static final String OPENED = "opened";
    private static final String CATEGORY = "category";
    private HomeGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Sent as the category parameter on every request; nothing in this class changes it.
     */
    int categoryid = 10;
    /**
     * previewWidth and previewHeight are cell sizes in pixels, set by initPreviewSizes and passed
     * to the adapter.
     */
    private int previewWidth;
    private int previewHeight;
    private LinearLayout mLoaderContainer;
    private ProgressBar progressBarBottom;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RelativeLayout mErrorLayout;
    private TextView tvErrorMsg;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent as the page size, and also the smallest item count at which onLoadMore will fetch
     * another page.
     */
    private int limit = 24;
    private CharSequence query;
    /**
     * A 1-based page taken from saved state, defaulting to 1, and reset to 1 by refreshPreviews;
     * next-page fetches use the scroll listener's count instead.
     */
    private int page;
    private boolean opened;
    private int orientation;
    /**
     * Its lowercased enum name becomes the type parameter.
     */
    private PREVIEW_TYPE smallType;
    SharedPreferences preferences;
    AppCompatTextView tvRandomText;
    /**
     * Holds the last RESOLUTION preference read; only 2400 or 3200 add a quality parameter to the
     * URL.
     */
    private int resolution;


    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnails, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no saved state, an empty bundle makes createFields fall back to its defaults: page
        // 1, no query and not opened.
        Bundle bundle = savedInstanceState == null ? new Bundle() : savedInstanceState;
        createFields(bundle);
        mErrorLayout = view.findViewById(R.id.layout_error_connection);
        Button mErrorRetry = view.findViewById(R.id.error_button_retry);

        tvErrorMsg= view.findViewById(R.id.error_message);
        // The error text is chosen now from current connectivity, but the error layout stays
        // hidden until an error path shows it.
        if(Const.isNetworkAvailable(requireActivity()))
        {
            tvErrorMsg.setText(getString(R.string.server_down));

        }else
        {
            tvErrorMsg.setText(getString(R.string.message_error_connection));
        }
        showErrorLayout(false);
           // Retry reloads page 1 through refreshPreviews, which hides the error layout again only
           // when a network is available.
           mErrorRetry.setOnClickListener(view1 -> {

                refreshPreviews();

            });
        // The swipe layout must be set up before initGrid, because initGrid ends with
        // loadPreviews, whose offline branch hides swipeRefreshLayout.
        initSwipeRefreshLayout(view);
        initGrid(view);
        return view;
    }


    /**
     * Must run before initGrid, since the adapter is built from previewWidth and previewHeight.
     */
    private void createFields(Bundle savedInstanceState) {
        orientation = getResources().getConfiguration().orientation;
        smallType = PREVIEW_TYPE.ICO_V;
        page = savedInstanceState.getInt(PAGE, 1);
        query = savedInstanceState.getCharSequence(TEXT, null);
        opened = savedInstanceState.getBoolean(OPENED, false);
        initPreviewSizes(orientation);
    }

    /**
     * Example: a 1080 px screen, 3 columns, side_padding 16 and half_side_padding 8 give boxWidth
     * (1080-32-24)/3 = 341 and a portrait boxHeight of 341*16/9 = 606, so each cell is 357 x 622.
     */
    private void initPreviewSizes(int orientation) {
        Resources res = getResources();
        int spanCount = res.getInteger(R.integer.columns_count);
        int padding = res.getDimensionPixelSize(R.dimen.side_padding) * 2;
        int margin = res.getDimensionPixelSize(R.dimen.half_side_padding);
        int fullScreenWidth = res.getDisplayMetrics().widthPixels;
        int boxWidth = (fullScreenWidth - padding - spanCount * margin) / spanCount;
        // Landscape gives a 16:9 wide box and portrait a 9:16 tall one; integer division
        // truncates.
        int boxHeight = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                boxWidth * 9 / 16 : boxWidth * 16 / 9;
        previewWidth = boxWidth + 2 * margin;
        previewHeight = boxHeight + 2 * margin;
    }

    private void initSwipeRefreshLayout(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The swipe container starts visible; error paths hide it with showAllContent(false).
        showAllContent(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.menu_background), ContextCompat.getColor(requireContext(), R.color.gradient_center));
        swipeRefreshLayout.setDistanceToTriggerSync(20);// in dips
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    private void initGrid(View view) {

        mLoaderContainer = view.findViewById(R.id.loader_container);
        recyclerView = view.findViewById(R.id.recycler_grid);
        progressBarBottom = view.findViewById(R.id.progressBottom);
        // The bottom progress bar shows only while a next-page fetch is pending.
        progressBarBottom.setVisibility(View.GONE);
        tvRandomText=view.findViewById(R.id.tvRandomText);
        tvRandomText.bringToFront();
        tvRandomText.setVisibility(View.INVISIBLE);


        // On a tap, the handler clears the scroll listener's loading flag and sets
        // PictureActivity.backFrom to 1 so that onResume here restores the position. It then opens
        // the viewer at the tapped position with the current preview list.
        adapter = new HomeGridAdapter(requireActivity(),
                previewWidth,
                previewHeight,
                (position, url, previews) -> {
                    scrollListener.setLoading(false);
                    PictureActivity.backFrom = 1;
                    PictureActivity.start(getContext(), url, previews, position);
                });
        recyclerView.setAdapter(adapter);

        int columnCount = getResources().getInteger(R.integer.columns_count);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        // Lets the layout manager prefetch 12 items ahead while scrolling.
        layoutManager.setInitialPrefetchItemCount(12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // non-item rows (view type other than 0) span the full width
                return (adapter != null &&
                        adapter.getItemViewType(position) != 0) ?
                        getResources().getInteger(R.integer.columns_count) : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // No fetch happens when fewer than one page of items is held, or when the grid already
        // holds the server's total. Example: 24 items and a server count of 30 request one more
        // page; after 6 more arrive, 30 >= 30 stops further fetches.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (totalItemsCount < limit || totalItemsCount >= adapter.getServerPreviewCount())
                    return;
                progressBarBottom.setVisibility(View.VISIBLE);
                showLoader(false);
                // The page requested is the scroll listener's page argument plus one; the page
                // field is not used here.
                Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page + 1, categoryid, String.valueOf(query));
                if (Const.isNetworkAvailable(requireActivity())){
                // This callback appends items instead of using the shared listener, which would
                // clear the grid. Parse failures are only logged, and network errors go to
                // onErrorResponse.
                loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)),response -> {

                    showLoader(false);
                    progressBarBottom.setVisibility(View.GONE);


                    try {
                        PreviewsResponse answer = GSON.fromJson(response, PreviewsResponse.class);
                        // The server count is updated before adding items, so the next onLoadMore
                        // guard compares against the fresh total.
                        adapter.setServerPreviewCount(answer.getCount());
                        adapter.addItems(answer.getPreviews());
                    } catch (JsonSyntaxException | NullPointerException e) {
                        Log.d(TAG, "onResponse: " + e.getMessage());
                    }
                });
            }
                else {
                    // With no network, the error layout replaces the whole swipe container and
                    // both loaders are hidden.
                    showErrorLayout(true);
                    showAllContent(false);
                    showLoader(false);
                    progressBarBottom.setVisibility(View.GONE);
                    if(Const.isNetworkAvailable(getActivity()))
                    {
                        tvErrorMsg.setText(getString(R.string.server_down));
                        Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
                    }else
                    {
                        tvErrorMsg.setText(getString(R.string.message_error_connection));
                        Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // onLoadMore is triggered once 9 or fewer items remain below the last visible one.
        scrollListener.setVisibleThreshold(9);
        recyclerView.addOnScrollListener(scrollListener);

        // The grid stays hidden until the first reply makes the listener call
        // showGridContent(true).
        showGridContent(false);
        loadPreviews();
    }


    /**
     * Builds five pairs (action, page, type, limit and category) in a HashMap, so their order in
     * the URL is unspecified.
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


/**
 * This callback is shared by the first load and by refresh, and it replaces the grid contents. A
 * null answer shows the error state in processPreviewResponse; the later answer.getCount() then
 * throws, and the catch passes a ParseError to onErrorResponse.
 */
private Response.Listener<String> listener = new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
        try {
            PreviewsResponse answer = GSON.fromJson(response, PreviewsResponse.class);
            processPreviewResponse(answer);
            // Clearing before adding makes the reply replace the grid rather than extend it.
            if (adapter.getItemCount() > 0)
                adapter.clearItems();
            adapter.setServerPreviewCount(answer.getCount());
            adapter.addItems(answer.getPreviews());
            showLoader(false);
            progressBarBottom.setVisibility(View.GONE);
            showGridContent(true);
            stopRefreshing();

            Log.e("ResponseSize", "" + answer.getPreviews().length);
        } catch (Exception e) {
            Log.i(TAG, "response was: " + response);
            Log.d(TAG, "onResponse: " + e.getMessage());
            onErrorResponse(new ParseError(e));
        }
    }


};

    /**
     * Requests the page held in the page field, using the current type, limit and category.
     */
    private void loadPreviews() {
        Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page,categoryid, String.valueOf(query));
        loadPreviews(String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params)));
    }

    /**
     * Empties the grid, shows the full-screen loader and scrolls to the top before sending, so a
     * full load always starts from a blank grid.
     */
    private void loadPreviews(String url) {

        adapter.clearItems();
        showLoader(true);
        progressBarBottom.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        loadPreviews(url,listener);
    }


    private void loadPreviews(String url, Response.Listener<String> listener) {
        if (Const.isNetworkAvailable(requireActivity())) {

            // Any value other than 2400 or 3200, including the default 0, adds no quality
            // parameter.
            resolution= PrefHelper.getSharedPreferenceInt(requireContext(),"RESOLUTION",0);
            if(resolution==2400)
            {
                url+= "&quality=2400";
            }else
            if(resolution==3200)
            {
                url+= "&quality=3200";
            }
            StringRequest request = new StringRequest(url, listener, this);
            String cacheKey = request.getCacheKey();
            // The cached entry for this URL is fully expired first, so Volley fetches from the
            // network instead of serving an earlier reply.
            VolleySingleton.getInstance(getContext()).getCache().invalidate(cacheKey, true);

            // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        }
        else
        {
            // Offline path: the error layout replaces the swipe container, and a toast repeats the
            // message.
            progressBarBottom.setVisibility(View.GONE);
            showLoader(false);
            showErrorLayout(true);
            showAllContent(false);
            if(Const.isNetworkAvailable(getActivity()))
            {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            }else
            {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
            }
        }

    }


    private void showLoader(boolean isLoading) {
        showView(mLoaderContainer, isLoading);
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

    private void showAllContent(boolean show) {
        showView(swipeRefreshLayout, show);
    }

    /**
     * Only changes visibility; the listener updates the adapter. An empty previews array leaves
     * visibility as it was, so after the first load the grid stays hidden.
     */
    private void processPreviewResponse(PreviewsResponse answer) {

        if (answer == null) {
            hideGrid();
            showErrorLayout(true);
            showAllContent(false);

            if(Const.isNetworkAvailable(requireActivity()))
            {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            }else
            {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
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
        recyclerView.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Example: page=1 and limit=24 become "page=1&limit=24" in map order. Values are inserted as
     * they are, so they must already be URL-safe; all current ones are numbers or a lowercased
     * enum name.
     */
    private static String paramsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> set = params.entrySet();
        int index = 0;
        String[] pairs = new String[set.size()];
        for (Map.Entry<String, String> pair : set) {
            pairs[index++] = String.format("%s=%s", pair.getKey(), pair.getValue());
        }
        return TextUtils.join("&", pairs);
    }

    /**
     * The spinner this gesture starts is stopped by the listener through stopRefreshing, or by
     * onErrorResponse.
     */
    @Override
    public void onRefresh() {
        refreshPreviews();

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (swipeRefreshLayout.isRefreshing())
            {
                stopRefreshing();
            }


            showErrorLayout(true);
            showAllContent(false);

            showLoader(false);
            progressBarBottom.setVisibility(View.GONE);
            if (error != null) {
                error.printStackTrace();
                if (error.networkResponse != null || error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if(error instanceof TimeoutError ||
                            error instanceof NoConnectionError){
                        tvErrorMsg.setText(requireContext().getString(R.string.message_error_connection));
                        Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                    }else if(Const.isNetworkAvailable(requireActivity()) ){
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
     * Sends the same request as the loadPreviews chain, but first resets page to 1 and hides the
     * error layout.
     */
    private void refreshPreviews() {

        if (Const.isNetworkAvailable(requireActivity()))
        {

            page = 1;
            showErrorLayout(false);
            Map<String, String> params = getApiParams(smallType.name().toLowerCase(), limit, page,categoryid, String.valueOf(query));
            String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(params));
        resolution= PrefHelper.getSharedPreferenceInt(getActivity(),"RESOLUTION",0);
        if(resolution==2400)
        {
            url+= "&quality=2400";
        }else
        if(resolution==3200)
        {
            url+= "&quality=3200";
        }
        adapter.clearItems();
        progressBarBottom.setVisibility(View.GONE);
        showLoader(true);
        recyclerView.scrollToPosition(0);

        // As in loadPreviews, the cache entry is invalidated and a 20-second retry policy is set
        // before queueing.
        StringRequest request = new StringRequest(url, listener, this);
        String cacheKey = request.getCacheKey();
        VolleySingleton.getInstance(getContext()).getCache().invalidate(cacheKey, true);

        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }
    else
        {
        // The offline branch here mirrors the one in loadPreviews.
        progressBarBottom.setVisibility(View.GONE);
        showLoader(false);
        showErrorLayout(true);
        showAllContent(false);

        if(Const.isNetworkAvailable(getActivity()))
        {
            tvErrorMsg.setText(getString(R.string.server_down));
            Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
        }else
        {
            tvErrorMsg.setText(getString(R.string.message_error_connection));
            Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
        }
    }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns the grid to the position reported by the picture viewer, but only when the
        // viewer was opened from this fragment (backFrom 1).
        if ((PictureActivity.gotoPosition > 0) && (PictureActivity.backFrom==1)) {
            Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(PictureActivity.gotoPosition);
        }

        // The flag is cleared after the refresh starts, so later resumes do not refetch until
        // HomeActivity sets it again.
        if(HomeActivity.refreshResolution)
        {
            smallType = PREVIEW_TYPE.ICO_V;
            refreshPreviews();
            HomeActivity.refreshResolution = false;
        }

    }
}
