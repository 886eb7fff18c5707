// Stand-in for the Android support library's FragmentPagerAdapter under its obfuscated name
// (android.support.v4.b.u); the logic is in android.support.v4.app.FragmentPagerAdapter.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class u extends FragmentPagerAdapter {
    public u(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
