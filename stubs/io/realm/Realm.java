// Stand-in for the Realm object store: Realm's native library is built for Android only.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the objects of each file in memory, shared by every instance of that path, and writes them
 * to the file with Java serialization after each transaction.
 */
public class Realm {
    static File filesDir;
    private static final HashMap<String, ArrayList<RealmObject>> stores = new HashMap<>();

    private final RealmConfiguration config;
    private final ArrayList<RealmObject> objects;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration config, ArrayList<RealmObject> objects) {
        this.config = config;
        this.objects = objects;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /**
     * A path not yet in memory is read from its file; a missing file is created and filled by the
     * configuration's initialData. An unreadable file throws RealmMigrationNeededException.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Realm getInstance(RealmConfiguration config) {
        String path = config.getPath();
        ArrayList<RealmObject> objects = stores.get(path);
        if (objects != null)
            return new Realm(config, objects);
        objects = new ArrayList<>();
        Realm realm = new Realm(config, objects);
        if (new File(path).exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
                objects.addAll((List<RealmObject>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                throw new RealmMigrationNeededException(path, e.toString());
            }
        } else if (config.initialData != null) {
            realm.executeTransaction(config.initialData);
        } else {
            realm.save();
        }
        stores.put(path, objects);
        return realm;
    }

    /** Drops the file and its objects, so the next getInstance makes them again. */
    public static synchronized boolean deleteRealm(RealmConfiguration config) {
        stores.remove(config.getPath());
        return new File(config.getPath()).delete();
    }

    /** Each transaction writes and closes the file, so an instance holds nothing open. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        config.checkSchema(clazz);
        return new RealmQuery<E>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        inTransaction = true;
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
        save();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkTransaction();
        config.checkSchema(clazz);
        try {
            E object = clazz.newInstance();
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
        }
    }

    <E extends RealmObject> List<E> all(Class<E> clazz) {
        ArrayList<E> list = new ArrayList<>();
        for (RealmObject o : objects)
            if (o.getClass() == clazz)
                list.add(clazz.cast(o));
        return list;
    }

    void delete(RealmObject object) {
        checkTransaction();
        objects.remove(object);
    }

    private void checkTransaction() {
        if (!inTransaction)
            throw new IllegalStateException("Changing a Realm is only allowed inside a transaction");
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(config.getPath()))) {
            out.writeObject(objects);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + config.getPath(), e);
        }
    }
}
