// Stand-in for the Android support library's FragmentTransaction (obfuscated as
// android.support.v4.b.w), over the framework's android.app.FragmentTransaction.
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class w {
    private final FragmentTransaction transaction;

    public w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // replace: shows the fragment in the container in place of the one there
    public w a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    // commit
    public int b() {
        return transaction.commit();
    }
}
