// Stand-in for Realm's OrderedRealmCollection under its obfuscated name io.realm.s: the ordered
// results type, implemented by RealmResults; no logic of its own.
package io.realm;

import java.util.List;

public interface s<E extends RealmObject> extends List<E> {

    RealmQuery<E> where();

    E last();
}
