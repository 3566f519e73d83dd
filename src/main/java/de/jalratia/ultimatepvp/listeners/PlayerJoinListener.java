package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.event.Listener;

/**
 * Registered in onEnable. The join work lives in SpectatorBypassListener (bypass) and
 * NametagListener (nametag team).
 */
public class PlayerJoinListener implements Listener {

    public PlayerJoinListener(UltimatePVP plugin) {
    }
}
