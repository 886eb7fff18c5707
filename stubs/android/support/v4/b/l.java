// Stand-in for the Android support library's Fragment under its obfuscated name
// (android.support.v4.b.l); the logic is in android.support.v4.app.Fragment.
package android.support.v4.b;

import android.support.v4.app.Fragment;

public class l extends Fragment {
}
