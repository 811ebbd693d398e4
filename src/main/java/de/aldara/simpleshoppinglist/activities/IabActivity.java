package de.aldara.simpleshoppinglist.activities;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;

/**
 * Shop for the add-ons. For now only an empty screen with the members other classes call.
 */
public class IabActivity extends TopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_empty);
    }

    public void launchPurchase(SkuDetails product) {
    }
}
