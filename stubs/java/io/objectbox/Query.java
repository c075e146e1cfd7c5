// Stands in for ObjectBox's Query: finds the stored entities whose properties equal the values given.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans all entities, keeping those whose property values' toString equal each given string; null
 * never matches.
 */
public class Query<T> {
    private final Box<T> box;
    private final List<Property<T>> properties;
    private final List<String> values;

    Query(Box<T> box, List<Property<T>> properties, List<String> values) {
        this.box = box;
        this.properties = properties;
        this.values = values;
    }

    public List<T> find() {
        List<T> found = new ArrayList<>();
        for (T entity : box.getAll()) {
            boolean match = true;
            for (int i = 0; i < properties.size() && match; i++) {
                Object value = properties.get(i).valueOf(entity);
                match = value != null && value.toString().equals(values.get(i));
            }
            if (match) found.add(entity);
        }
        return found;
    }

    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }
}
