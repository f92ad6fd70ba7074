// Stand-in for Google Mobile Ads (play-services-ads, not served): a banner that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Requests nothing, unlike the real banner, which loads and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
