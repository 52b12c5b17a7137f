/*
 * Shows a scrollable grid of wallpaper previews that it fetches from the wallpapers API with
 * Volley GET requests and parses with Gson into a PreviewsResponse. onCreateView restores the
 * page, sets up the error panel, pull-to-refresh and grid, and initGrid ends by sending the first
 * request, whose response replaces the adapter's items through the shared listener. Scrolling near
 * the end makes the endless scroll listener request the next page and append it. A pull, the retry
 * button or a resolution change seen in onResume starts again from page 1. Every failure path
 * hides the content, shows the error panel and picks its message by network availability.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RandomFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    private static final String LIMIT = "limit";
    private static final String OPENED = "opened";
    private static final String PAGE = "page";
    private static final String CATEGORY = "category";
    private static final String TEXT = "text";
    private static final String ACTION = "action";
    private static final String PREVIEWS = "previews";
    private static final Gson GSON = new Gson();
    private static final String TAG = "RandomFragment";
    private static final String TYPE = "type";
    /**
     * Sent as the category parameter of every preview request; this class never assigns it, so
     * here it is 0.
     */
    int categoryid = 0;
    SharedPreferences preferences;
    private HomeGridAdapter adapter;
    private boolean opened;
    private CharSequence query;
    /**
     * Количество превьюшек для загрузки
     */
    private int limit = 24;
    /**
     * Its lower-cased enum name is the type parameter of each request, so ICO_V is sent as
     * "type=ico_v".
     */
    private PREVIEW_TYPE smallType;
    /**
     * Номер страница, которая загружается
     */
    private int page;
    /**
     * Cell size in pixels from initPreviewSizes; it must be set before initGrid builds the
     * adapter, which takes both values.
     */
    private int previewWidth;
    private int previewHeight;
    private LinearLayout mLoaderContainer;
    private RelativeLayout mErrorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBarBottom;
    private TextView tvErrorMsg;
    private EndlessRecyclerViewScrollListener scrollListener;
    private int orientation;
    /**
     * Shared callback for the first load and for refreshes, so it replaces the grid rather than
     * appending. If the answer is null, processPreviewResponse shows the error panel, then
     * answer.getCount() throws; the catch turns that into a ParseError, which onErrorResponse
     * handles without changing the message.
     */
    private Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                final PreviewsResponse answer = GSON.fromJson(response, PreviewsResponse.class);
                processPreviewResponse(answer);
                // Clears any items still present, so a refresh whose reply arrives after items
                // were added shows only the new page.
                if (adapter.getItemCount() > 0) {
                    adapter.clearItems();
                }

                // The total count is stored before the items are added, because onLoadMore
                // compares the loaded count with it to decide whether more pages exist.
                adapter.setServerPreviewCount(answer.getCount());
                adapter.addItems(answer.getPreviews());
                showLoader(false);
                progressBarBottom.setVisibility(View.GONE);
                showGridContent(true);
                stopRefreshing();
            } catch (Exception e) {
                Log.i(TAG, "response was: " + response);
                Log.d(TAG, "onResponse: " + e.getMessage());
                onErrorResponse(new ParseError(e));
            }
        }
    };
    /**
     * Last value read from the "RESOLUTION" preference (default 0); only 2400 and 3200 add a
     * quality parameter to the URL.
     */
    private int resolution;

    public RandomFragment() {
    }

    public static RandomFragment newInstance() {
        return new RandomFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thumbnails, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());


        // An empty bundle makes createFields fall back to its defaults: page 1, no query, not
        // opened.
        createFields(savedInstanceState == null ? new Bundle() : savedInstanceState);
        mErrorLayout = rootView.findViewById(R.id.layout_error_connection);
        Button mButtonRetry = rootView.findViewById(R.id.error_button_retry);
        tvErrorMsg = rootView.findViewById(R.id.error_message);
        // Sets the message in advance, because onErrorResponse returns early for errors with no
        // HTTP response and then leaves this text as it is.
        if (Const.isNetworkAvailable(requireActivity())) {
            tvErrorMsg.setText(getString(R.string.server_down));
        } else {
            tvErrorMsg.setText(getString(R.string.message_error_connection));
        }
        showErrorLayout(false);
        mButtonRetry.setOnClickListener(view -> refreshPreviews());
        // Must run before initGrid, since initGrid starts a request whose offline branch hides
        // swipeRefreshLayout, which has to exist by then.
        initSwipeRefreshLayout(rootView);
        initGrid(rootView);
        return rootView;
    }

    /**
     * Must run before initGrid, which builds the adapter from the preview sizes computed here.
     */
    private void createFields(Bundle extras) {
        Configuration config = getResources().getConfiguration();
        orientation = config.orientation;
        smallType = PREVIEW_TYPE.ICO_V;

        page = extras.getInt(PAGE, 1);
        query = extras.getCharSequence(TEXT, null);
        opened = extras.getBoolean(OPENED, false);
        initPreviewSizes(orientation);
    }

    /**
     * Вычислить размеры превьюхи, исходя из количества колонок в сетке и ориентации
     *
     * @param orientation ориентация телефона
     */
    private void initPreviewSizes(int orientation) {
        // Multiplying before dividing keeps precision in integer math. Example: width 1080,
        // side_padding 16, half_side_padding 4 and 3 columns give (1080 - 32 - 12) / 3 = 345;
        // portrait height 16 * 345 / 9 = 613, and 8 is added to each side, giving 353 x 621.
        Resources resources = getResources();

        int sideMargins = 2 * resources.getDimensionPixelSize(R.dimen.side_padding);
        int columns = resources.getInteger(R.integer.columns_count);
        int doublePadding =
                columns * resources.getDimensionPixelSize(R.dimen.half_side_padding);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int baseWidth = (screenWidth - sideMargins - doublePadding) / columns;
        int baseHeight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // высота меньше ширины, если телефон в горизонтальном положении
            baseHeight = 9 * baseWidth / 16;
        } else {
            baseHeight = 16 * baseWidth / 9;
        }
        int adds = 2 * resources.getDimensionPixelSize(R.dimen.half_side_padding);
        previewWidth = baseWidth + adds;
        previewHeight = baseHeight + adds;
    }

    private void initSwipeRefreshLayout(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        showAllContent(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(requireContext(), R.color.menu_background),
                ContextCompat.getColor(requireContext(), R.color.gradient_center)
        );
        swipeRefreshLayout.setDistanceToTriggerSync(20);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    }

    private void initGrid(View view) {
        mLoaderContainer = view.findViewById(R.id.loader_container);
        recyclerView = view.findViewById(R.id.recycler_grid);
        progressBarBottom = view.findViewById(R.id.progressBottom);
        progressBarBottom.setVisibility(View.GONE);
        // The click callback clears the scroll listener's loading flag. That field is assigned
        // only further down, but the callback runs on a click, after initGrid has finished.
        adapter = new HomeGridAdapter(
                requireActivity(),
                previewWidth,
                previewHeight,
                (position, url, previews) -> {
                    scrollListener.setLoading(false);
                    // помечаем, откуда пришли
                    PictureActivity.backFrom = 3;
                    PictureActivity.start(getContext(), url, previews, position);
                }
        );
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(
                getContext(),
                getResources().getInteger(R.integer.columns_count)
        );
        manager.setInitialPrefetchItemCount(12);
        // Items of view type 0 take one column; any other type spans the full row, and a full row
        // is also used before the adapter exists.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    int type = adapter.getItemViewType(position);
                    return type == 0 ?
                            1 : getResources().getInteger(R.integer.columns_count);
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        // The listener drives page-by-page loading; unlike the first load it appends to the grid
        // instead of replacing it.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Loads more only after at least one full batch is shown and the server has more.
                // Example: a server count of 50 loads at 24 and 48 items and stops at 50.
                if (totalItemsCount >= limit && totalItemsCount < adapter.getServerPreviewCount()) {
                    progressBarBottom.setVisibility(View.VISIBLE);
                    showLoader(false);

                    Map<String, String> urlParams = getApiParams(
                            smallType.name().toLowerCase(),
                            limit,
                            page + 1, categoryid, String.valueOf(query));

                    if (Const.isNetworkAvailable(requireActivity())) {
                        String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(urlParams));

                        // Calls the three-argument overload directly, skipping the clearing and
                        // scroll to top done by loadPreviews(String), and passes a listener that
                        // appends. A malformed or null reply is only logged.
                        loadPreviews(url, response -> {
                            showLoader(false);
                            progressBarBottom.setVisibility(View.GONE);
                            try {
                                PreviewsResponse answer =
                                        GSON.fromJson(response, PreviewsResponse.class);
                                adapter.setServerPreviewCount(answer.getCount());
                                adapter.addItems(answer.getPreviews());

                            } catch (JsonSyntaxException | NullPointerException exc) {
                                Log.d(TAG, "onResponse: " + exc.getMessage());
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
        // Asks for more once 9 or fewer items remain below the last visible one.
        scrollListener.setVisibleThreshold(5 + 2 * 2);
        recyclerView.addOnScrollListener(scrollListener);
        showGridContent(false);
        loadPreviews();
    }

    /**
     * Builds five parameters: action=previews, page, type, limit and category. HashMap order is
     * unspecified, so their order in the URL can vary.
     */
    private Map<String, String> getApiParams(String type, int limit, int page, int category, String query) {
        Map<String, String> urlParams = new HashMap<>(5);
        urlParams.put(ACTION, PREVIEWS);
        urlParams.put(PAGE, String.valueOf(page));
        urlParams.put(TYPE, type);
        urlParams.put(LIMIT, String.valueOf(limit));
        urlParams.put(CATEGORY, String.valueOf(category));
        return urlParams;
    }

    /**
     * Сделать первичный запрос
     */
    private void loadPreviews() {
        Map<String, String> urlParams = getApiParams(
                smallType.name().toLowerCase(),
                limit,
                this.page, categoryid, String.valueOf(query));

        String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(urlParams));
        loadPreviews(url);
    }

    /**
     * Загрузить превьюхи по переданной ссылке
     *
     * @param url ссылка
     */
    private void loadPreviews(String url) {
        adapter.clearItems();
        showLoader(true);
        progressBarBottom.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        loadPreviews(url, listener);
    }

    /**
     * Adds the quality parameter before the request is built, so it becomes part of the cache key.
     * The entry for that key is fully expired before the request is queued, and each attempt waits
     * up to 20 seconds under the default retry count and backoff. When offline nothing is sent and
     * the error panel is shown.
     */
    private void loadPreviews(String url, Response.Listener<String> listener) {
        if (Const.isNetworkAvailable(requireActivity())) {

            resolution = PrefHelper.getSharedPreferenceInt(getActivity(), "RESOLUTION", 0);

            if (resolution == 2400) {
                url = url + "&quality=" + resolution;
            } else if (resolution == 3200) {
                url = url + "&quality=" + resolution;
            }
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    listener, this);
            String key = request.getCacheKey();

            //получаем обьект кеш
            Cache cache = VolleySingleton.getInstance(getContext()).getCache();
            //удаляем ссылку из кеша
            cache.invalidate(key, true);
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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

    private void showLoader(boolean loader) {
        showView(mLoaderContainer, loader);
    }

    private void showView(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showErrorLayout(boolean error) {
        showView(mErrorLayout, error);
    }

    private void showGridContent(boolean grid) {
        showView(recyclerView, grid);
    }

    private void showAllContent(boolean content) {
        showView(swipeRefreshLayout, content);
    }

    /**
     * Обработать полученную от сервера инфу.
     *
     * @param answer распаршенный ответ сервера
     */
    private void processPreviewResponse(PreviewsResponse answer) {

        // A reply with an empty previews array changes no visibility here.
        if (null != answer) {
            if (answer.getPreviews().length > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                showAllContent(true);
                showGridContent(true);
            }
        } else {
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
        }
    }

    private void hideGrid() {
        recyclerView.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Joins entries as key=value with "&" and no URL encoding, e.g. {action=previews, page=2}
     * gives "action=previews&page=2"; an empty map gives an empty string.
     */
    private static String paramsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        String[] paramsArray = new String[entrySet.size()];
        int i = 0;
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            paramsArray[i++] = String.format("%s=%s", entry.getKey(), entry.getValue());
        }

        return TextUtils.join("&", paramsArray);
    }

    @Override
    public void onRefresh() {
        refreshPreviews();
    }

    /**
     * Stops the pull spinner and swaps the content for the error panel, then chooses the message
     * by error kind. The catch covers the fragment being detached, when requireActivity or
     * requireContext throw IllegalStateException.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (this.swipeRefreshLayout.isRefreshing()) {
                this.stopRefreshing();
            }

            this.showErrorLayout(true);
            this.showAllContent(false);
            this.showLoader(false);
            this.progressBarBottom.setVisibility(View.GONE);
            if (error != null) {
                error.printStackTrace();
                // Without an HTTP response the message text is left as it was set earlier, except
                // for a timeout or a missing connection.
                if (error.networkResponse == null && !(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                    return;
                }

                // Here an HTTP response exists: the server message is set only while the network
                // is reported available. Timeouts and missing connections get the connection
                // message.
                if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {

                    if (Const.isNetworkAvailable(requireActivity())) {
                        this.tvErrorMsg.setText(requireContext().getString(R.string.server_down));
                        Toast.makeText(this.getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.tvErrorMsg.setText(requireContext().getString(R.string.message_error_connection));
                    Toast.makeText(this.getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as loadPreviews, but first resets page to 1 and hides the error
     * panel. The grid becomes visible again only when processPreviewResponse gets a non-empty
     * previews array.
     */
    private void refreshPreviews() {
        if (Const.isNetworkAvailable(requireActivity())) {
            page = 1;
            showErrorLayout(false);
            Map<String, String> urlParams = getApiParams(
                    smallType.name().toLowerCase(),
                    limit,
                    page, categoryid, String.valueOf(query));

            String url = String.format("%s?%s", VolleySingleton.WALLPAPERS_API_URL, paramsToString(urlParams));

            resolution = PrefHelper.getSharedPreferenceInt(getActivity(), "RESOLUTION", 0);

            if (resolution == 2400) {
                url = url + "&quality=" + resolution;
            } else if (resolution == 3200) {
                url = url + "&quality=" + resolution;
            }

            adapter.clearItems();
            progressBarBottom.setVisibility(View.GONE);
            showLoader(true);
            recyclerView.scrollToPosition(0);

            StringRequest request = new StringRequest(Request.Method.GET, url, listener, this);
            String key = request.getCacheKey();

            //получаем обьект кеш
            Cache cache = VolleySingleton.getInstance(getContext()).getCache();
            //удаляем ссылку из кеша
            cache.invalidate(key, true);
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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

        // Restores the grid position after returning from PictureActivity opened from this
        // fragment; positions of 0 or less cause no scroll.
        if (PictureActivity.gotoPosition > 0) {
            if (PictureActivity.backFrom == 3) {
                Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(PictureActivity.gotoPosition);
            }
        }

        // Reloads with the current resolution preference, then clears the flag so the reload
        // happens once per change.
        if (HomeActivity.refreshResolution) {
            smallType = PREVIEW_TYPE.ICO_V;
            refreshPreviews();
            HomeActivity.refreshResolution = false;
        }
    }
}
