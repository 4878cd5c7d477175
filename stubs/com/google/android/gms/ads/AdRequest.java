// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: an empty request built by
// its Builder (test device ids are accepted and ignored, since no ad ever loads).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
