// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. No ad ever loads: like
// the AdView stand-in it reports onAdFailedToLoad(3) later, to the listener set at delivery time
// (the app sets the listener after calling loadAd); show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public void show() {
    }
}
