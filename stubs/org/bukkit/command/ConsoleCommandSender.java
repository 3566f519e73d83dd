// Stand-in for the Paper API: the console has every permission; what it is sent is printed as "[console] ...".
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { sendMessage(Component.text(message)); }
    @Override public void sendMessage(Component message) { Bukkit.getServer().print("[console] " + Server.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
}
