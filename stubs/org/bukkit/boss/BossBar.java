// Stand-in for the Paper API: a boss bar; its players see "[Name] (boss bar) title" when it changes.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;

    public BossBar(String title) { this.title = title; }

    private static void show(Player p, String text) {
        if (p.isOnline()) Bukkit.getServer().print("[" + p.getName() + "] (boss bar) " + text);
    }

    public void addPlayer(Player p) {
        players.add(p);
        show(p, Server.plain(Component.text(title)));
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) players.forEach(p -> show(p, Server.plain(Component.text(title))));
        this.title = title;
    }

    public void setProgress(double progress) {
        // The value is checked but not kept here; Paper stores it on the bar.
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
    }

    public void removeAll() {
        players.forEach(p -> show(p, "(removed)"));
        players.clear();
    }
}
