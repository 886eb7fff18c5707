// Stand-in for the Android support library's AppCompatActivity (obfuscated as
// android.support.v7.a.f), on the framework's Activity and its FragmentManager.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.b.q;

public class f extends Activity {
    private q fragmentManager;

    // getSupportFragmentManager
    public q e() {
        if (fragmentManager == null) {
            fragmentManager = new q(getFragmentManager());
        }
        return fragmentManager;
    }

    // supportInvalidateOptionsMenu
    public void m() {
        invalidateOptionsMenu();
    }
}
