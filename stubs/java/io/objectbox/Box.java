// Stands in for ObjectBox's Box: keeps the entities of one class in a JSON file (one object per
// entity, keyed by field name), rewritten on each change and read back by a later store.
package io.objectbox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.objectbox.annotation.Id;

/**
 * Keeps each entity as a Gson JSON object in a TreeMap by id and rewrites the whole JSON file on
 * every put, and on every remove that deletes a row, whereas ObjectBox keeps entities in its own
 * native database; getAll builds new objects from the stored rows.
 */
public class Box<T> {
    private static final Gson GSON = new Gson();

    private final Class<T> entityClass;
    private final File file;
    private final List<Field> fields = new ArrayList<>();
    private final Field idField;
    private final TreeMap<Long, JsonObject> rows = new TreeMap<>();
    private long nextId = 1;

    Box(Class<T> entityClass, File file) {
        this.entityClass = entityClass;
        this.file = file;
        Field id = null;
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
                if (f.isAnnotationPresent(Id.class)) id = f;
            }
        }
        idField = id != null ? id : findField(entityClass, "id");
        load();
    }

    static Field findField(Class<?> entityClass, String name) {
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(entityClass.getName() + " has no field " + name);
    }

    /** Stores the entity: one without an id (0 or null) gets the next id, one with an id replaces that row. */
    public synchronized long put(T entity) {
        long id = idOf(entity);
        if (id == 0) {
            id = nextId;
            try {
                idField.set(entity, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        nextId = Math.max(nextId, id + 1);
        JsonObject row = new JsonObject();
        try {
            for (Field f : fields) {
                Object value = f.get(entity);
                if (value != null) row.add(f.getName(), GSON.toJsonTree(value, f.getGenericType()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        rows.put(id, row);
        save();
        return id;
    }

    /** Deletes the row with the entity's id. */
    public synchronized void remove(T entity) {
        if (rows.remove(idOf(entity)) != null) save();
    }

    /** A fresh copy of every stored entity, in id order. */
    public synchronized List<T> getAll() {
        List<T> all = new ArrayList<>();
        for (JsonObject row : rows.values()) all.add(read(row));
        return all;
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    private long idOf(T entity) {
        try {
            Object id = idField.get(entity);
            return id == null ? 0 : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private T read(JsonObject row) {
        try {
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field f : fields) {
                JsonElement value = row.get(f.getName());
                if (value != null) f.set(entity, GSON.fromJson(value, f.getGenericType()));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entityClass.getName() + " needs a constructor without arguments", e);
        }
    }

    private void load() {
        if (!file.exists()) return;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (JsonElement element : GSON.fromJson(text, JsonArray.class)) {
                JsonObject row = element.getAsJsonObject();
                long id = row.get(idField.getName()).getAsLong();
                rows.put(id, row);
                nextId = Math.max(nextId, id + 1);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /**
     * Writes a .tmp file beside the store file and then moves it over, so a failed write leaves
     * the last saved file in place.
     */
    private void save() {
        JsonArray array = new JsonArray();
        for (Map.Entry<Long, JsonObject> entry : rows.entrySet()) array.add(entry.getValue());
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), GSON.toJson(array).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
