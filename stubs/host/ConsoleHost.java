// Console host for the Paper API stand-in: boots it, loads the plugin, ticks 20 times a second, reads lines from stdin.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffectType;

public final class ConsoleHost {
    private final StringBuilder all = new StringBuilder();
    private StringBuilder current = new StringBuilder();
    private final boolean echo;
    private final Server server;
    private boolean stopped;

    private ConsoleHost(File root, boolean echo) {
        this.echo = echo;
        server = new Server(root, this::print);
        Bukkit.setServer(server);
        PluginManager pm = server.getPluginManager();
        pm.enablePlugin(pm.loadPlugin(server.getPluginsFolder()));
    }

    public static ConsoleHost start(File root) { return new ConsoleHost(root, false); }

    private synchronized void print(String line) {
        all.append(line).append('\n');
        current.append(line).append('\n');
        if (echo) System.out.println(line);
    }

    public synchronized String output() { return all.toString(); }
    public Player player(String name) { return server.getPlayerExact(name); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }

    public String run(String line) {
        synchronized (this) { current = new StringBuilder(); }
        try {
            handle(line.replace("\r", ""));
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error in line: " + line, e);
        }
        synchronized (this) { return current.toString(); }
    }

    private void handle(String line) {
        String[] w = line.trim().split(" +");
        int colon = line.indexOf(": ");
        if (stopped || line.isBlank()) return;
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            Player p = online(line.substring(0, colon));
            if (p != null) command(p, line.substring(colon + 2).trim());
        } else if (w[0].equals("stop")) {
            server.getLogger().info("Stopping server");
            for (Plugin p : server.getPluginManager().getPlugins()) server.getPluginManager().disablePlugin(p);
            stopped = true;
        } else if (w[0].equals("restart") && w.length == 1) {
            for (Plugin p : server.getPluginManager().getPlugins()) server.getPluginManager().disablePlugin(p);
            for (Plugin p : server.getPluginManager().getPlugins()) server.getPluginManager().enablePlugin(p);
        } else if (w[0].equals("join") && w.length == 2) {
            server.join(w[1]);
        } else if (w[0].equals("quit") && w.length == 2) {
            Player p = online(w[1]);
            if (p != null) server.quit(p);
        } else if (w[0].equals("op") && w.length == 2) {
            ((Player) server.getOfflinePlayer(w[1])).setOp(true);
            print("[console] Made " + w[1] + " a server operator");
        } else if (w[0].equals("tab") && w.length >= 3) {
            Player p = online(w[1]);
            if (p != null) tab(p, line.substring(line.indexOf('/') + 1));
        } else if (w[0].equals("hit") && w.length == 3) {
            hit(online(w[1]), online(w[2]));
        } else if (w[0].equals("kill") && (w.length == 2 || w.length == 3)) {
            Player victim = online(w[1]);
            Player killer = w.length == 3 ? online(w[2]) : null;
            if (victim != null && (w.length == 2 || killer != null)) kill(victim, killer);
        } else if (w[0].equals("block") && (w.length == 4 || w.length == 5)) {
            Block b = server.getWorlds().get(0).getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            if (w.length == 5) b.setType(material(w[4]));
            print("[host] block " + w[1] + " " + w[2] + " " + w[3] + ": " + b.getType());
        } else if (w[0].equals("tasks") && w.length == 1) {
            print("[host] " + server.getScheduler().getPendingTasks().size() + " tasks scheduled");
        } else if (w[0].equals("ground") && w.length == 1) {
            for (Item i : server.getWorlds().get(0).getEntitiesByClass(Item.class))
                print("[host] " + i.getItemStack().getType() + " lies at " + at(i.getLocation()));
        } else if (List.of("give", "hold", "sneak", "use", "show", "break").contains(w[0]) && w.length >= 2) {
            Player p = online(w[1]);
            if (p != null) act(p, w);
        } else {
            server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
        }
    }

    /** The verbs of one player: give NAME SLOT ITEM, hold NAME SLOT, sneak NAME, use NAME OTHER, show NAME, break NAME X Y Z. */
    private void act(Player p, String[] w) {
        switch (w[0] + " " + w.length) {
            case "give 4" -> p.getInventory().setItem(Integer.parseInt(w[2]), new ItemStack(material(w[3])));
            case "hold 3" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "sneak 2" -> {
                p.setSneaking(!p.isSneaking());
                print("[host] " + p.getName() + (p.isSneaking() ? " sneaks" : " stands"));
            }
            case "use 3" -> {
                Player target = online(w[2]);
                if (target != null) server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
            }
            case "show 2" -> {
                StringBuilder items = new StringBuilder();
                ItemStack[] inv = p.getInventory().getContents();
                for (int i = 0; i < inv.length; i++) if (inv[i] != null) items.append(", ").append(i).append(' ').append(inv[i].getType());
                print("[host] " + p.getName() + " at " + at(p.getLocation()) + (p.isFlying() ? ", flying" : "")
                        + (p.hasPotionEffect(PotionEffectType.INVISIBILITY) ? ", invisible" : "") + hiddenFrom(p) + ", items" + items);
            }
            case "break 5" -> {
                Block b = p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                server.getPluginManager().callEvent(e);
                if (!e.isCancelled()) b.setType(Material.AIR);
                print("[host] block " + w[2] + " " + w[3] + " " + w[4] + ": " + b.getType());
            }
            default -> print("[host] unknown verb: " + String.join(" ", w));
        }
    }

    private String hiddenFrom(Player p) {
        StringBuilder s = new StringBuilder();
        for (Player v : server.getOnlinePlayers()) if (!v.canSee(p)) s.append(s.length() == 0 ? ", hidden from " : " ").append(v.getName());
        return s.toString();
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }

    private static String at(Location l) { return String.format(Locale.ROOT, "%.2f %.2f %.2f", l.getX(), l.getY(), l.getZ()); }

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) print("[host] " + name + " is not online");
        return p;
    }

    private void command(Player p, String text) {
        if (!text.startsWith("/")) {
            print("[host] a player's line is NAME: /command args");
            return;
        }
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
        server.getPluginManager().callEvent(e);
        if (!e.isCancelled()) server.dispatchCommand(p, e.getMessage().substring(1));
    }

    private void tab(Player p, String text) {
        String[] parts = text.split(" ", -1);
        PluginCommand cmd = server.getPluginCommand(parts[0]);
        List<String> list = cmd == null || parts.length < 2 ? List.of()
                : cmd.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + p.getName() + "] (tab) " + String.join(", ", list));
    }

    private void hit(Player attacker, Player victim) {
        if (attacker == null || victim == null) return;
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, victim, 1);
        server.getPluginManager().callEvent(e);
        // Health never drops below 1 here, so a hit never kills. On Paper, damage can bring a
        // player to 0 health and cause death.
        if (!e.isCancelled()) victim.setHealth(Math.max(1, victim.getHealth() - e.getDamage()));
    }

    private void kill(Player victim, Player killer) {
        // Death and respawn happen in one call here: health goes to 0, back to 20, the player
        // moves to the world spawn and a PlayerRespawnEvent fires at once. On Paper, the respawn
        // waits until the client asks for it.
        victim.setKiller(killer);
        victim.setHealth(0);
        List<ItemStack> drops = new ArrayList<>();
        // The drops list is only handed to the event and never placed in the world. Paper, by
        // contrast, spawns the remaining drops as items.
        for (ItemStack i : victim.getInventory().getContents()) if (i != null) drops.add(i);
        PlayerDeathEvent e = new PlayerDeathEvent(victim, drops);
        server.getPluginManager().callEvent(e);
        if (!e.getKeepInventory()) victim.getInventory().clear();
        victim.setHealth(20);
        victim.teleport(victim.getWorld().getSpawnLocation());
        server.getPluginManager().callEvent(new PlayerRespawnEvent(victim));
    }

    public static void main(String[] args) throws InterruptedException {
        ConsoleHost host = new ConsoleHost(new File("."), true);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!host.stopped) {
            long next = System.nanoTime() + 50_000_000L;
            for (String l; !host.stopped && (l = lines.poll()) != null; ) host.run(l);
            if (!host.stopped) host.tick(1);
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L);
        }
    }
}
