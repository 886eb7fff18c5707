// Stand-in for the in-app billing helper's result (Google Play In-app Billing v3 sample code,
// IabResult): the billing service's response code, 0 meaning success.
package ixlara.fastcharger.batterysaver.billing;

public class BillingResult {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4;

    private final int response;

    BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
