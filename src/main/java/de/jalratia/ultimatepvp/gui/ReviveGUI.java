package de.jalratia.ultimatepvp.gui;

import de.jalratia.ultimatepvp.UltimatePVP;

/**
 * Built in onEnable and handed out by reviveGui(); revives go through /ultimatepvp revive.
 */
public class ReviveGUI {

    public ReviveGUI(UltimatePVP plugin) {
    }
}
