// Stand-in for Realm's generated proxy interface of the model BatteryRecord (io.realm.c):
// the field accessors the model implements.
package io.realm;

public interface c {

    void b(String id);

    void c(float hour);

    String d();

    void d(float percentage);

    float e();

    float f();
}
