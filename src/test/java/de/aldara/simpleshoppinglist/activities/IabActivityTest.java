/*
 * Robolectric tests of IabActivity's add-on screen in a test environment that has no store
 * billing. Opening the screen shows "billing unavailable". Products handed to productsQueried are
 * listed with a buy button. Buying only logs the launch and marks nothing as bought.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.util.MySettings;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

    /**
     * Builds SkuDetails from JSON, so products can be shown without asking billing. The row shows
     * only "Backup", so the part of the title in parentheses is dropped.
     */
    private static SkuDetails product(String sku) throws JSONException {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"Backup (Shopping List)\","
                + "\"description\":\"Backup and restore\",\"price\":\"EUR 1.09\"}");
    }

    private static IabActivity open() {
        // setup() runs the lifecycle, and idling the main looper then delivers the billing
        // callbacks posted during start.
        IabActivity activity = Robolectric.buildActivity(IabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutAStoreBillingUnavailableIsShownAndNothingIsBought() {
        IabActivity activity = open();
        TextView error = activity.findViewById(R.id.iab_error_text);
        assertTrue(error.isShown());
        assertEquals(activity.getString(R.string.billing_unavailable), error.getText().toString());
        MySettings settings = new MySettings(activity);
        // None of these add-ons counts as bought after billing failed to connect.
        for (MySettings.BOOL_KEY key : new MySettings.BOOL_KEY[]{MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT, MySettings.BOOL_KEY.IAB_NO_ADS_BOUGHT, MySettings.BOOL_KEY.IAB_RECIPE_LISTS})
            assertFalse(settings.isAddonBought(key));
    }

    @Test
    public void queriedProductsAreListedAndBuyLaunchesThePurchase() throws JSONException {
        IabActivity activity = open();
        // Handing the products in directly replaces the error with the product list.
        activity.productsQueried(new ArrayList<>(Arrays.asList(product("003_export_import"))));
        ListView list = activity.findViewById(R.id.iab_products_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Backup", ((TextView) row.findViewById(R.id.iab_title)).getText().toString());
        Button buy = row.findViewById(R.id.buy_button);
        assertEquals(activity.getString(R.string.purchase) + " EUR 1.09", buy.getText().toString());
        assertFalse(activity.findViewById(R.id.iab_error_text).isShown());

        buy.performClick();
        // Without a store no purchase screen opens, so the launch is checked through the
        // "IabChecker" log entry.
        assertTrue(ShadowLog.getLogsForTag("IabChecker").stream().anyMatch(log -> log.msg.equals("Launch purchase 003_export_import")));
        assertFalse(new MySettings(activity).isAddonBought(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT));
    }

    @Test
    public void aPurchaseUpdateAsksBillingAgain() throws JSONException {
        IabActivity activity = open();
        activity.productsQueried(new ArrayList<>(Arrays.asList(product("003_export_import"))));
        assertFalse(activity.findViewById(R.id.iab_error_text).isShown());

        // The store announces changed purchases; billing is asked again and is still unavailable.
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // The extras form an empty purchase update.
        update.putExtra("RESPONSE_CODE", 0);
        update.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        update.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        activity.sendBroadcast(update);
        // Delivers the broadcast. Billing is asked again, still fails, and shows the error text
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.iab_error_text).isShown());
    }
}
