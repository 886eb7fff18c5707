// Stand-in for the Android support library's FragmentManager under its obfuscated name
// (android.support.v4.b.q); the logic is in android.support.v4.app.FragmentManager.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class q extends FragmentManager {
    public q(android.app.FragmentManager manager) {
        super(manager);
    }
}
