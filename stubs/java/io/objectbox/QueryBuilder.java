// Stands in for ObjectBox's QueryBuilder: collects equality conditions on properties.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records equality conditions; Query checks all of them together.
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Property<T>> properties = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        properties.add(property);
        values.add(value);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, properties, values);
    }
}
