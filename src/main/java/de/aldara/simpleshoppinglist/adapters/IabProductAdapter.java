/*
 * Builds one row per billing product for the add-on store screen and inflates a new row on every
 * call. Each row's button text comes from the purchase flag that IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS
 * assigns to the product's SKU. The button shows that the add-on is already purchased, that all
 * single add-ons are bought (for the bundle), or a price label that calls
 * IabActivity.launchPurchase. Unknown SKUs and null products get an explanatory text and no
 * purchase listener.
 */
package de.aldara.simpleshoppinglist.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.IabActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.MySettings;

import java.util.List;

public class IabProductAdapter extends ArrayAdapter<SkuDetails> {

    private static final String TAG = "IabProductAdapter";
    private final IabActivity activity;
    private final List<SkuDetails> products;
    private final MySettings settings;

    public IabProductAdapter(IabActivity activity, List<SkuDetails> products) {
        super(activity, R.layout.layout_entry, products);
        this.activity = activity;
        this.products = products;
        settings = new MySettings(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final SkuDetails product = products.get(position);

        View rowView = inflater.inflate(R.layout.layout_iab_product, parent, false);
        final Button buyButton = rowView.findViewById(R.id.buy_button);
        TextView descriptionTextView = rowView.findViewById(R.id.iab_description);
        TextView titleTextView = rowView.findViewById(R.id.iab_title);

        // A null product shows the error text in all three views and gets no click action.
        if(product == null){
            Log.e(TAG, "Product == null");
            titleTextView.setText(R.string.error_occured);
            descriptionTextView.setText(R.string.error_occured);
            buyButton.setText(R.string.error_occured);
            return rowView;
        }

        // Cut the trailing "(...)" part of the title
        String tempTitle = product.getTitle();
        // Cuts the title from the character before the first "(", e.g. "Export (App)" becomes
        // "Export".
        int i = tempTitle.indexOf("(");
        tempTitle = tempTitle.substring(0, i-1);

        MySettings.BOOL_KEY productKey = Constants.IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.get(product.getSku());
        if(productKey == null){
            // An SKU missing from the mapping shows its id on a button that has no listener.
            buyButton.setText("Unexpected SKU: " + product.getSku());
        }else {
            if (settings.isAddonBought(productKey)) {
                buyButton.setText(R.string.already_purchased);
            } else {
                Log.i(TAG, product.getSku().equals("000_all_products") + " " + settings.getBoolean(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT) + " " + settings.getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT));
                // The bundle SKU counts as fully owned when every other mapped flag is true, and
                // that button also gets no listener.
                if (product.getSku().equals("000_all_products") &&
                        Constants.IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.entrySet()
                                .stream()
                                .filter((entry) -> !entry.getKey().equals("000_all_products"))
                                .allMatch((entry) -> settings.getBoolean(entry.getValue()))) {
                    buyButton.setText(R.string.all_single_addons_bought);
                } else {
                    buyButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.launchPurchase(product);
                                }
                            }
                    );
                    // Only this branch makes the button start a purchase; its text is the purchase
                    // label followed by the localised price.
                    buyButton.setText(activity.getString(R.string.purchase) + " " + product.getPrice());
                }
            }
        }

        titleTextView.setText(tempTitle);
        descriptionTextView.setText(product.getDescription());

        return rowView;
    }
}
