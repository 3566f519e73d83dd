// Stand-in for the Paper API.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * A null value is kept here, unlike Paper, which throws IllegalArgumentException.
     */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }
    public void remove(NamespacedKey key) { values.remove(key); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v != null && !type.getComplexType().isInstance(v)) throw new IllegalArgumentException("The found tag is not of type " + type.getComplexType().getSimpleName());
        return type.getComplexType().cast(v);
    }
}
