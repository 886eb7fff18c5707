// Stand-in for Realm's generated proxy interface of the model BatteryThresholds
// (io.realm.BatteryThresholdsRealmProxyInterface): the field accessors the model implements.
package io.realm;

public interface BatteryThresholdsRealmProxyInterface {

    void realmSet$id(String id);

    void realmSet$hour(float hour);

    String realmGet$id();

    void realmSet$percentage(float percentage);

    float realmGet$hour();

    float realmGet$percentage();
}
