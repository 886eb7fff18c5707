// Stand-in for Realm's generated proxy interface of the model BatteryReading
// (io.realm.BatteryReadingRealmProxyInterface): the field accessors the model implements.
package io.realm;

public interface BatteryReadingRealmProxyInterface {

    void realmSet$id(String id);

    void realmSet$hour(float hour);

    String realmGet$id();

    void realmSet$percentage(float percentage);

    float realmGet$hour();

    float realmGet$percentage();
}
