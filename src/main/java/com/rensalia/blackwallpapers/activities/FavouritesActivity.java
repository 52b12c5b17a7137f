package com.rensalia.blackwallpapers.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.rensalia.blackwallpapers.fragments.FavouriteFragment;

/**
 * The home screen opened on the favourites instead of the tabs.
 */
public class FavouritesActivity extends HomeActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FavouritesActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new FavouriteFragment();
    }
}
