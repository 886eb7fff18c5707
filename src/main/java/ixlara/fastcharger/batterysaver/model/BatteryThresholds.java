package ixlara.fastcharger.batterysaver.model;

import io.realm.BatteryThresholdsRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Public accessors go through the overridden interface methods rather than the fields directly.
 * This lets Realm's generated proxy subclass intercept reads and writes for managed objects. Keep
 * new accessors going through the realmGet$/realmSet$ methods in the same way.
 */
public class BatteryThresholds extends RealmObject implements BatteryThresholdsRealmProxyInterface {

    private String id;

    private float hour;

    private float percentage;

    public String getLabel() {
        return realmGet$id();
    }

    public void setAmount(float amount) {
        realmSet$hour(amount);
    }

    public void setLabel(String label) {
        realmSet$id(label);
    }

    public float getAmount() {
        return realmGet$hour();
    }

    public void setLimit(float limit) {
        realmSet$percentage(limit);
    }

    public float getLimit() {
        return realmGet$percentage();
    }

    public String getId() { return realmGet$id(); }
    public void setId(String id) { realmSet$id(id); }
    public float getHour() { return realmGet$hour(); }
    public void setHour(float hour) { realmSet$hour(hour); }
    public float getLevel() { return realmGet$percentage(); }
    public void setLevel(float level) { realmSet$percentage(level); }

    /* realm getters and setters */

    @Override
    public void realmSet$id(String label) {
        this.id = label;
    }

    @Override
    public void realmSet$hour(float amount) {
        this.hour = amount;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$percentage(float limit) {
        this.percentage = limit;
    }

    @Override
    public float realmGet$hour() {
        return hour;
    }

    @Override
    public float realmGet$percentage() {
        return percentage;
    }
}
