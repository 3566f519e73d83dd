// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

@SuppressWarnings("unchecked")
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        map = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
    }

    /**
     * A missing key gives the text "null" here; Paper rejects a plugin.yml lacking name, version
     * or main.
     */
    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getFullName() { return getName() + " v" + getVersion(); }

    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }

    public List<Permission> getPermissions() {
        List<Permission> out = new ArrayList<>();
        ((Map<String, Map<String, Object>>) map.getOrDefault("permissions", Map.of())).forEach((name, props) -> {
            Object def = props == null ? null : props.get("default");
            String d = String.valueOf(def).toLowerCase(Locale.ROOT).replaceAll("[\\s_]", "");
            out.add(new Permission(name, switch (d) {
                case "true" -> PermissionDefault.TRUE;
                case "false" -> PermissionDefault.FALSE;
                case "notop", "!op" -> PermissionDefault.NOT_OP;
                // Unknown default values become OP here; Paper rejects them.
                default -> PermissionDefault.OP;
            }));
        });
        return out;
    }
}
