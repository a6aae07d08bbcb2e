// Stand-in for the Realm object store: Realm's native library is built for Android only.
package io.realm;

import java.util.AbstractList;

/**
 * Live: each call reads the store again, so objects added or deleted later show up here.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    @Override
    public E get(int location) {
        return realm.all(clazz).get(location);
    }

    @Override
    public int size() {
        return realm.all(clazz).size();
    }

    /** Must run inside a transaction. */
    public void deleteFromRealm(int location) {
        realm.delete(get(location));
    }
}
