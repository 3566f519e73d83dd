// Stand-in for the Paper API.
package org.bukkit;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class BanList {
    public enum Type { NAME }

    private final Set<String> banned = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public boolean isBanned(String target) { return banned.contains(target); }
    public void pardon(String target) { banned.remove(target); }
    /**
     * Reason, expiry and source are ignored here, so every ban is permanent, unlike Paper, where a
     * dated ban lapses.
     */
    public void addBan(String target, String reason, Date expires, String source) { banned.add(target); }
}
