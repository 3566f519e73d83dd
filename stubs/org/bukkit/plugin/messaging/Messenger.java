// Stand-in for the Paper API: plugin channels are accepted and not used.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public class Messenger {
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {}
}
