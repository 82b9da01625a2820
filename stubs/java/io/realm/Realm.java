// Stand-in for io.realm.Realm (Realm Java, whose native library does not load on this JVM):
// a small object store kept in memory, one per database file, written to that file as JSON
// after every transaction and read back from it on first use.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object lock = new Object();
    private static final Gson gson = new Gson();
    // database file path -> class name -> stored objects in insertion order
    private static final Map<String, Map<String, List<RealmObject>>> stores = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Called once at process start: every store is read from its file again on first use.
     */
    public static void init(Context context) {
        synchronized (lock) {
            applicationContext = context.getApplicationContext();
            stores.clear();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (lock) {
            // If the transaction throws, save is skipped, but objects it already added stay in the
            // in-memory store and reach the file at the next save; Realm instead cancels the
            // transaction and drops its changes.
            transaction.execute(this);
            save();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of the object and returns that copy; the object passed in stays unmanaged.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        // No write transaction is required here, unlike Realm, which throws IllegalStateException
        // outside one; a copy stored outside executeTransaction is written to the file only by a
        // later transaction's save.
        E copy = (E) gson.fromJson(gson.toJsonTree(object), object.getClass());
        synchronized (lock) {
            store().computeIfAbsent(object.getClass().getName(), k -> new ArrayList<>()).add(copy);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) gson.fromJson(gson.toJsonTree(object), object.getClass()));
        }
        return copies;
    }

    List<RealmObject> objects(Class<?> clazz) {
        synchronized (lock) {
            List<RealmObject> list = store().get(clazz.getName());
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    void remove(Class<?> clazz, Collection<?> objects) {
        synchronized (lock) {
            List<RealmObject> list = store().get(clazz.getName());
            if (list != null) {
                list.removeIf(o -> objects.stream().anyMatch(x -> x == o));
            }
        }
    }

    private Map<String, List<RealmObject>> store() {
        File file = configuration.getFile();
        Map<String, List<RealmObject>> store = stores.get(file.getPath());
        if (store == null) {
            store = load(file);
            stores.put(file.getPath(), store);
        }
        return store;
    }

    private static Map<String, List<RealmObject>> load(File file) {
        Map<String, List<RealmObject>> store = new LinkedHashMap<>();
        if (!file.exists()) {
            return store;
        }
        try (Reader reader = new FileReader(file)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                List<RealmObject> list = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    list.add((RealmObject) gson.fromJson(element, clazz));
                }
                store.put(entry.getKey(), list);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return store;
    }

    private void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<RealmObject>> entry : store().entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                array.add(gson.toJsonTree(object));
            }
            root.add(entry.getKey(), array);
        }
        File file = configuration.getFile();
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
