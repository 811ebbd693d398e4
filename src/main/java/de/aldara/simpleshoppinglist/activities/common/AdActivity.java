/*
 * Base activity that, on every resume, applies the keep-screen-on setting to the window and shows
 * or hides a banner ad in any layout that contains R.id.adView. onCreate initialises the Mobile
 * Ads SDK with an empty completion listener. Ads are requested only when the no-ads add-on has not
 * been bought.
 */
package de.aldara.simpleshoppinglist.activities.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.util.MySettings;

public class AdActivity extends KeepAliveActivity {

    // Google AdMob Banner
    protected AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Ad
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Turn off display timeout
        MySettings mySettings = new MySettings(this);
        // The setting is re-read on each resume so a change made elsewhere applies on return. The
        // flag is cleared explicitly because once added it stays on the window.
        if(mySettings.getBoolean(MySettings.BOOL_KEY.KEEP_SCREEN_ON)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Google Ad
        mAdView = findViewById(R.id.adView);
        // Layouts without an ad view skip the ad step entirely.
        if(mAdView != null) {
            if(mySettings.isAddonBought(MySettings.BOOL_KEY.IAB_NO_ADS_BOUGHT)) {
                mAdView.setVisibility(View.GONE);
            }
            else {
                Log.i("AdActivity", "Show Ads");
                mAdView.setVisibility(View.VISIBLE);
                AdRequest.Builder builder = new AdRequest.Builder();
                mAdView.loadAd(builder.build());
            }
        }
    }
}
