// Stand-in for the Android support library's FragmentManager (android.support.v4.app.FragmentManager),
// over the framework's android.app.FragmentManager.
package android.support.v4.app;

import android.support.v4.b.w;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    // beginTransaction
    public w a() {
        return new w(manager.beginTransaction());
    }

    // getFragments: the fragments added to this manager
    public List<Fragment> c() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
