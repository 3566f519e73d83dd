package de.jalratia.ultimatepvp.listeners;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.event.Listener;

/**
 * Built by onEnable and never registered; the gameplay restrictions live in the blocker classes.
 */
public class GameplayRestrictionsListener implements Listener {

    public GameplayRestrictionsListener(UltimatePVP plugin) {
    }
}
