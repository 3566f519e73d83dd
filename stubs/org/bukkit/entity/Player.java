// Stand-in for the Paper API: a player; what is sent to an online player is printed as "[Name] ...".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Set<UUID> hidden = new HashSet<>();
    private boolean op, allowFlight, flying, sneaking;
    private String actionBar = "";

    public Player(String name, UUID uuid, Location location) {
        super(location, uuid);
        this.name = name;
    }

    private void out(String text) {
        if (isOnline()) Bukkit.getServer().print("[" + name + "] " + text);
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean hasPlayedBefore() { return Bukkit.getServer().hasPlayedBefore(getUniqueId()); }
    @Override public boolean isValid() { return isOnline() && !isDead(); }
    public void setOp(boolean value) { op = value; }

    @Override
    public boolean hasPermission(String perm) {
        // Here only the registered permission's default, checked against the op flag, decides, and
        // an unregistered permission falls back to op. Bukkit also weighs permissions granted
        // through attachments.
        Permission p = Bukkit.getPluginManager().getPermission(perm);
        return p != null ? p.getDefault().getValue(op) : op;
    }

    @Override public void sendMessage(String message) { out(Server.plain(Component.text(message))); }
    @Override public void sendMessage(Component message) { out(Server.plain(message)); }

    @Override
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        // Repeats of the same text are printed once here, though Paper sends every action bar to
        // the client.
        if (!text.equals(actionBar)) out("(action bar) " + text);
        actionBar = text;
    }

    @Override
    public void showTitle(Title title) {
        out("(title) " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    @Override public void playSound(net.kyori.adventure.sound.Sound sound) { out("(sound) " + sound.name().asString()); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { out("(sound) " + sound.key().asString()); }
    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) { playSound(at, sound, volume, pitch); }

    public void setResourcePack(String url, byte[] hash, String prompt) {
        out("(resource pack) " + url + " " + HexFormat.of().formatHex(hash));
    }

    /**
     * The future is already complete when returned here, while Paper may finish the teleport
     * later.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
    public boolean isFlying() { return flying; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean value) { sneaking = value; }

    public void setAllowFlight(boolean value) {
        allowFlight = value;
        if (!value) flying = false;
    }

    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }
}
