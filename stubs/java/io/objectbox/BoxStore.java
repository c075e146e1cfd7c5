// Stands in for ObjectBox's BoxStore: hands out one Box per entity class, each kept in a JSON file
// in the store's folder.
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final File dir;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(File dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            box = new Box<>(entityClass, new File(dir, entityClass.getName() + ".json"));
            boxes.put(entityClass, box);
        }
        return box;
    }
}
