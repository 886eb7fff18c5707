package ixlara.fastcharger.batterysaver.model;

import io.realm.RealmObject;
import io.realm.y;

/**
 * Public accessors go through the overridden interface methods rather than the fields directly.
 * This lets Realm's generated proxy subclass intercept reads and writes for managed objects. Keep
 * new accessors going through b–f in the same way.
 */
public class BatteryReading extends RealmObject implements y {

    private String label;

    private float amount;

    private float limit;

    public String getLabel() {
        return d();
    }

    public void setAmount(float amount) {
        c(amount);
    }

    public void setLabel(String label) {
        b(label);
    }

    public float getAmount() {
        return e();
    }

    public void setLimit(float limit) {
        d(limit);
    }

    public float getLimit() {
        return f();
    }

    /* realm getters and setters */

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public void c(float amount) {
        this.amount = amount;
    }

    @Override
    public String d() {
        return label;
    }

    @Override
    public void d(float limit) {
        this.limit = limit;
    }

    @Override
    public float e() {
        return amount;
    }

    @Override
    public float f() {
        return limit;
    }
}
