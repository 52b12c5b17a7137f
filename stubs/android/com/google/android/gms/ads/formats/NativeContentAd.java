// Stand-in for Google Mobile Ads (no ad network here): a native content ad.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
