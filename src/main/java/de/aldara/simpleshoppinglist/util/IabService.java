package de.aldara.simpleshoppinglist.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper around the {@link BillingClient} used to check purchases.
 * Furthermore it provides helpers for querying all in app products and provides the possibility to buy products
 */
public class IabService {

	private static final String TAG = "IabChecker";

	private final PurchasesUpdatedListener purchasesUpdatedListener;

	private final BillingClient mbillingClient;
	private final List<Runnable> purchaseUpdateListeners = new ArrayList<>();
	private final Context context;

	public IabService(Context context) {
		this.context = context;
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				// Only successful results with a purchase list are handled. Canceled or failed
				// results do not notify the listeners.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					Log.i(TAG, "purchasesUpdatedListener called with " + purchases.size() + " purchases");
					// This runs right away if the client is ready, and otherwise only after it
					// connects. The listeners below may therefore run before the flags are set.
					useBillingClient(client -> {
						for (Purchase purchase : purchases) {
							checkPurchaseForAcknowledge(client, purchase);
						}
					}, () -> {});
					// Add and remove lock the same list. A listener that adds or removes during
					// run() still gets a ConcurrentModificationException, because the lock is
					// reentrant.
					synchronized (purchaseUpdateListeners) {
						purchaseUpdateListeners.forEach(Runnable::run);
					}
				}
			}
		};
		// The billing library requires enablePendingPurchases before build().
		mbillingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
	}

	/**
	 * Add a purchase update listener. A Runnable is invoked if a purchase has changed
	 * @param listener the listener the be added
	 */
	public void addPurchaseUpdateListener(Runnable listener) {
		synchronized (purchaseUpdateListeners) {
			purchaseUpdateListeners.add(listener);
		}
	}

	/**
	 * Remove a purchase update listener.
	 * @param listener the listener the be removed
	 */
	public void removePurchaseUpdateListener(Runnable listener) {
		synchronized (purchaseUpdateListeners) {
			purchaseUpdateListeners.remove(listener);
		}
	}

	/**
	 * Async method will query the available products
	 * @param listener the listener to be called after the products and purchases were queried
	 */
	public void queryProducts(ProductsQueryFinishedListener listener) {
		String packageName = context.getPackageName();
		// These packages skip billing entirely: the all-products flag unlocks everything, and the
		// listener gets an empty product list instead of an error.
		if (packageName.equals("de.aldara.simpleshoppinglistforce") ||
		    packageName.equals("de.aldara.simpleshoppinglistforcetest") ||
		    packageName.equals("de.aldara.simpleshoppinglistlocal")) {
			Set<String> skus = new HashSet<>();
			skus.add(Constants.IAB_ALL_PRODUCTS);
			updateIapFlags(skus);
			listener.productsQueried(new ArrayList<>());
			return;
		}
		useBillingClient(client -> {
			List<String> skuList = new ArrayList<>(Constants.IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.keySet());

			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

			client.querySkuDetailsAsync(params.build(), (billingResult, skuDetails) -> {
				// On failure no flags are changed. Only the listener and the log are told.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					listener.error();
					Log.w(TAG, "Query sku details failed " + billingResult.getResponseCode());
					return;
				}

				client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (purchaseResult, purchases) -> {
					if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						listener.error();
						Log.w(TAG, "Query purchases failed " + purchaseResult.getResponseCode());
						return;
					}
					Set<String> purchasedSKUs = new HashSet<>();
					for (Purchase purchase : purchases) {
						// Pending purchases are left out, so updateIapFlags clears their flags
						// until they complete.
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							checkPurchaseForAcknowledge(client, purchase);
							purchasedSKUs.addAll(purchase.getSkus());
						}
					}
					// Rewrites every mapped flag, so flags for SKUs missing from this result
					// become false.
					updateIapFlags(purchasedSKUs);
					Log.i(TAG, "queried " + skuDetails.size() + " products and " + purchases.size() + " purchases");
					listener.productsQueried(skuDetails);
				});
			});
		}, listener::error);
	}

	/**
	 * Launch the purchase flow
	 * @param activity the current (UI) activity
	 * @param details the product details of the product to be bought
	 */
	public void launchPurchase(Activity activity, SkuDetails details) {
		Log.i(TAG, "Launch purchase " + details.getSku());
		BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();

		useBillingClient(client -> {
			BillingResult result = client.launchBillingFlow(activity, purchaseParams);
			Log.i(TAG, "Launch purchase " + details.getSku() + ". Result=" + result.getResponseCode());
		}, () -> {});
	}

	/**
	 * Helper function to start (if needed) the connection to the billing service
	 * @param onReady action to be invoked with ready {@link BillingClient}
	 * @param onError action if connection failed
	 */
	private void useBillingClient(BillingClientUser onReady, Runnable onError) {

		// Reuses a ready connection; otherwise each call starts a new one. A later disconnect also
		// runs onError, even after onReady has run.
		if (mbillingClient.isReady()) {
			onReady.use(mbillingClient);
			return;
		}
		mbillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				Log.i(TAG, "BillingService disconnected");
				onError.run();
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.i(TAG, "BillingService connected");
					onReady.use(mbillingClient);
				} else {
					Log.i(TAG, "BillingService connection failed " + billingResult.getResponseCode());
					onError.run();
				}
			}
		});
	}

	/**
	 * if a purchase is purchased but not yet acknowledged, the flags are set and the acknowledgement is sent to the library
	 * @param client the active {@link BillingClient}
	 * @param purchase the purchase to be checked
	 */
	private void checkPurchaseForAcknowledge(BillingClient client, Purchase purchase) {
		// Already acknowledged purchases are skipped; their flags come from updateIapFlags in
		// queryProducts.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
		if (purchase.isAcknowledged()) return;
		MySettings settings = new MySettings(context);
		for (String sku : purchase.getSkus()) {
			Constants.IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.forEach((k, v) -> {
				// The all-products SKU matches every mapping. Flags are only set to true here,
				// never cleared.
				if (k.equals(sku) || Constants.IAB_ALL_PRODUCTS.equals(sku)) {
					Log.i(TAG, "Update purchase flag: " + v + " = " + true);
					settings.setBooleanNow(v, true);
				}
			});
		}
		Log.i(TAG, "Acknowledge purchase " + purchase.getOrderId() + " " + purchase.getSkus());
		// The result is only logged. A failed acknowledgement stays unacknowledged, so the next
		// queryProducts call tries again.
		client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), acknowledgeResult -> {
			if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Log.i(TAG, "Purchase acknowledge success");
			} else {
				Log.i(TAG, "Purchase acknowledge error");
			}
		});

	}

	/**
	 * update the settings by setting the flag for the purchased products to true.
	 * => If the purchase is not listed as bought, the flag is false (regardless on its previous state)
	 * @param purchasedSKUs {@link Set} of all purchased skus
	 */
	private void updateIapFlags(Set<String> purchasedSKUs) {
		MySettings settings = new MySettings(context);
		boolean hasAllProducts = purchasedSKUs.contains(Constants.IAB_ALL_PRODUCTS);
		Log.i(TAG, "Purchased products: " + purchasedSKUs);
		Constants.IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.forEach((k, v) -> {
			boolean isBought = hasAllProducts || purchasedSKUs.contains(k);
			Log.i(TAG, "Update bought Flag: " + k + ": " + v + " = " + isBought);
			settings.setBooleanNow(v, isBought);
		});
	}

	private interface BillingClientUser {
		void use(BillingClient client);
	}

	public interface ProductsQueryFinishedListener {
		void productsQueried(List<SkuDetails> skuDetails);

		void error();
	}
}
