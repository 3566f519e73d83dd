package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.enchantments.Enchantment;

/**
 * Blocks Punch the way MendingEnchantBlocker blocks Mending, switched by "allow-punch" (default
 * false).
 */
public class PunchEnchantBlocker extends MendingEnchantBlocker {

    public PunchEnchantBlocker(UltimatePVP plugin) {
        super(plugin, Enchantment.PUNCH, "allow-punch", "Punch");
    }
}
