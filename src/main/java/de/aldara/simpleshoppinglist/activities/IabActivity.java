/*
 * Shows the billing products in a list, or an error text when the query fails. onCreate finds the
 * two views and makes the one IabService. onResume registers purchaseUpdateListener and starts a
 * query, and onPause removes the listener, so purchase updates re-query only while the screen is
 * in front. The service answers through productsQueried or error, and launchPurchase hands a
 * product and this activity to the service.
 */
package de.aldara.simpleshoppinglist.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.adapters.IabProductAdapter;
import de.aldara.simpleshoppinglist.util.IabService;

import java.util.List;

/**
 * Shop for the add-ons. The products and the bought flags come from IabService, which asks billing
 * again on every resume and after every purchase update.
 */
public class IabActivity extends TopActivity implements IabService.ProductsQueryFinishedListener {

    private IabService iab;
    private ListView productsListView;
    private TextView errorTextView;

    /**
     * Kept as one fixed instance so that onPause removes the same listener onResume added. The
     * query answers to this activity through its listener methods.
     */
    private final Runnable purchaseUpdateListener = new Runnable() {
        @Override
        public void run() {
            iab.queryProducts(IabActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeSettings);
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_iab);

        changeNavigationBarColor(R.color.my_blue);

        productsListView = findViewById(R.id.iab_products_list_view);
        errorTextView = findViewById(R.id.iab_error_text);
        iab = new IabService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iab.addPurchaseUpdateListener(purchaseUpdateListener);
        iab.queryProducts(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        iab.removePurchaseUpdateListener(purchaseUpdateListener);
    }

    @Override
    public void productsQueried(List<SkuDetails> skuDetails) {
        // Hides an error left by an earlier query, for example one that failed before a later
        // resume succeeded.
        errorTextView.setVisibility(View.GONE);
        productsListView.setAdapter(new IabProductAdapter(this, skuDetails));
    }

    /**
     * Without a store, billing answers "billing unavailable" and this is shown.
     */
    @Override
    public void error() {
        // The list keeps its last adapter, so products from an earlier successful query stay on
        // screen.
        errorTextView.setVisibility(View.VISIBLE);
    }

    public void launchPurchase(SkuDetails product) {
        iab.launchPurchase(this, product);
    }
}
