// Stand-in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView: an empty
// FrameLayout used from XML. No ad ever loads, and the app sets no listener on it, so loadAd
// (which accepts a null request) has nothing to report.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
