// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The local object store. The data lives in the configured file (default.realm in the app's files
 * dir, JSON: see Store); it is read when first opened, read again when the file was replaced
 * (a restored backup), and written on every commit. As with Realm, a thread gets the same instance
 * back until it closed it as often as it got it, and a write transaction belongs to the thread:
 * only one thread writes at a time.
 */
public class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Realm> CACHE = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    private int references;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Sets a default configuration for the context's files dir, which opens the file at whatever
     * schema version it has. Another files dir than the last one's is another app start (a new
     * Robolectric test): the listeners and this thread's open transaction of the last one end.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = applicationContext.getFilesDir();
        if (defaultConfiguration == null || !defaultConfiguration.directory.equals(dir)) {
            defaultConfiguration = new RealmConfiguration(dir, 0, null, false);
            RealmResults.removeListeners(null);
            while (Store.WRITE.isHeldByCurrentThread()) Store.WRITE.unlock();
        }
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /**
     * Opens the default configuration's store: reads its file when needed and, when the file has an
     * older schema version, runs the configuration's migration and stores the new version.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        Store.open(configuration);
        Realm realm = CACHE.get();
        if (realm == null || realm.references == 0 || !realm.configuration.file().equals(configuration.file())) {
            CACHE.set(realm = new Realm(configuration));
        }
        realm.references++;
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Waits for any other thread's transaction to end. */
    public void beginTransaction() {
        checkOpen();
        if (Store.WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write-transaction in " + configuration.file());
        }
        Store.WRITE.lock();
    }

    /** Writes the store to its file, then calls the change listeners of the classes that changed. */
    public void commitTransaction() {
        checkOpen();
        Store.checkInTransaction();
        Set<String> changed;
        try {
            changed = Store.save();
        } finally {
            Store.WRITE.unlock();
        }
        RealmResults.notifyListeners(changed);
    }

    /** Runs the transaction and commits it; when it throws, its changes are undone and it rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (Store.WRITE.isHeldByCurrentThread()) cancel();
            throw e;
        }
    }

    /** Whether this thread has a write transaction open. */
    public boolean isInTransaction() {
        return Store.WRITE.isHeldByCurrentThread();
    }

    /** Undoes the changes of this thread's open transaction and ends it. */
    public void cancelTransaction() {
        checkOpen();
        Store.checkInTransaction();
        cancel();
    }

    private void cancel() {
        try {
            Store.cancel();
        } finally {
            Store.WRITE.unlock();
        }
    }

    /** Stores a copy of the object and returns the stored copy (the object itself if already stored). */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        Store.checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return Store.insert(object);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(copyToRealm(object));
        return stored;
    }

    /** Stores a copy of an unstored object; a stored one already holds its changes. */
    public void insertOrUpdate(RealmObject object) {
        copyToRealm(object);
    }

    /** Deletes every object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        Store.checkInTransaction();
        Store.clear(clazz);
    }

    /** Writes the current data to a new file (a backup). */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination == null) throw new IllegalArgumentException("The destination argument cannot be null");
        Store.writeCopy(destination);
    }

    /**
     * Gives back one instance obtained from getDefaultInstance. The last one closes it: an open
     * transaction of the thread is cancelled and its listeners are removed.
     */
    @Override
    public void close() {
        if (references <= 0) return;
        if (--references > 0) return;
        if (Store.WRITE.isHeldByCurrentThread()) cancel();
        RealmResults.removeListeners(this);
        if (CACHE.get() == this) CACHE.remove();
    }

    void checkOpen() {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
