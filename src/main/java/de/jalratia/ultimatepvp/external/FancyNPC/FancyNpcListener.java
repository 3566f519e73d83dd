package de.jalratia.ultimatepvp.external.FancyNPC;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.event.Listener;

/** Registered by onEnable; it handles no events. */
public class FancyNpcListener implements Listener {

    public FancyNpcListener(UltimatePVP plugin) {
    }
}
