// Stand-in for Realm's OrderedRealmCollection (io.realm.OrderedRealmCollection): the ordered
// results type, implemented by RealmResults; no logic of its own.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmObject> extends List<E> {

    RealmQuery<E> where();

    E last();
}
