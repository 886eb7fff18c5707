// Stand-in for Realm's generated proxy interface of the model BatteryRecord
// (io.realm.BatteryRecordRealmProxyInterface): the field accessors the model implements.
package io.realm;

public interface BatteryRecordRealmProxyInterface {

    void realmSet$id(String id);

    void realmSet$hour(float hour);

    String realmGet$id();

    void realmSet$percentage(float percentage);

    float realmGet$hour();

    float realmGet$percentage();
}
