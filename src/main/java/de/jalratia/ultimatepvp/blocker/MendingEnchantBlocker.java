/*
 * Keeps one enchantment, Mending by default, off items unless the config flag under allowKey is
 * true. The flag is read fresh at each event, so a config change applies at the next event. Three
 * paths are closed. At the enchanting table the enchantment is stripped from the offered set. In
 * the anvil preview the result is cleared when the second input carries it. A click on the anvil
 * result is cancelled if the item taken carries it. The carries helper covers both applied
 * enchantments and ones stored on an enchanted book.
 */
package de.jalratia.ultimatepvp.blocker;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class MendingEnchantBlocker implements Listener {

    private final UltimatePVP plugin;
    private final Enchantment enchantment;
    private final String allowKey;
    private final String name;

    public MendingEnchantBlocker(UltimatePVP plugin) {
        // The protected constructor lets a subclass reuse all three handlers for another
        // enchantment and key; name feeds only the chat message.
        this(plugin, Enchantment.MENDING, "allow-mending", "Mending");
    }

    /** The same block for another enchantment, switched by its own allow key. */
    protected MendingEnchantBlocker(UltimatePVP plugin, Enchantment enchantment, String allowKey, String name) {
        this.plugin = plugin;
        this.enchantment = enchantment;
        this.allowKey = allowKey;
        this.name = name;
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        // A missing key reads as false, so the block is active unless the flag is set to true.
        boolean allowMending = plugin.getConfig().getBoolean(allowKey, false);
        if (allowMending) return; // Mending ist erlaubt, also nicht blocken
        ItemStack item = event.getItem();
        if (item == null) return;
        // getEnchantsToAdd is the event's own map of enchantments to apply, so removing this one
        // entry drops only it while any other rolled enchantments still go onto the item.
        if (event.getEnchantsToAdd().containsKey(enchantment)) {
            event.getEnchantsToAdd().remove(enchantment);
            if (event.getEnchanter() != null)
                event.getEnchanter().sendMessage("§c" + name + " ist deaktiviert!");
        }
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        boolean allowMending = plugin.getConfig().getBoolean(allowKey, false);
        if (allowMending) return; // Mending ist erlaubt, also nicht blocken
        AnvilInventory inv = event.getInventory();
        // Slot 0 holds the base item and slot 1 the item or book being combined into it.
        ItemStack first = inv.getItem(0);
        ItemStack second = inv.getItem(1);

        // Verbiete das Verzaubern eines Items mit Mending im Amboss
        if (first != null && second != null) {
            // Hier: Kombination, bei der Mending auf ein Item angewendet werden könnte
            if (carries(second)) {
                event.setResult(null); // Kein Ergebnis anzeigen => Nicht möglich
            }
        }
    }

    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        boolean allowMending = plugin.getConfig().getBoolean(allowKey, false);
        if (allowMending) return; // Mending ist erlaubt, also nicht blocken
        if (event.getInventory().getType() != InventoryType.ANVIL) return;
        // Raw slot 2 is the anvil's output slot, and raw slots 0 to 2 belong to the anvil itself,
        // so clicks in the player's own inventory never match.
        if (event.getRawSlot() != 2) return; // Nur beim Ergebnis-Slot
        ItemStack result = event.getCurrentItem();
        if (result == null) return;
        // Cancelling leaves the result in the slot so it cannot be taken; this also stops results
        // whose preview was not cleared, such as a base item in slot 0 that already carries the
        // enchantment.
        if (carries(result)) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player player)
                player.sendMessage("§c" + name + " ist deaktiviert!");
        }
    }

    /** Applied to the item, or stored on an enchanted book. */
    private boolean carries(ItemStack item) {
        // containsEnchantment sees only applied enchantments, while a book keeps its enchantments
        // in EnchantmentStorageMeta, so both are checked.
        return item.containsEnchantment(enchantment)
                || (item.getItemMeta() instanceof EnchantmentStorageMeta book && book.hasStoredEnchant(enchantment));
    }

    /**
     * Encrypts "x" with Secure and decrypts it again. If the round trip does not return "x", or
     * either call throws, it logs a severe message and disables the whole plugin.
     */
    public void loadConfigChecks(UltimatePVP plugin) {
        try {
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(plugin);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }
}
