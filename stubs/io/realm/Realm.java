/*
 * Stand-in for io.realm.Realm (io.realm:realm-android). Realm's native library cannot load on a
 * JVM, so this is a small file-backed replacement with only the members the project calls. The
 * data of one configuration is one JSON file in the app's files directory, named like the Realm
 * file: an object mapping each model class name to the list of its Gson-serialized objects.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Realm implements Closeable {

    /** Work done inside {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** Guards every read and write of the data files. */
    private static final Object FILE_LOCK = new Object();
    private static final Gson GSON = new Gson();

    /** Set by {@link #init(Context)}; new configurations keep their files here. */
    static volatile File filesDir;

    private final RealmConfiguration configuration;
    /** The data being changed while a transaction runs, null otherwise. */
    private JsonObject transactionData;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** True when no object of any class is stored. */
    public boolean isEmpty() {
        checkOpen();
        for (Map.Entry<String, JsonElement> entry : currentData().entrySet()) {
            if (entry.getValue().getAsJsonArray().size() > 0) {
                return false;
            }
        }
        return true;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction on this instance's data as read from the file at its start, and writes
     * the result to the file when it returns. If it throws, nothing is written and the exception
     * is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (transactionData != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        synchronized (FILE_LOCK) {
            transactionData = readFile();
            try {
                transaction.execute(this);
                writeFile(transactionData);
            } finally {
                transactionData = null;
            }
        }
    }

    /** Stores a copy of the object under its class name. Only inside a transaction. */
    public void insert(Object object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        String className = object.getClass().getName();
        JsonArray objects = transactionData.has(className)
                ? transactionData.getAsJsonArray(className)
                : null;
        if (objects == null) {
            objects = new JsonArray();
            transactionData.add(className, objects);
        }
        objects.add(GSON.toJsonTree(object));
    }

    /** Removes every stored object. Only inside a transaction. */
    public void deleteAll() {
        checkInTransaction();
        transactionData = new JsonObject();
    }

    @Override
    public void close() {
        closed = true;
    }

    <E> List<E> findAll(Class<E> clazz) {
        checkOpen();
        List<E> result = new ArrayList<>();
        JsonElement stored = currentData().get(clazz.getName());
        if (stored != null) {
            for (JsonElement element : stored.getAsJsonArray()) {
                result.add(GSON.fromJson(element, clazz));
            }
        }
        return Collections.unmodifiableList(result);
    }

    private JsonObject currentData() {
        return transactionData != null ? transactionData : readFile();
    }

    private JsonObject readFile() {
        File file = configuration.getRealmFile();
        synchronized (FILE_LOCK) {
            if (!file.exists()) {
                return new JsonObject();
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject data = GSON.fromJson(reader, JsonObject.class);
                return data != null ? data : new JsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    /** Writes a temporary file first and renames it over the data file. */
    private void writeFile(JsonObject data) {
        File file = configuration.getRealmFile();
        File temp = new File(file.getPath() + ".tmp");
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Could not create " + dir);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + temp, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Could not replace " + file);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (transactionData == null) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }
}
