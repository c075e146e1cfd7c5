// Stands in for ObjectBox's Property: names one field of an entity class, read by reflection so a
// query can compare its value.
package io.objectbox;

import java.lang.reflect.Field;

public class Property<T> {
    private final Field field;

    public Property(Class<T> entityClass, String fieldName) {
        field = Box.findField(entityClass, fieldName);
    }

    Object valueOf(T entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
