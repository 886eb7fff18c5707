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

    public String getId() { return realmGet$id(); }
    public void setId(String id) { realmSet$id(id); }
    public float getHour() { return realmGet$hour(); }
    public void setHour(float hour) { realmSet$hour(hour); }
    public float getLevel() { return realmGet$percentage(); }
    public void setLevel(float level) { realmSet$percentage(level); }

    /* realm getters and setters */

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$hour(float hour) {
        this.hour = hour;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$percentage(float percentage) {
        this.percentage = percentage;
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
