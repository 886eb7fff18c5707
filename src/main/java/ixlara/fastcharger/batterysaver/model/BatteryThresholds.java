package ixlara.fastcharger.batterysaver.model;

import io.realm.RealmObject;
import io.realm.w;

/**
 * Public accessors go through the overridden interface methods rather than the fields directly.
 * This lets Realm's generated proxy subclass intercept reads and writes for managed objects. Keep
 * new accessors going through b–f in the same way.
 */
public class BatteryThresholds extends RealmObject implements w {

    private String id;

    private float hour;

    private float percentage;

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

    public String getId() { return d(); }
    public void setId(String id) { b(id); }
    public float getHour() { return e(); }
    public void setHour(float hour) { c(hour); }
    public float getLevel() { return f(); }
    public void setLevel(float level) { d(level); }

    /* realm getters and setters */

    @Override
    public void b(String label) {
        this.id = label;
    }

    @Override
    public void c(float amount) {
        this.hour = amount;
    }

    @Override
    public String d() {
        return id;
    }

    @Override
    public void d(float limit) {
        this.percentage = limit;
    }

    @Override
    public float e() {
        return hour;
    }

    @Override
    public float f() {
        return percentage;
    }
}
