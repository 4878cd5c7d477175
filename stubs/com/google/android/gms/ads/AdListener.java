// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: empty callbacks that
// subclasses override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
