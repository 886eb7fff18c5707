// Stand-in for Realm's RealmQuery (io.realm.RealmQuery), the type the where() chains return.
// Conditions compare the objects' fields, read by their Java field names; conditions are
// joined by "and", and or() starts a new group joined by "or".
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object value);
    }

    private final Realm realm;
    private final List<RealmObject> source;
    private final List<List<String>> fields = new ArrayList<>();
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, List<RealmObject> source) {
        this.realm = realm;
        this.source = source;
        or();
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> value.equals(v));
    }

    public RealmQuery<E> equalTo(String field, Float value) {
        return add(field, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> lessThan(String field, float value) {
        return add(field, v -> compare(v, value) < 0);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, v -> !value.equals(v));
    }

    public RealmQuery<E> greaterThan(String field, float value) {
        return add(field, v -> compare(v, value) > 0);
    }

    public RealmQuery<E> beginsWith(String field, String prefix) {
        return add(field, v -> v != null && ((String) v).startsWith(prefix));
    }

    public RealmQuery<E> or() {
        fields.add(new ArrayList<>());
        groups.add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : source) {
            if (matches(object)) {
                found.add((E) object);
            }
        }
        return new RealmResults<>(realm, found);
    }

    /** The first object that matches, or null when none does. */
    @SuppressWarnings("unchecked")
    public E findFirst() {
        for (RealmObject object : source) {
            if (matches(object)) {
                return (E) object;
            }
        }
        return null;
    }

    private RealmQuery<E> add(String field, Condition condition) {
        fields.get(fields.size() - 1).add(field);
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private boolean matches(RealmObject object) {
        for (int g = 0; g < groups.size(); g++) {
            boolean all = true;
            for (int c = 0; c < groups.get(g).size() && all; c++) {
                all = groups.get(g).get(c).test(value(object, fields.get(g).get(c)));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    static int compare(Object a, Object b) {
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }

    /** The value of the object's field of that name. */
    static Object value(Object object, String name) {
        try {
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(object);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }
}
