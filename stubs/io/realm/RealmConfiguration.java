// Stand-in for Realm's RealmConfiguration (io.realm.RealmConfiguration): where the store's file
// lives, in the app's files folder.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    File file;
    boolean deleteIfMigrationNeeded;

    public static class Builder {
        private final File folder;
        private boolean deleteIfMigrationNeeded;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            RealmConfiguration configuration = new RealmConfiguration();
            configuration.file = new File(folder, "default.realm");
            configuration.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
            return configuration;
        }
    }
}
