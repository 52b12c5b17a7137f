/*
 * Shows the stored RESOLUTION preference as a radio choice and writes each new choice straight
 * back. Each change also raises HomeActivity.refreshResolution so the grids know to reload.
 */
package com.rensalia.blackwallpapers.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.util.PrefHelper;

/**
 * The resolution the grids ask for: the default (0), 2400 or 3200.
 */
public class SettingActivity extends AppCompatActivity {
    private static final String RESOLUTION = "RESOLUTION";

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        RadioGroup resolutionGroup = findViewById(R.id.resolution);
        int resolution = PrefHelper.getSharedPreferenceInt(this, RESOLUTION, 0);
        // Any stored value other than 2400 or 3200, including the default 0, checks the default
        // button.
        resolutionGroup.check(resolution == 2400 ? R.id.resolution_2400 : resolution == 3200 ? R.id.resolution_3200 : R.id.resolution_default);
        // The listener is attached after the initial check, so showing the stored value neither
        // rewrites it nor flags a refresh.
        resolutionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any button other than the two sizes stores 0.
            int value = checkedId == R.id.resolution_2400 ? 2400 : checkedId == R.id.resolution_3200 ? 3200 : 0;
            PrefHelper.setSharedPreferenceInt(this, RESOLUTION, value);
            HomeActivity.refreshResolution = true;
        });
    }
}
