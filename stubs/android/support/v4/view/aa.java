// Stand-in for the Android support library's PagerAdapter under its obfuscated name
// (android.support.v4.view.aa); the logic is in android.support.v4.view.PagerAdapter.
package android.support.v4.view;

public abstract class aa extends PagerAdapter {
}
