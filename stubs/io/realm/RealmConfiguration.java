/*
 * Stand-in for io.realm.RealmConfiguration (io.realm:realm-android), part of the file-backed Realm
 * replacement in this package: names the data file in the directory given to Realm.init(Context).
 */
package io.realm;

import java.io.File;

/**
 * Holds only the directory from Realm.init and a file name, default.realm unless name() sets one.
 * Unlike the library's configuration, it has no schema version, encryption key or other settings.
 */
public final class RealmConfiguration {
    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;

    private RealmConfiguration(File realmDirectory, String realmFileName) {
        this.realmDirectory = realmDirectory;
        this.realmFileName = realmFileName;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    File getRealmFile() {
        return new File(realmDirectory, realmFileName);
    }

    public static final class Builder {
        private final File directory;
        private String fileName = DEFAULT_REALM_NAME;

        public Builder() {
            File dir = Realm.filesDir;
            if (dir == null) {
                throw new IllegalStateException(
                        "Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = dir;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName);
        }
    }
}
