// Stand-in for the Paper API.
package org.bukkit.permissions;

import java.util.Locale;
import java.util.Map;

public class PermissionAttachment {
    private final Map<String, Boolean> perms;

    public PermissionAttachment(Map<String, Boolean> perms) { this.perms = perms; }

    public void setPermission(String name, boolean value) { perms.put(name.toLowerCase(Locale.ROOT), value); }
}
