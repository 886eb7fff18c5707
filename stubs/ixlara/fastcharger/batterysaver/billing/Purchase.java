// Stand-in for the in-app billing helper's Purchase (Google Play In-app Billing v3 sample code):
// the product a purchase bought.
package ixlara.fastcharger.batterysaver.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
