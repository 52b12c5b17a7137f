/*
 * Lists the favourites stored in the local database as a grid, with a message and icon when there
 * are none. The preview cell size is worked out from the screen width and orientation before the
 * adapter is built, and it is passed to the adapter. The list, adapter and layout manager are
 * rebuilt from the database on creation and again on each resume, then scrolled to a shared static
 * position.
 */
package com.rensalia.blackwallpapers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.activities.HomeActivity;
import com.rensalia.blackwallpapers.adapter.FavouriteAdapter;
import com.rensalia.blackwallpapers.database.AppDatabase;
import com.rensalia.blackwallpapers.database.Favourite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FavouriteFragment extends Fragment {
    List<Favourite> favouriteList;
    private TextView messageView;
    private ImageView ivFav;
    private RecyclerView recyclerView;
    private int previewWidth;
    private int previewHeight;
    /**
     * This field is static, so the value outlives any one fragment instance; each rebuild of the
     * list scrolls to it.
     */
    public static int gotoPosition;

    boolean isApologyDialogShown;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favourite, container, false);
        Objects.requireNonNull(((HomeActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.favorites));
        recyclerView = root.findViewById(R.id.recycler_view);
        messageView = root.findViewById(R.id.message);
        ivFav =root.findViewById(R.id.ivFav);

        sharedPreferences = requireContext().getSharedPreferences("PREF_APOLOGY_FOR_FAVOURITE", Context.MODE_PRIVATE);
        isApologyDialogShown = sharedPreferences.getBoolean("apology_dialog", false);
        // Any orientation other than landscape, including undefined, gets the portrait 16:9
        // height.
        initPreviewSizes(getActivity() != null ? getResources().getConfiguration().orientation : Configuration.ORIENTATION_UNDEFINED);
        setUpRecyclerView();


        return root;

    }

    /**
     * Each call replaces the list and adapter with a fresh copy of the database contents, so
     * nothing from the previous adapter is kept.
     */
    private void setUpRecyclerView() {
        AppDatabase db = AppDatabase.getInstance(getContext());
        favouriteList = new ArrayList<>();
        // The database is read on the calling thread, which is the main thread here.
        favouriteList.addAll(db.favouriteDao().getFavouriteList());
        FavouriteAdapter adapter = new FavouriteAdapter(getContext(), favouriteList, previewWidth, previewHeight);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.columns_favorites));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(gotoPosition);
        // The empty message and icon are only set here, when the list is empty, and hidden
        // otherwise.
        if (favouriteList.isEmpty()) {
            messageView.setText(R.string.message_favourites_empty);
            ivFav.setVisibility(View.VISIBLE);
        } else {
            messageView.setText(null);
            ivFav.setVisibility(View.GONE);
        }
    }

    /**
     * With 1080 px width, 2 columns, side_padding 16 and half_side_padding 8: 1080 − 32 − 16 =
     * 1032, w = 516, portrait h = 516·16/9 = 917, giving a preview of 532 × 933.
     */
    private void initPreviewSizes(int orientation) {
        Resources resources = getResources();

        final int columns = resources.getInteger(R.integer.columns_favorites);
        final int horizontalSidePadding = resources.getDimensionPixelSize(R.dimen.side_padding);
        final int horizontalTotalPadding = horizontalSidePadding + horizontalSidePadding;

        final int spacing = resources.getDimensionPixelSize(R.dimen.half_side_padding);
        final int totalSpacing = spacing * columns;

        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels - horizontalTotalPadding - totalSpacing;
        final int w = screenWidth / columns;
        // Multiplying before dividing keeps integer precision; dividing first would give w*0 for
        // 9/16.
        final int h = orientation == Configuration.ORIENTATION_LANDSCAPE ? w * 9 / 16 : w * 16 / 9;

        previewWidth = w + spacing * 2;
        previewHeight = h + spacing * 2;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs right after onCreateView, and on returning to the fragment it re-reads
        // the database so favourites changed elsewhere show up.
        setUpRecyclerView();


    }
}
