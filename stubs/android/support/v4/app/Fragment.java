// Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), built on
// the framework's android.app.Fragment: a subclass overrides the framework's callbacks, which the
// real lifecycle calls, and uses its members. The framework's getChildFragmentManager is final and
// returns the framework's FragmentManager, so a caller wraps it in the support FragmentManager.
package android.support.v4.app;

/**
 * A framework Fragment here, unlike the support library's.
 */
public class Fragment extends android.app.Fragment {
}
