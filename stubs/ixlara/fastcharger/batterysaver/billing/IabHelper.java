// Stand-in for the in-app billing helper (Google Play In-app Billing v3 sample code, IabHelper):
// a billing service that answers unpaid. Setup succeeds, the inventory owns nothing and a
// purchase flow fails with "item unavailable". There is no Play Store to wait for, so each answer
// comes at once. Only a test may mark a product owned, through setOwnedForTest.
package ixlara.fastcharger.batterysaver.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    // Products a test has marked owned; nothing in the app adds to it.
    private static final Set<String> ownedForTest = new HashSet<>();

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the inventory owns this product from now on and a purchase of it succeeds.
     * null makes nothing owned again.
     */
    public static void setOwnedForTest(String sku) {
        ownedForTest.clear();
        if (sku != null) {
            ownedForTest.add(sku);
        }
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.OK));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            InventoryListener listener) {
        listener.onInventoryReceived(new BillingResult(BillingResult.OK),
                new Inventory(ownedForTest));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String extraData) {
        if (ownedForTest.contains(sku)) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.OK), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new BillingResult(BillingResult.ITEM_UNAVAILABLE), null);
        }
    }

    // No purchase screen is ever started, so no activity result is one of ours.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
