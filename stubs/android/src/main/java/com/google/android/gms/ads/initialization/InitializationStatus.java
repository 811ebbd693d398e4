package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus
 * (com.google.android.gms.ads.initialization.InitializationStatus).
 */
public interface InitializationStatus {
}
