package com.rensalia.blackwallpapers.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.util.PrefHelper;

/**
 * Base of the screens that show ads: sets the content view, adds a banner where the screen asks
 * for one, and counts downloads towards an interstitial for users who have not paid.
 */
public abstract class AdActivity extends AppCompatActivity {
    private static final String TAG = "AdActivity";
    /* Downloads counted before an interstitial is due */
    private static final int DOWNLOADS_PER_INTERSTITIAL = 3;

    /* Set only by a purchase; the app itself never sets it */
    public static boolean mIsPremium;

    /* Runs before super.onCreate and before any content view, e.g. for window features */
    void doBeforeOnCreate() {
    }

    protected abstract int getContentView();

    protected int getBannerViewGroupId() {
        return View.NO_ID;
    }

    protected boolean shouldShowBannerAd() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        doBeforeOnCreate();
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        if (shouldShowBannerAd()) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad));
            adView.setAdSize(AdSize.BANNER);
            ((ViewGroup) findViewById(getBannerViewGroupId())).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    void incrementDownloadCount(String id) {
        Log.i(TAG, "download counted: " + id);
        PrefHelper.getInstance(this).incrementDownloadCount();
    }

    boolean shouldShowInterstitialAd() {
        return !mIsPremium && PrefHelper.getInstance(this).getDownloadCount() >= DOWNLOADS_PER_INTERSTITIAL;
    }

    /* Shows an interstitial once one is loaded, and starts the count again */
    void showInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        PrefHelper.getInstance(this).resetDownloadCount();
    }
}
