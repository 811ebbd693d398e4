package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads.AdView). It is a
 * plain TextView that marks the ad slot; it loads and shows no ads and makes no network calls.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
    }

    /**
     * Used when the view is inflated from XML.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
    }

    public void loadAd(AdRequest adRequest) {
    }
}
