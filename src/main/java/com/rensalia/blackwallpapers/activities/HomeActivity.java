/*
 * Hosts one fragment in R.id.container under a toolbar set as the action bar. It opens on the tabs
 * unless a subclass, such as FavouritesActivity, returns another fragment from createFragment. The
 * options menu opens the favourites or settings screens.
 */
package com.rensalia.blackwallpapers.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.fragments.TabFragment;

/**
 * The launcher screen: a toolbar over the tabs.
 */
public class HomeActivity extends AppCompatActivity {

    /* Set when the resolution setting changes; the grids then reload once */
    public static boolean refreshResolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Only on a fresh start. After recreation the fragment manager restores the fragment it
        // already holds, and replacing it here would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragment()).commit();
        }
    }

    /* The fragment this screen opens on */
    protected Fragment createFragment() {
        return new TabFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item handled; other items go to the superclass.
        if (item.getItemId() == R.id.action_favourites) {
            FavouritesActivity.start(this);
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            SettingActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
