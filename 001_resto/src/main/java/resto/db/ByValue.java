/*
 * Snapshots every instance field declared along the entity's class chain, private ones included,
 * by reflection, and restore() writes those values back into the same object. The map keeps the
 * fields in the order read; a failed reflective access is rethrown unchecked.
 */
package resto.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The field values an entity had at one moment; restore() puts them back. Values are copied
 * shallowly: a collection field keeps the same collection.
 */
public class ByValue<T> {
    private final T entity;
    private final Map<Field, Object> values = new LinkedHashMap<>();

    public ByValue(T entity) {
        this.entity = entity;
        try {
            // Walks up to Object, so fields of every superclass, such as an entity's revision and
            // deleted flag, are included.
            for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        values.put(field, field.get(entity));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public T getEntity() {
        return entity;
    }

    public void restore() {
        try {
            for (Map.Entry<Field, Object> value : values.entrySet()) {
                value.getKey().set(entity, value.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
