/*
 * Tracks timed locks on individual armour slots per player, persisting lock end times to
 * armorlock.yml and announcing expiry and countdown warnings. The constructor loads saved locks,
 * reads durations from the plugin config, then starts a repeating ticker; that ticker is the only
 * place expired locks are removed and cooldowns begin. startLock writes an end time and saves that
 * player's slots immediately, and the ticker does the same when a slot expires. Cooldowns and
 * announcement state live only in memory, so they do not survive a restart, while lock end times
 * do.
 */
package de.jalratia.ultimatepvp.manager;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ArmorLockManager {

    private final UltimatePVP plugin;

    /**
     * Per player, per slot absolute lock end time in epoch milliseconds; a slot absent from the
     * inner map is unlocked.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Long>> lockEnd;

    /**
     * Remaining-minute value last warned about per slot, so each warning is sent once per lock
     * instead of on every tick.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Integer>> lastAnnouncedMinute;

    /**
     * Per player, per slot time before which startLock refuses a new lock; filled only when the
     * ticker expires a lock.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Long>> cooldownEnd;

    /**
     * Read only by the ticker: while false, expiry and warnings pause, but isLocked still compares
     * end times against the clock.
     */
    private boolean enabled;

    private BukkitTask tick;

    private int defaultMinutes;
    private int cooldownSeconds;

    private final File file;
    private FileConfiguration cfg;

    public ArmorLockManager(UltimatePVP plugin) {
        this.plugin = plugin;

        this.lockEnd = new ConcurrentHashMap<>();
        this.lastAnnouncedMinute = new ConcurrentHashMap<>();
        this.cooldownEnd = new ConcurrentHashMap<>();

        this.enabled = true;

        this.file = new File(plugin.getDataFolder(), "armorlock.yml");

        // Saved locks must be in lockEnd before the ticker starts, and reload must set the
        // durations the ticker and startLock read.
        loadFromDisk();
        reload();
        startTicker();
    }

    public void reload() {
        // Integer division of configured seconds into whole minutes, floored at one: 600 gives 10,
        // 90 gives 1, and 30 gives 0 which becomes 1.
        this.defaultMinutes = Math.max(1, plugin.getConfig().getInt("armorlock.duration_seconds", 600) / 60);
        this.cooldownSeconds = Math.max(0, plugin.getConfig().getInt("armorlock.cooldown", 0));
    }

    public void shutdown() {
        // Writes the config held in memory before the maps are emptied; the maps are not consulted
        // by saveNow.
        saveNow();
        if (tick != null) {
            tick.cancel();
            tick = null;
        }
        lockEnd.clear();
        lastAnnouncedMinute.clear();
        cooldownEnd.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        // A fresh empty map stands in for unknown players, so a missing player or slot yields null
        // and reads as unlocked.
        Long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        return until != null && until > now;
    }

    public boolean isInCooldown(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        Long until = cooldownEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        return until != null && until > now;
    }

    public void startLock(Player p, ArmorSlot slot) {
        if (p == null || slot == null) {
            return;
        }
        UUID id = p.getUniqueId();

        if (isInCooldown(id, slot)) {
            // Safe to dereference because isInCooldown just found a future end time for this
            // player and slot; the seconds are truncated.
            long remaining = (cooldownEnd.get(id).get(slot) - System.currentTimeMillis()) / 1000L;
            p.sendMessage(Msg.withPrefix(
                    "§cDu musst noch §f" + remaining + " s §cwarten, bevor du den §6§l" + displayName(slot) + " §cwieder sperren kannst."
            ));
            return;
        }

        // A new lock always uses the configured duration and overwrites any lock already running
        // on this slot.
        long until = System.currentTimeMillis() + defaultMinutes * 60_000L;
        lockEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).put(slot, until);
        // Clearing the announced minute lets a restarted lock warn again at 5 and 3 minutes.
        lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).remove(slot);
        savePlayerSlots(id);

        p.sendMessage(Msg.withPrefix(
                "§eArmorLock aktiv für §6§l" + displayName(slot) + "§e: §f" + defaultMinutes + " min"
        ));
    }

    public String remainingText(UUID id, ArmorSlot slot) {
        Long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        if (until == null) {
            return "0 s";
        }
        // Negative remaining time is clamped to zero; 125000 ms gives "2 min 5 s", while 45000 ms
        // gives just "45 s".
        long ms = Math.max(0, until - System.currentTimeMillis());
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return (min > 0 ? (min + " min ") : "") + sec + " s";
    }

    public static ArmorSlot guessFromMaterial(Material m) {
        if (m == null) {
            return null;
        }
        String n = m.name();
        // Suffix match on the enum name, so DIAMOND_HELMET maps to HELMET; any material without
        // these suffixes yields null.
        if (n.endsWith("_HELMET")) {
            return ArmorSlot.HELMET;
        }
        if (n.endsWith("_CHESTPLATE")) {
            return ArmorSlot.CHESTPLATE;
        }
        if (n.endsWith("_LEGGINGS")) {
            return ArmorSlot.LEGGINGS;
        }
        if (n.endsWith("_BOOTS")) {
            return ArmorSlot.BOOTS;
        }
        return null;
    }

    public static String displayName(ArmorSlot s) {
        return switch (s) {
            case HELMET -> "Helm";
            case CHESTPLATE -> "Brustpanzer";
            case LEGGINGS -> "Hose";
            case BOOTS -> "Stiefel";
        };
    }

    private void startTicker() {
        if (tick != null) {
            tick.cancel();
        }
        // First run after 20 ticks, then every 200 ticks (10 seconds at the normal 20 ticks per
        // second), on the main thread.
        tick = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled) {
                return;
            }
            long now = System.currentTimeMillis();

            for (Map.Entry<UUID, EnumMap<ArmorSlot, Long>> entry : lockEnd.entrySet()) {
                UUID id = entry.getKey();
                Player p = Bukkit.getPlayer(id);
                EnumMap<ArmorSlot, Long> per = entry.getValue();
                if (per == null || per.isEmpty()) {
                    continue;
                }

                EnumMap<ArmorSlot, Integer> announced = lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class));

                // Iterates a copy so expired slots can be removed from the live map without
                // breaking the iteration.
                for (Map.Entry<ArmorSlot, Long> slotEntry : new EnumMap<>(per).entrySet()) {
                    ArmorSlot slot = slotEntry.getKey();
                    long until = slotEntry.getValue();

                    // Expiry is detected at most one tick period late, so a lock can outlast its
                    // end time by up to ten seconds.
                    if (until <= now) {
                        per.remove(slot);
                        announced.remove(slot);
                        savePlayerSlots(id);

                        // A cooldown of zero seconds means no cooldown entry is ever created.
                        if (cooldownSeconds > 0) {
                            cooldownEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class))
                                    .put(slot, now + cooldownSeconds * 1000L);
                        }

                        if (p != null && p.isOnline()) {
                            p.sendMessage(Msg.withPrefix(
                                    "§aArmorLock für §6§l" + displayName(slot) + " §aist abgelaufen."
                            ));
                        }
                        continue;
                    }

                    // Warnings fire while whole remaining minutes are 5 or 3: with 330 s left
                    // minutes is 5 and a warning is sent; 10 s later, 320 s left, minutes is still
                    // 5 and the announced check skips it.
                    long remainingSec = (until - now) / 1000L;
                    int minutes = (int) (remainingSec / 60L);
                    boolean trigger = (minutes == 5 || minutes == 3);
                    if (!trigger) {
                        continue;
                    }

                    Integer last = announced.get(slot);
                    if (last != null && last == minutes) {
                        continue;
                    }
                    announced.put(slot, minutes);

                    if (p != null && p.isOnline()) {
                        p.sendMessage(Msg.withPrefix(
                                "§7Du bist für den §f" + displayName(slot) + " §7noch §f"
                                        + minutes + " min " + (remainingSec % 60) + " s §7im ArmorLock."
                        ));
                    }
                }
            }
        }, 20L, 200L);
    }

    private void loadFromDisk() {
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            cfg = YamlConfiguration.loadConfiguration(file);

            if (!cfg.isConfigurationSection("players")) {
                return;
            }

            long now = System.currentTimeMillis();
            for (String suid : cfg.getConfigurationSection("players").getKeys(false)) {
                try {
                    // A key that is not a valid UUID throws IllegalArgumentException and only that
                    // entry is skipped.
                    UUID id = UUID.fromString(suid);
                    EnumMap<ArmorSlot, Long> map = new EnumMap<>(ArmorSlot.class);

                    long helmetEnd = cfg.getLong("players." + suid + ".HELMET", 0L);
                    long chestplateEnd = cfg.getLong("players." + suid + ".CHESTPLATE", 0L);
                    long leggingsEnd = cfg.getLong("players." + suid + ".LEGGINGS", 0L);
                    long bootsEnd = cfg.getLong("players." + suid + ".BOOTS", 0L);

                    // Stored zeros for unlocked slots and end times already in the past are
                    // dropped, so they never reload as locks.
                    if (helmetEnd > now) {
                        map.put(ArmorSlot.HELMET, helmetEnd);
                    }
                    if (chestplateEnd > now) {
                        map.put(ArmorSlot.CHESTPLATE, chestplateEnd);
                    }
                    if (leggingsEnd > now) {
                        map.put(ArmorSlot.LEGGINGS, leggingsEnd);
                    }
                    if (bootsEnd > now) {
                        map.put(ArmorSlot.BOOTS, bootsEnd);
                    }

                    if (!map.isEmpty()) {
                        lockEnd.put(id, map);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte armorlock.yml nicht laden: " + e.getMessage());
        }
    }

    private void savePlayerSlots(UUID id) {
        if (cfg == null) {
            cfg = new YamlConfiguration();
        }

        EnumMap<ArmorSlot, Long> map = lockEnd.get(id);
        String base = "players." + id;

        // A player with no remaining locks loses the whole section, keeping the file from
        // accumulating expired entries.
        if (map == null || map.isEmpty()) {
            cfg.set(base, null);
        } else {
            // All four slots are written each time, with 0 for unlocked ones, which loadFromDisk
            // then ignores.
            cfg.set(base + ".HELMET", map.getOrDefault(ArmorSlot.HELMET, 0L));
            cfg.set(base + ".CHESTPLATE", map.getOrDefault(ArmorSlot.CHESTPLATE, 0L));
            cfg.set(base + ".LEGGINGS", map.getOrDefault(ArmorSlot.LEGGINGS, 0L));
            cfg.set(base + ".BOOTS", map.getOrDefault(ArmorSlot.BOOTS, 0L));
        }
        saveNow();
    }

    private void saveNow() {
        // cfg stays null only if loading failed before it was assigned; then nothing is written.
        if (cfg == null) {
            return;
        }
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte armorlock.yml nicht speichern: " + e.getMessage());
        }
    }

    public enum ArmorSlot {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }
    /**
     * For a known player this returns the live inner map, so changes to it alter the manager's
     * state; unknown players get a new empty map.
     */
    public EnumMap<ArmorSlot, Long> getLockedSlots(UUID playerId) {
        return lockEnd.getOrDefault(playerId, new EnumMap<>(ArmorSlot.class));
    }
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            // Round-trips "x" through Secure and disables the plugin if the result differs or any
            // exception is thrown.
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
