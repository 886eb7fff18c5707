/*
 * Tracks whether a single in-app product has been bought, caching the answer as the show_inapp
 * flag in the SharedPreferences file named after the package. While that flag is true, the
 * constructor creates the billing helper, starts its setup and then queries the inventory. A
 * purchase found there, or a successful purchase flow for the same product, clears both the flag
 * and showInApp. launchPurchase starts the flow only while the flag is set, and the host must pass
 * its activity results to handleActivityResult so the helper can finish the flow and call
 * purchaseListener.
 */
package ixlara.fastcharger.batterysaver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.billing.BillingResult;
import ixlara.fastcharger.batterysaver.billing.IabHelper;
import ixlara.fastcharger.batterysaver.billing.Inventory;
import ixlara.fastcharger.batterysaver.billing.Purchase;

public class PurchaseManager {
    /**
     * Request code passed to the purchase flow; results for it reach the helper through
     * handleActivityResult.
     */
    private final int requestCode = 10111;
    private final String productId = "battery_doctor_pro";
    private final String extraPayload = "";
    private final String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    private PurchaseCallback callback;
    private Activity activity;
    private IabHelper billingHelper;
    public boolean showInApp;
    private IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failed result or a missing helper reports failure and shows a toast, while a
            // success for another product or with no purchase does nothing.
            if (billingHelper == null || result.isFailure()) {
                callback.onPurchaseFailure();
                showPurchaseFailure();
            } else if (result.isSuccess()) {
                if (purchase != null) {
                    if (purchase.getSku().equals(productId)) {
                        showInApp = false;
                        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("show_inapp", false);
                        // commit writes synchronously, so shouldShowInApp sees false as soon as
                        // this returns.
                        editor.commit();
                        if (callback != null)
                            callback.onPurchaseSuccess();

                    }
                }

            }

        }
    };
    private IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onInventoryReceived(BillingResult result, Inventory inventory) {
            // A failed query leaves the flag as it was, so the product is offered again.
            if (!result.isFailure()) {
                try {
                    if (inventory.hasPurchase(productId)) {
                        showInApp = false;
                        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("show_inapp", false);
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public PurchaseManager(Activity activity, PurchaseCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The flag defaults to true when the key is absent, so a fresh install offers the
        // purchase.
        showInApp = prefs.getBoolean("show_inapp", true);
        this.callback = callback;
        this.activity = activity;
        // Once the flag is false, no helper is built and billingHelper stays null.
        if (showInApp) {
            try {
                billingHelper = new IabHelper(activity, publicKey);
                billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        try {
                            if (result.isSuccess()) {
                                ArrayList<String> additionalSkuList = new ArrayList<>();
                                additionalSkuList.add(productId);
                                // The answer arrives asynchronously in inventoryListener.
                                billingHelper.queryInventoryAsync(true, additionalSkuList, inventoryListener);

                            }
                        } catch (Exception e) {
                        }
                    }

                });
            } catch (Exception e) {
            }
        }

    }

    /**
     * Static so code without a manager instance reads the same cached flag.
     */
    public static boolean shouldShowInApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("show_inapp", true);

    }

    private void showPurchaseFailure() {
        if (activity == null)
            return;
        Toast.makeText(activity, "Purchase failed , please try again a later", Toast.LENGTH_SHORT).show();
    }

    public void launchPurchase() {
        if (showInApp) {
            try {
                billingHelper.launchPurchaseFlow(activity, productId, requestCode,
                        purchaseListener, extraPayload);
            } catch (Exception e) {
                if (callback != null)
                    callback.onPurchaseFailure();
                showPurchaseFailure();

            }
        } else {
            // With the product already recorded as bought, success is reported at once without
            // contacting billing.
            callback.onPurchaseSuccess();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (billingHelper != null)
                billingHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }

    }

    public interface PurchaseCallback {
        public void onPurchaseSuccess();

        public void onPurchaseFailure();

    }
}
