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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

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
        } else {
            server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
        }
    }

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
        if (!e.isCancelled()) victim.setHealth(Math.max(1, victim.getHealth() - e.getDamage()));
    }

    private void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        victim.setHealth(0);
        List<ItemStack> drops = new ArrayList<>();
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
