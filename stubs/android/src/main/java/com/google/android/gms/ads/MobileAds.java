package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads.MobileAds).
 * Initialising does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
