// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the SMART_BANNER constant.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
