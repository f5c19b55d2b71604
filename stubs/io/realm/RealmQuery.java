/*
 * Stand-in for io.realm.RealmQuery (io.realm:realm-android), part of the file-backed Realm
 * replacement in this package: a query over all stored objects of one class, without conditions.
 */
package io.realm;

import java.util.List;

public final class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Every stored object of the class, in insertion order, as new copies. */
    public List<E> findAll() {
        return realm.findAll(clazz);
    }
}
