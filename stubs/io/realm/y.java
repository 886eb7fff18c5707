// Stand-in for Realm's generated proxy interface of the model BatteryReading (io.realm.y):
// the field accessors the model implements.
package io.realm;

public interface y {

    void b(String id);

    void c(float hour);

    String d();

    void d(float percentage);

    float e();

    float f();
}
