/*
 * Shows the category list as a grid filled from a network request, with a loader and an error
 * layout that take turns with the list. The fragment and its adapter share one category list: the
 * response handler appends parsed items to it and then tells the adapter to redraw. The first load
 * and the retry button both follow the same path: check the network, then either start the request
 * with the loader shown or show the error layout with a message and a toast. The request's error
 * callback picks the message from the kind of failure.
 */
package com.rensalia.blackwallpapers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rensalia.blackwallpapers.Const;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.adapter.CategoryAdapter;
import com.rensalia.blackwallpapers.model.Category;
import com.rensalia.blackwallpapers.model.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    Button error_button_retry;
    TextView tvErrorMsg;
    private CategoryAdapter adapter;
    /**
     * This is the same instance the adapter was built with, so it must stay this object after the
     * adapter exists; the response handler only appends to it.
     */
    List<Category> categoryList;
    private LinearLayout mLoaderContainer;
    private RelativeLayout  layout_error_connection;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        mLoaderContainer =root.findViewById(R.id.loader_container);
        tvErrorMsg = root.findViewById(R.id.error_message);
        error_button_retry = root.findViewById(R.id.error_button_retry);
        layout_error_connection = root.findViewById(R.id.layout_error_connection);
        // The list and adapter are created before the span lookup below, which asks the adapter
        // for view types.
        categoryList = new ArrayList<>();
        adapter = new CategoryAdapter(getContext(), categoryList);
        recyclerView = root.findViewById(R.id.recyclerView);
        // The span count comes from a resource, so with 3 columns a view type 0 item fills 1 of 3
        // cells and any other type fills all 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.columns_categories));
        // This only affects prefetching when this RecyclerView is nested inside another scrolling
        // RecyclerView; it asks for 12 items up front.
        gridLayoutManager.setInitialPrefetchItemCount(12);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types other than 0 take the whole row
                if (adapter != null && adapter.getItemViewType(position) != 0) {
                    return getResources().getInteger(R.integer.columns_categories);
                }

                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The request starts only when a network is reported; otherwise the list stays empty until
        // the retry button succeeds.
        if (Const.isNetworkAvailable(requireActivity())) {
            showErrorLayout(false);
            showLoading(true);
            getCategories();
        } else {
            showErrorLayout(true);
            showLoading(false);
            // The server-down text is used when a network is reported, and the connection text
            // otherwise.
            if (Const.isNetworkAvailable(getActivity())) {
                tvErrorMsg.setText(getString(R.string.server_down));
                Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
            } else {
                tvErrorMsg.setText(getString(R.string.message_error_connection));
                Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();

            }
        }
        // Retry repeats the initial-load check exactly, so the loader and error layout swap the
        // same way each time.
        error_button_retry.setOnClickListener(v -> {
            if (Const.isNetworkAvailable(requireActivity())) {
                showErrorLayout(false);
                showLoading(true);
                getCategories();
            } else {
                showErrorLayout(true);
                showLoading(false);
                if (Const.isNetworkAvailable(getActivity())) {
                    tvErrorMsg.setText(getString(R.string.server_down));
                    Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();
                } else {
                    tvErrorMsg.setText(getString(R.string.message_error_connection));
                    Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;

    }

    /**
     * Parses the response as a JSON array and maps each element to a Category with Gson. The
     * request goes through the app's one RequestQueue.
     */
    private void getCategories() {
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, VolleySingleton.CATEGORIES_API_URL,
                response -> {
                    final Gson gson = new GsonBuilder().create();
                    JSONArray jsonarray = null;
                    try {
                        // A null response adds nothing, but the list layout is still shown.
                        if (response != null) {
                            jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                // Each element is turned back into a string and parsed by Gson
                                // into a Category, so field mapping follows Gson's rules for that
                                // class.
                                Category category = gson.fromJson(String.valueOf(jsonarray.getJSONObject(i)), Category.class);
                                categoryList.add(category);
                            }

                            // A single refresh after the whole loop, not one per item.
                            adapter.notifyDataSetChanged();
                        }
                        showErrorLayout(false);
                        showLoading(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorLayout(true);
                        showLoading(false);
                    }


                },
                error -> {
                    // The error layout is always shown. The message below is only replaced when
                    // the error carries a network response, or for a timeout or a missing
                    // connection; otherwise the text set earlier remains.
                    showErrorLayout(true);
                    showLoading(false);
                    if (error != null) {
                        try {
                            error.printStackTrace();
                            if (error.networkResponse != null || error instanceof TimeoutError || error instanceof NoConnectionError) {
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    tvErrorMsg.setText(requireContext().getString(R.string.message_error_connection));
                                    Toast.makeText(getContext(), R.string.bad_connection, Toast.LENGTH_SHORT).show();
                                } else if (Const.isNetworkAvailable(requireActivity())) {
                                    tvErrorMsg.setText(requireContext().getString(R.string.server_down));
                                    Toast.makeText(getContext(), R.string.server_downT, Toast.LENGTH_SHORT).show();

                                }
                            }
                        } catch (NullPointerException | IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }

                }
        );
        // Queuing the request starts it; the loader is already visible from the caller.
        VolleySingleton.getInstance(requireContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Exactly one of the list and the error layout is visible after each call; the loader is left
     * alone.
     */
    void showErrorLayout(boolean show) {
        if (show) {
            layout_error_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layout_error_connection.setVisibility(View.GONE);
        }
    }

    /**
     * The loader's visibility is set on its own, so callers pair this with showErrorLayout.
     */
    void showLoading(boolean show) {
        if (show) {
            mLoaderContainer.setVisibility(View.VISIBLE);
        } else {
            mLoaderContainer.setVisibility(View.GONE);
        }
    }

}
