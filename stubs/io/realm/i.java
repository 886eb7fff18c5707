// Stand-in for Realm's Realm under its obfuscated name io.realm.i: the same store, no logic of its own.
package io.realm;

public class i extends Realm {

    i(RealmConfiguration configuration) {
        super(configuration);
    }
}
