/*
 * Decodes the file behind the static uri_setwall into one Bitmap and shows it; a tap on the button
 * hands that same Bitmap to WallpaperManager. uri_setwall must be set before this screen starts.
 */
package com.rensalia.blackwallpapers.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rensalia.blackwallpapers.R;

import java.io.IOException;

/**
 * Shows the picture at uri_setwall and sets it as the home-screen wallpaper.
 */
public class SetWallpaperActivity extends AppCompatActivity {
    private static final String TAG = "SetWallpaperActivity";

    /* The downloaded picture, set by PictureActivity before it starts this screen */
    public static Uri uri_setwall;

    private Bitmap wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // Only the uri's path is used, so it must name a local file. BitmapFactory returns null
        // when the file cannot be decoded.
        wallpaper = BitmapFactory.decodeFile(uri_setwall.getPath());
        ((ImageView) findViewById(R.id.image)).setImageBitmap(wallpaper);
        findViewById(R.id.set_button).setOnClickListener(view -> setWallpaper());
    }

    private void setWallpaper() {
        try {
            // No crop rectangle is given and backup is allowed. FLAG_SYSTEM limits the change to
            // the home screen, so the lock screen stays as it was.
            WallpaperManager.getInstance(this).setBitmap(wallpaper, null, true, WallpaperManager.FLAG_SYSTEM);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException e) {
            Log.e(TAG, "setWallpaper: ", e);
            // On failure the screen stays open so the user can try again.
            Toast.makeText(this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
        }
    }
}
