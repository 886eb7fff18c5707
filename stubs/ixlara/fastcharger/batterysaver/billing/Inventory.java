// Stand-in for the in-app billing helper's Inventory (Google Play In-app Billing v3 sample code):
// the products the user owns.
package ixlara.fastcharger.batterysaver.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus = new HashSet<>();

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus.addAll(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
