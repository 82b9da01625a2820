// Stand-in for io.realm.RealmResults (Realm Java): the stored objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    /**
     * A fixed list taken when findAll ran, unlike Realm's results, which update as the store
     * changes.
     */
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        realm.remove(clazz, new ArrayList<>(objects));
        boolean deleted = !objects.isEmpty();
        objects.clear();
        return deleted;
    }
}
