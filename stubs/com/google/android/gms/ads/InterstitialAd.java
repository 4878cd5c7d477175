// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. No ad ever loads:
// loadAd posts onAdFailedToLoad(3) (no fill) on the main looper to the listener set at delivery
// time (the app sets the listener after calling loadAd); show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public void show() {
    }
}
