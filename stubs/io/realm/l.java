// Stand-in for Realm's RealmConfiguration under its obfuscated name io.realm.l (Builder as l.a):
// no logic of its own.
package io.realm;

import android.content.Context;

public class l extends RealmConfiguration {

    public static class a extends RealmConfiguration.Builder {
        public a(Context context) {
            super(context);
        }
    }
}
