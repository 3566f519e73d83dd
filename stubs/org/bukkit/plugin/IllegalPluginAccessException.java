// Stand-in for the Paper API: a disabled plugin registered a listener or task.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) { super(message); }
}
