// Stand-in for Realm's RealmResults (io.realm.RealmResults): the objects a query found, in order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A query over these objects. */
    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, new ArrayList<RealmObject>(items));
    }

    @Override
    public E last() {
        return items.get(items.size() - 1);
    }

    /** These objects in ascending order of the field of that name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String field) {
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, (x, y) -> ((Comparable) RealmQuery.value(x, field)).compareTo(RealmQuery.value(y, field)));
        return new RealmResults<>(realm, sorted);
    }

    /** Removes these objects from the store. */
    public void deleteAllFromRealm() {
        for (E item : items) {
            realm.table(item.getClass()).remove(item);
        }
        items.clear();
    }
}
