// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The result of a query, live as Realm's: it runs the query again when the store changed since
 * it last did (and on every read inside a write transaction, where setters change rows at once).
 * Iterating goes over a snapshot taken when the iterator is made.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    /** Registered listeners: {owning Realm, results, listener}. */
    private static final List<Object[]> LISTENERS = new CopyOnWriteArrayList<>();

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long evaluated;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<E> rows() {
        long now = Store.version;
        if (rows == null || evaluated != now || Store.WRITE.isHeldByCurrentThread()) {
            rows = query.run();
            evaluated = now;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** Deletes every object of the result; only inside a transaction. False when it was empty. */
    public boolean deleteAllFromRealm() {
        Store.checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) return false;
        Store.removeAll(current);
        return true;
    }

    /** The listener is called after each commit that changed the rows of the result's class. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        LISTENERS.add(new Object[]{realm, this, listener});
    }

    /** After a commit: calls the listeners of the changed classes on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void notifyListeners(Set<String> changedClasses) {
        for (Object[] entry : LISTENERS) {
            RealmResults results = (RealmResults) entry[1];
            if (!changedClasses.contains(Store.storedName(results.query.clazz))) continue;
            Runnable call = () -> ((RealmChangeListener) entry[2]).onChange(results);
            if (Looper.myLooper() == Looper.getMainLooper()) call.run();
            else new Handler(Looper.getMainLooper()).post(call);
        }
    }

    /** A closed Realm's listeners go with it (all listeners for null). */
    static void removeListeners(Realm realm) {
        LISTENERS.removeIf(entry -> realm == null || entry[0] == realm);
    }
}
