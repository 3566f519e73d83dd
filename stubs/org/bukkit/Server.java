// Stand-in for the Paper API: the server behind Bukkit (players, world, plugins, commands) printing to one sink.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * A concrete class here, whereas Paper's Server is an interface.
 */
public class Server {
    private final File root;
    private final Consumer<String> out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final World world = new World("world");
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<BanList.Type, BanList> bans = new EnumMap<>(BanList.Type.class);
    private final Map<UUID, Player> known = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<UUID> played = new HashSet<>();

    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                Throwable t = r.getThrown();
                // Only the top stack frame is printed here, whereas a server log shows the whole
                // trace.
                String where = t == null || t.getStackTrace().length == 0 ? "" : "\n    at " + t.getStackTrace()[0];
                print("[" + r.getLevel() + "] " + r.getMessage() + (t == null ? "" : "\n  " + t + where));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    // stand-in only: Prints one line of output
    public void print(String line) { out.accept(line); }

    private static final Pattern GLYPH = Pattern.compile("[\uE000-\uF8FF]");

    // stand-in only: Plain text of a component, legacy colour codes stripped
    public static String plain(Component c) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        String text = plain.serialize(LegacyComponentSerializer.legacySection().deserialize(plain.serialize(c)));
        // resource-pack glyphs (private use area) are shown by their code, as a console has no font for them
        return GLYPH.matcher(text).replaceAll(m -> String.format("<U+%04X>", (int) m.group().charAt(0)));
    }

    public File getPluginsFolder() { return new File(root, "plugins"); }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Messenger getMessenger() { return messenger; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public BanList getBanList(BanList.Type type) { return bans.computeIfAbsent(type, t -> new BanList()); }
    public World getWorld(String name) { return world.getName().equalsIgnoreCase(name) ? world : null; }
    public List<World> getWorlds() { return List.of(world); }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        for (Player p : online.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player p : known.values()) if (name.equalsIgnoreCase(p.getName())) return p;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return known.computeIfAbsent(id, k -> new Player(name, k, world.getSpawnLocation()));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known.get(id);
        return p != null ? p : new Player(null, id, world.getSpawnLocation());
    }

    // stand-in only: Whether the player had a session before this one
    public boolean hasPlayedBefore(UUID id) { return played.contains(id); }

    // stand-in only: A player joins: PlayerJoinEvent
    public Player join(String name) {
        Player p = (Player) getOfflinePlayer(name);
        if (online.putIfAbsent(p.getUniqueId(), p) == null) pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    // stand-in only: A player quits: PlayerQuitEvent, then off the online list
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        online.remove(p.getUniqueId());
        played.add(p.getUniqueId());
    }

    public int broadcast(Component message) {
        print("[broadcast] " + plain(message));
        return online.size() + 1;
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The title is ignored here; Paper shows it on the opened inventory.
        return new Inventory(InventoryType.CHEST, size, owner);
    }

    /**
     * Colour, style and flags are ignored here; Paper's bar keeps and shows them.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new BossBar(title); }

    public PluginCommand getPluginCommand(String name) {
        for (Plugin p : pluginManager.getPlugins()) {
            PluginCommand c = ((JavaPlugin) p).getCommand(name);
            if (c != null) return c;
        }
        return null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand cmd = getPluginCommand(label);
        if (cmd != null) return cmd.execute(sender, label, args);
        // pardon is the only built-in command known here; Paper dispatches every vanilla command,
        // whatever its arguments.
        if (label.equals("pardon") && args.length == 1 && sender.hasPermission("minecraft.command.pardon")) {
            BanList names = getBanList(BanList.Type.NAME);
            sender.sendMessage(names.isBanned(args[0]) ? "Unbanned " + args[0] : "\u00A7cNothing changed. The player isn't banned");
            names.pardon(args[0]);
            return true;
        }
        sender.sendMessage("\u00A7cUnknown or incomplete command, see below for error");
        sender.sendMessage("\u00A7c" + commandLine + "<--[HERE]");
        return false;
    }
}
