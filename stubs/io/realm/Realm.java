// Stand-in for Realm's Realm (io.realm.Realm), the object store.
// Keeps the objects of each model class in memory, shared by every instance opened on the same
// file, and writes them to that file (Java serialization) on each commit.
package io.realm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements java.io.Closeable {

    /** Work done by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;
    // One table map per file: class name -> its stored objects.
    private static final Map<String, HashMap<String, ArrayList<RealmObject>>> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    private final HashMap<String, ArrayList<RealmObject>> tables;

    Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        String path = configuration.file.getAbsolutePath();
        HashMap<String, ArrayList<RealmObject>> store = stores.get(path);
        if (store == null) {
            store = new HashMap<>();
            load(configuration, store);
            stores.put(path, store);
        }
        this.tables = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    /** A query over all stored objects of the class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, new ArrayList<>(table(clazz)));
    }

    /** A new object of the class, stored. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the object given, in place of the stored one with the same
     * primary key (the models' id), so a point kept under one id ("now", a forecast hour) is updated
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        List<RealmObject> table = table(object.getClass());
        Object id = RealmQuery.value(object, "id");
        for (int n = 0; n < table.size(); n++) {
            if (id != null && id.equals(RealmQuery.value(table.get(n), "id"))) {
                table.set(n, object);
                return object;
            }
        }
        table.add(object);
        return object;
    }

    /**
     * Starts nothing here, so writes need no transaction, while Realm throws on a write outside
     * one.
     */
    public void beginTransaction() {
    }

    /** Writes the store to its file. */
    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the work and commits it; on failure the last commit is reloaded. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            load(configuration, tables);
            throw e;
        }
        commitTransaction();
    }

    @Override
    public void close() {
    }

    List<RealmObject> table(Class<?> clazz) {
        ArrayList<RealmObject> table = tables.get(clazz.getName());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz.getName(), table);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static void load(RealmConfiguration configuration, HashMap<String, ArrayList<RealmObject>> store) {
        store.clear();
        if (!configuration.file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.file))) {
            store.putAll((HashMap<String, ArrayList<RealmObject>>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            // The stored classes no longer match the models.
            if (!configuration.deleteIfMigrationNeeded) {
                throw new RuntimeException(e);
            }
            configuration.file.delete();
        }
    }
}
