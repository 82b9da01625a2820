// Stand-in for io.realm.RealmConfiguration (Realm Java): names the database file, default.realm
// in the app's files dir. The stand-in store has no schema, so schemaVersion and
// allowWritesOnUiThread change nothing.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private final File file = new File(Realm.getApplicationContext().getFilesDir(), "default.realm");

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(file);
        }
    }
}
