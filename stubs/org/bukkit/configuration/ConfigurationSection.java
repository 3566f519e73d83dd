// Stand-in for the Paper API: a configuration section; dotted paths are nested sections, defaults come from the root.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * A class here; in Bukkit, ConfigurationSection is an interface implemented by MemorySection.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        root = this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    private String full(String key) { return path.isEmpty() ? key : path + "." + key; }
    private boolean copyDefaults() { return root instanceof FileConfiguration f && f.options().copyDefaults(); }

    private ConfigurationSection defaults() {
        ConfigurationSection d = root instanceof FileConfiguration f ? f.getDefaults() : null;
        if (d == null || path.isEmpty()) return d;
        return d.get(path, null) instanceof ConfigurationSection s ? s : null;
    }

    private Object getDefault(String path) {
        ConfigurationSection d = defaults();
        return d == null ? null : d.get(path);
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection d = copyDefaults() ? defaults() : null;
        if (d != null) keys.addAll(d.getKeys(deep));
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    public Object get(String path) { return get(path, getDefault(path)); }

    /**
     * An empty path looks up the key "" here, whereas Bukkit returns the section itself.
     */
    public Object get(String path, Object def) {
        int i = path.indexOf('.');
        Object v = map.get(i < 0 ? path : path.substring(0, i));
        if (i >= 0) return v instanceof ConfigurationSection s ? s.get(path.substring(i + 1), def) : def;
        return v != null ? v : def;
    }

    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        String key = path.substring(0, i);
        Object sub = map.get(key);
        if (!(sub instanceof ConfigurationSection)) {
            if (value == null) return;
            sub = new ConfigurationSection(root, full(key));
            map.put(key, sub);
        }
        ((ConfigurationSection) sub).set(path.substring(i + 1), value);
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    private Object typed(String path, Object def, Class<?> type) {
        Object v = get(path, def);
        return type.isInstance(v) ? v : def;
    }

    public String getString(String path) { return getString(path, getDefault(path) == null ? null : getDefault(path).toString()); }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path, int def) { return ((Number) typed(path, def, Number.class)).intValue(); }
    public long getLong(String path, long def) { return ((Number) typed(path, def, Number.class)).longValue(); }
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return (Boolean) typed(path, def, Boolean.class); }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        ConfigurationSection d = copyDefaults() ? defaults() : null;
        if (d != null) out.putAll(d.toMap());
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }

    protected void fill(Map<?, ?> values) {
        values.forEach((k, v) -> {
            String key = String.valueOf(k);
            if (v instanceof Map<?, ?> m) {
                ConfigurationSection s = new ConfigurationSection(root, full(key));
                s.fill(m);
                map.put(key, s);
            } else {
                map.put(key, v);
            }
        });
    }
}
