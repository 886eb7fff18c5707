// Stand-in for Realm's generated proxy interface of the model BatteryRecord (io.realm.c):
// the field accessors the model implements.
package io.realm;

public interface c {

    void realmSet$id(String id);

    void realmSet$hour(float hour);

    String realmGet$id();

    void realmSet$percentage(float percentage);

    float realmGet$hour();

    float realmGet$percentage();
}
