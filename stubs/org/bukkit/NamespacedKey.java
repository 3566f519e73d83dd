// Stand-in for the Paper API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // Characters are not checked here; Paper rejects an invalid key.
        this.key = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key.toLowerCase(Locale.ROOT);
    }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
}
