// Stand-in for Google Mobile Ads (play-services-ads, not served): the ad events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
