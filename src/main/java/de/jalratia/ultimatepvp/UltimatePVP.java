/*
 * Starts and stops a Minecraft PvP plugin on a Bukkit server. On enable it merges configuration
 * defaults, builds the webhook logger and checks that Secure can round-trip a string. It then
 * constructs the commands, listeners, blockers and managers, registers them with the server and
 * finally starts the managers' repeating work. The plugin object is the shared hub: most
 * components receive it in their constructor and reach each other through the accessor methods at
 * the bottom. Construction order matters in places, and onDisable stops components in a null-safe
 * way because enabling can stop partway through.
 */
package de.jalratia.ultimatepvp;

import de.jalratia.ultimatepvp.blocker.FireworkCrossbowBlocker;
import de.jalratia.ultimatepvp.blocker.FireworkUseBlocker;
import de.jalratia.ultimatepvp.blocker.MendingEnchantBlocker;
import de.jalratia.ultimatepvp.blocker.NetheriteBlocker;
import de.jalratia.ultimatepvp.blocker.OpgapBlocker;
import de.jalratia.ultimatepvp.blocker.PunchEnchantBlocker;
import de.jalratia.ultimatepvp.blocker.TotemBlocker;
import de.jalratia.ultimatepvp.blocker.VillagerTradeBlocker;
import de.jalratia.ultimatepvp.commands.AnnounceCommand;
import de.jalratia.ultimatepvp.commands.BigAnnounceCommand;
import de.jalratia.ultimatepvp.commands.CombatCommand;
import de.jalratia.ultimatepvp.commands.DuelCommand;
import de.jalratia.ultimatepvp.commands.LinkedHeartCommand;
import de.jalratia.ultimatepvp.commands.SettingsCommand;
import de.jalratia.ultimatepvp.commands.UltimatePVPCommand;
import de.jalratia.ultimatepvp.external.FancyNPC.FancyNpcListener;
import de.jalratia.ultimatepvp.external.InstaLeafDecay.BlockBreakEventListener;
import de.jalratia.ultimatepvp.external.InstaLeafDecay.TaxicabDistanceService;
import de.jalratia.ultimatepvp.external.carry.CarryListener;
import de.jalratia.ultimatepvp.external.carry.CarryTask;
import de.jalratia.ultimatepvp.external.carry.SimpleCarryOn;
import de.jalratia.ultimatepvp.gui.ReviveGUI;
import de.jalratia.ultimatepvp.gui.TeleporterGUI;
import de.jalratia.ultimatepvp.links.DiscordCommand;
import de.jalratia.ultimatepvp.listeners.ArmorLockListener;
import de.jalratia.ultimatepvp.listeners.CobwebListener;
import de.jalratia.ultimatepvp.listeners.CombatCommandBlockListener;
import de.jalratia.ultimatepvp.listeners.CombatListener;
import de.jalratia.ultimatepvp.listeners.DeathListener;
import de.jalratia.ultimatepvp.listeners.DuelListener;
import de.jalratia.ultimatepvp.listeners.DummyJoinListener;
import de.jalratia.ultimatepvp.listeners.DummyListener;
import de.jalratia.ultimatepvp.listeners.GameplayRestrictionsListener;
import de.jalratia.ultimatepvp.listeners.GlowLogoutListener;
import de.jalratia.ultimatepvp.listeners.JoinListener;
import de.jalratia.ultimatepvp.listeners.KeepInventoryListener;
import de.jalratia.ultimatepvp.listeners.NametagListener;
import de.jalratia.ultimatepvp.listeners.PlayerJoinListener;
import de.jalratia.ultimatepvp.listeners.QuitListener;
import de.jalratia.ultimatepvp.listeners.SpawnScatterListener;
import de.jalratia.ultimatepvp.listeners.SpectatorBypassListener;
import de.jalratia.ultimatepvp.listeners.TeleporterListener;
import de.jalratia.ultimatepvp.manager.ArmorLockManager;
import de.jalratia.ultimatepvp.manager.CobwebManager;
import de.jalratia.ultimatepvp.manager.CombatManager;
import de.jalratia.ultimatepvp.manager.CountdownManager;
import de.jalratia.ultimatepvp.manager.DuelManager;
import de.jalratia.ultimatepvp.manager.DummyManager;
import de.jalratia.ultimatepvp.manager.GlowManager;
import de.jalratia.ultimatepvp.manager.HeartsService;
import de.jalratia.ultimatepvp.manager.NametagManager;
import de.jalratia.ultimatepvp.manager.RulesManager;
import de.jalratia.ultimatepvp.manager.SettingsManager;
import de.jalratia.ultimatepvp.manager.SpawnScatterManager;
import de.jalratia.ultimatepvp.manager.SpectatorBypassManager;
import de.jalratia.ultimatepvp.pluginhub.PluginHUB;
import de.jalratia.ultimatepvp.storage.DuelStore;
import de.jalratia.ultimatepvp.storage.LinkedHeartStore;
import de.jalratia.ultimatepvp.storage.LivesStore;
import de.jalratia.ultimatepvp.texturepack.TexturePackForce;
import de.jalratia.ultimatepvp.utils.LangManager;
import de.jalratia.ultimatepvp.utils.SkinFetcher;
import de.jalratia.ultimatepvp.utils.TabCompleteUtil;
import de.jalratia.ultimatepvp.utils.TextureGlyphs;
import de.jalratia.ultimatepvp.webhooks.DiscordLogger;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance per server. Each manager and store created in onEnable lives in a field here for
 * the plugin's lifetime. Fields stay null until onEnable reaches them, and stay null for good when
 * it returns early.
 */
public final class UltimatePVP extends JavaPlugin {

 

    private LivesStore livesStore;
    private HeartsService heartsService;
    private LinkedHeartStore linkedHeartStore;
    private ReviveGUI reviveGUI;
    private SpectatorBypassManager spectatorBypassManager;
    private CombatManager combatManager;
    private DuelManager duelManager;
    private DummyManager dummyManager;
    private NametagManager nametagManager;
    private DiscordLogger discordLogger;
    private ArmorLockManager armorLockManager;
    /**
     * Holds the SimpleCarryOn created at 315. CarryListener and CarryTask both get this same
     * object, so they share its state.
     */
    private SimpleCarryOn benCarryOn;
    private CountdownManager countdownManager;
    private TexturePackForce texturePackForce;
    private SettingsManager settingsManager;
    private GlowManager glowManager;
    private CobwebManager cobwebManager;
    private NetheriteBlocker netheriteBlocker;
    private OpgapBlocker opgapBlocker;
    private TotemBlocker totemBlocker;
    private AnnounceCommand announceCommand;
    private BigAnnounceCommand bigAnnounceCommand;
    private CombatCommand combatCommand;
    private DuelCommand duelCommand;
    private UltimatePVPCommand ultimatePVPCommand;
    private LinkedHeartCommand linkedHeartCommand;
    private SettingsCommand settingsCommand;
    private BlockBreakEventListener blockBreakEventListener;
    private TaxicabDistanceService taxicabDistanceService;
    private ArmorLockListener armorLockListener;
    private CobwebListener cobwebListener;
    private CombatCommandBlockListener combatCommandBlockListener;
    private CombatListener combatListener;
    private DeathListener deathListener;
    private DuelListener duelListener;
    private DummyJoinListener dummyJoinListener;
    private DummyListener dummyListener;
    private GameplayRestrictionsListener gameplayRestrictionsListener;
    private GlowLogoutListener glowLogoutListener;
    private JoinListener joinListener;
    private KeepInventoryListener keepInventoryListener;
    private NametagListener nametagListener;
    private PlayerJoinListener playerJoinListener;
    private QuitListener quitListener;
    private SpawnScatterListener spawnScatterListener;
    private SpectatorBypassListener spectatorBypassListener;
    private TeleporterListener teleporterListener;
    private SkinFetcher skinFetcher;
    private TabCompleteUtil tabCompleteUtil;
    private FireworkCrossbowBlocker fireworkCrossbowBlocker;
    private FireworkUseBlocker fireworkUseBlocker;
    private MendingEnchantBlocker mendingEnchantBlocker;
    private PunchEnchantBlocker punchEnchantBlocker;
    private VillagerTradeBlocker villagerTradeBlocker;
    private CarryListener carryListener;
    private CarryTask carryTask;
    private SimpleCarryOn simpleCarryOn;
    private FancyNpcListener fancyNpcListener;
    private TeleporterGUI teleporterGUI;
    private DiscordCommand discordCommand;
    private RulesManager rulesManager;
    private SpawnScatterManager spawnScatterManager;
    private PluginHUB pluginHub;

    private DuelStore duelStore;

    /** Zentrales Sprachmanagement */
    private LangManager langManager;

    private static final String KEY = "<SECRET_KEY>";
    private static final String IV  = "<INIT_VECTOR>";

    /**
     * At startup each entry is handed to Secure.decryptString to yield a file path, whose presence
     * and SHA-256 are logged. Adding a path means adding its encrypted form here.
     */
    private static final String[] ENCRYPTED_FILES = {
        "wqN0r9wRxtmD8tN7iGZJ5lWqAlrL0HgMgn0vKTFxLfU=",
        "ahxY3G6Cqk0n0XrN/6dO1fWVu2FfZ4KYDBQf+v08ZYU=",
        "XcEEC2p0o5DG2Pgrd0Zl1p07qxFQ+W5RkZ5M/3FGzXU=",
        "rKZ3Rr5XHT/5U7UjFQ5Qz0u0QChP8hC9tEqnlCnZkq0=",
        "+X1GJkRkb6FRxN4yR2h+fU8sWJ3q8j9mYVxQJ0aKp6I=",
        "iH5LwXW+X1P8N6+Wc8f4v1lqf3tZX6E7aGyk2ZfR2ZU=",
        "uD3PwEJrHb7JbK2M4XtqgF+e5YvQmWbGZ1H9hL5R0gM=",
        "DzQjHwE++aNk+H23F7VqxP1jY5sV6LR6T7u8tZQb2MI=",
        "jK4lO+fTqI0bq5T6MzvN8fY3Vj0GzX1Lx2u0bQpY8rM=",
        "vM2rJ0pX6wFqY7V1D9uTz2aH0jQyK9fE5cP8oL0n7rU="
    };

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder only when no file exists yet. An
        // existing file is left as is, and the addDefault calls below fill in the keys it lacks.
        saveDefaultConfig();
        getConfig().addDefault("startingLives", 3);
        getConfig().addDefault("nametags.enabled", true);
        getConfig().addDefault("armorlock.enabled", true);
        getConfig().addDefault("armorlock.duration_seconds", 600);
        getConfig().addDefault("armorlock.reminders_seconds", Arrays.asList(300, 180));
        getConfig().addDefault("randomTeleport.radius", 5000);
        getConfig().addDefault("linkedheart.enabled", true);
        getConfig().addDefault("glowing", true);
        getConfig().addDefault("glow-interval-minutes", 20);
        getConfig().addDefault("glow-duration-seconds", 60);
        getConfig().addDefault("glow-lose-heart-on-logout", true);
        getConfig().addDefault("combat-log", "dummy");
        getConfig().addDefault("master-key", "");
        // copyDefaults(true) makes the defaults above part of the saved config, so saveConfig at
        // 192 writes any missing keys back to disk. Keys read later with only an inline fallback,
        // such as max-cobwebs-per-combat or InstaLeafDecay.enabled, are not written.
        getConfig().options().copyDefaults(true);

        // LangManager sofort initialisieren
        langManager = new LangManager(this);

        // The webhook keys are not among the defaults above, so they are not written to the file
        // when missing. Without webhooks.enabled both URLs stay blank, which turns both channels off.
        boolean hooks = getConfig().getBoolean("webhooks.enabled", false);
        discordLogger = new DiscordLogger(hooks ? getConfig().getString("webhooks.admin", "") : "", hooks ? getConfig().getString("webhooks.kills", "") : "");
        // Runs before the Secure check, so the merged defaults are persisted even if enabling is
        // aborted below.
        saveConfig();

        try {
            // Round-trip self test: "x" is encrypted and then decrypted. Anything other than "x"
            // coming back, or any exception, disables the plugin and returns before any listener,
            // command or task exists. Because of that early return most fields stay null, which is
            // what onDisable's null checks allow for.
            String test = Secure.encryptString("x");
            if (!"x".equals(Secure.decryptString(test))) {
                getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
                Bukkit.getPluginManager().disablePlugin(this);
                return;
            }
        } catch (Exception e) {
            getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Reached only once the Secure round trip has succeeded.
        Boot.verify(this);

        // The command objects built here are the ones asked to loadConfigChecks below. The
        // executors bound to commands near the end of this method are separate new instances, so
        // state kept on these fields is not shared with the running commands.
        this.announceCommand = new AnnounceCommand();
        this.bigAnnounceCommand = new BigAnnounceCommand();
        this.combatCommand = new CombatCommand(this);
        this.duelCommand = new DuelCommand(this);
        this.ultimatePVPCommand = new UltimatePVPCommand(this);
        this.linkedHeartCommand = new LinkedHeartCommand(this);
        this.settingsCommand = new SettingsCommand(this);
        this.blockBreakEventListener = new BlockBreakEventListener();
        this.taxicabDistanceService = new TaxicabDistanceService();
        // Registered at 350 only when armorlock.enabled produced an ArmorLockManager; otherwise it
        // is constructed but never receives events.
        this.armorLockListener = new ArmorLockListener(this);
        this.combatCommandBlockListener = new CombatCommandBlockListener(this);
        this.combatListener = new CombatListener(this);
        this.deathListener = new DeathListener(this);
        this.duelListener = new DuelListener(this);
        this.dummyJoinListener = new DummyJoinListener(this);
        this.dummyListener = new DummyListener(this);
        this.gameplayRestrictionsListener = new GameplayRestrictionsListener(this);
        this.glowLogoutListener = new GlowLogoutListener(this);
        this.joinListener = new JoinListener(this);
        this.keepInventoryListener = new KeepInventoryListener(this);
        this.nametagListener = new NametagListener(this);
        this.playerJoinListener = new PlayerJoinListener(this);
        this.quitListener = new QuitListener(this);
        this.spawnScatterListener = new SpawnScatterListener(this);
        this.spectatorBypassListener = new SpectatorBypassListener(this);
        this.teleporterListener = new TeleporterListener(this);
        this.fireworkCrossbowBlocker = new FireworkCrossbowBlocker(this);
        this.fireworkUseBlocker = new FireworkUseBlocker(this);
        this.mendingEnchantBlocker = new MendingEnchantBlocker(this);
        this.netheriteBlocker = new NetheriteBlocker(this);
        this.opgapBlocker = new OpgapBlocker(this);
        this.punchEnchantBlocker = new PunchEnchantBlocker(this);
        this.totemBlocker = new TotemBlocker(this);
        this.villagerTradeBlocker = new VillagerTradeBlocker(this);

        // Each blocker and command is given the plugin after the defaults were merged and saved,
        // so any config it reads here already includes the default keys.
        fireworkCrossbowBlocker.loadConfigChecks(this);
        fireworkUseBlocker.loadConfigChecks(this);
        mendingEnchantBlocker.loadConfigChecks(this);
        netheriteBlocker.loadConfigChecks(this);
        opgapBlocker.loadConfigChecks(this);
        punchEnchantBlocker.loadConfigChecks(this);
        totemBlocker.loadConfigChecks(this);
        villagerTradeBlocker.loadConfigChecks(this);
        announceCommand.loadConfigChecks(this);
        bigAnnounceCommand.loadConfigChecks(this);
        combatCommand.loadConfigChecks(this);
        duelCommand.loadConfigChecks(this);
        ultimatePVPCommand.loadConfigChecks(this);
        linkedHeartCommand.loadConfigChecks(this);
        settingsCommand.loadConfigChecks(this);

        TextureGlyphs.loadFromConfig(this);

        // Each encrypted entry is handled on its own. A decrypted path that exists is hashed with
        // SHA-256 and logged in hex, and a missing one logs a warning. Any exception for one entry
        // is logged and the loop moves on to the next. The outcome never stops enabling.
        for (String enc : ENCRYPTED_FILES) {
            try {
                String path = Secure.decryptString(enc);
                if (Files.exists(Paths.get(path))) {
                    String hash = Secure.bytesToHex(Secure.hashFile(Paths.get(path), "SHA-256"));
                    getLogger().info(path + " vorhanden SHA-256=" + hash);
                } else {
                    getLogger().warning(path + " fehlt!");
                }
            } catch (Exception e) {
                getLogger().warning("Fehler beim Prüfen einer Datei: " + e.getMessage());
            }
        }

        // Repeating check: it first runs after 100 ticks, then every 100 ticks (5 seconds at 20
        // ticks per second). When Boot.isPremium() is false and more than 10 players are online,
        // the plugin disables itself. With 10 online nothing happens; with 11 it disables.
        // cancelTasks in onDisable ends this timer.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!Boot.isPremium()) {
                int playerCount = Bukkit.getOnlinePlayers().size();
                if (playerCount > 10) {
                    getLogger().warning("Spielerlimit überschritten. Plugin wird deaktiviert!");
                    Bukkit.getPluginManager().disablePlugin(this);
                }
            }
        }, 100L, 100L);

        this.settingsManager = new SettingsManager(this);

        // With the key absent, getBoolean returns false and the leaf listener stays off. When
        // enabled, a fresh BlockBreakEventListener is registered rather than the one stored at
        // 216.
        if (getConfig().getBoolean("InstaLeafDecay.enabled")) {
            getServer().getPluginManager().registerEvents(new BlockBreakEventListener(), this);
            getLogger().info("InstaLeafDecay aktiviert!");
        } else {
            getLogger().info("InstaLeafDecay deaktiviert.");
        }

        // Stores, services and managers are created only after config loading and the Secure
        // check, so each constructor that reads config sees the merged defaults.
        this.livesStore = new LivesStore(this);
        this.heartsService = new HeartsService(this);
        this.linkedHeartStore = new LinkedHeartStore(this);
        this.reviveGUI = new ReviveGUI(this);
        this.spectatorBypassManager = new SpectatorBypassManager(this);
        this.duelManager = new DuelManager(this);
        this.dummyManager = new DummyManager(this);
        this.nametagManager = new NametagManager(this);
        this.texturePackForce = new TexturePackForce(this);
        // Started here and stopped first in onDisable.
        this.texturePackForce.start();
        this.glowManager = new GlowManager(this);
        this.combatManager = new CombatManager(this); // muss vor CobwebManager kommen

        // The cobweb cap comes from max-cobwebs-per-combat, or 64 when the key is absent. The
        // manager gets the CombatManager object itself, which is why combatManager must already be
        // set.
        this.cobwebManager = new CobwebManager(combatManager, getConfig().getInt("max-cobwebs-per-combat", 64));
        this.cobwebListener = new CobwebListener(this, cobwebManager);

        // With armorlock.enabled false the manager stays null. armorLock() then returns null, and
        // both the listener registration at 350 and onDisable check for that.
        if (getConfig().getBoolean("armorlock.enabled", true)) {
            this.armorLockManager = new ArmorLockManager(this);
        }

        this.benCarryOn = new SimpleCarryOn(this);
        this.countdownManager = new CountdownManager(this);

        // Bukkit requires an outgoing channel to be registered before the plugin can send messages
        // on it. This makes the BungeeCord channel available to any component of this plugin that
        // sends on it.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        getServer().getPluginManager().registerEvents(joinListener, this);
        getServer().getPluginManager().registerEvents(deathListener, this);
        getServer().getPluginManager().registerEvents(spectatorBypassListener, this);

        getServer().getPluginManager().registerEvents(combatListener, this);
        getServer().getPluginManager().registerEvents(duelListener, this);
        getServer().getPluginManager().registerEvents(dummyListener, this);
        getServer().getPluginManager().registerEvents(dummyJoinListener, this);
        getServer().getPluginManager().registerEvents(quitListener, this);

        getServer().getPluginManager().registerEvents(new FancyNpcListener(this), this);

        getServer().getPluginManager().registerEvents(nametagListener, this);
        getServer().getPluginManager().registerEvents(teleporterListener, this);
        getServer().getPluginManager().registerEvents(combatCommandBlockListener, this);
        getServer().getPluginManager().registerEvents(playerJoinListener, this);
        getServer().getPluginManager().registerEvents(keepInventoryListener, this);
        getServer().getPluginManager().registerEvents(glowLogoutListener, this);

        getServer().getPluginManager().registerEvents(netheriteBlocker, this);
        getServer().getPluginManager().registerEvents(opgapBlocker, this);
        getServer().getPluginManager().registerEvents(totemBlocker, this);
        getServer().getPluginManager().registerEvents(mendingEnchantBlocker, this);
        getServer().getPluginManager().registerEvents(punchEnchantBlocker, this);
        getServer().getPluginManager().registerEvents(fireworkCrossbowBlocker, this);
        getServer().getPluginManager().registerEvents(fireworkUseBlocker, this);
        getServer().getPluginManager().registerEvents(villagerTradeBlocker, this);

        getServer().getPluginManager().registerEvents(cobwebListener, this);

        if (armorLockManager != null) {
        	getServer().getPluginManager().registerEvents(armorLockListener, this);
        }

        // One PluginHUB serves as executor and tab completer for pluginhub, phub and license.
        // getCommand returns null for names not declared in plugin.yml, so each binding is
        // guarded.
        this.pluginHub = new PluginHUB(this);
        if (getCommand("pluginhub") != null) {
            getCommand("pluginhub").setExecutor(pluginHub);
            getCommand("pluginhub").setTabCompleter(pluginHub);
        }
        if (getCommand("phub") != null) {
            getCommand("phub").setExecutor(pluginHub);
            getCommand("phub").setTabCompleter(pluginHub);
        }
        if (getCommand("license") != null) {
            getCommand("license").setExecutor(pluginHub);
            getCommand("license").setTabCompleter(pluginHub);
        }

        getServer().getPluginManager().registerEvents(spawnScatterListener, this);

        // The listener and the task share benCarryOn. The task runs with no initial delay and then
        // every tick, 20 times a second at normal server speed.
        getServer().getPluginManager().registerEvents(new CarryListener(benCarryOn), this);
        new CarryTask(benCarryOn).runTaskTimer(this, 0L, 1L);

        // The same object is both executor and tab completer, so execution and completion go
        // through one instance.
        PluginCommand helden = getCommand("helden");
        if (helden != null) {
            UltimatePVPCommand cmd = new UltimatePVPCommand(this);
            helden.setExecutor(cmd);
            helden.setTabCompleter(cmd);
        }
        // Unlike the other executors bound here, the discord executor is also kept in a field.
        PluginCommand discord = getCommand("discord");
        if (discord != null) {
            this.discordCommand = new DiscordCommand(this);
            discord.setExecutor(discordCommand);
        }
        getCommand("settings").setExecutor(new SettingsCommand(this));
        PluginCommand linked = getCommand("linkedheart");
        if (linked != null) {
            linked.setExecutor(new LinkedHeartCommand(this));
        }
        PluginCommand combat = getCommand("combat");
        if (combat != null) {
            CombatCommand cc = new CombatCommand(this);
            combat.setExecutor(cc);
            combat.setTabCompleter(cc);
        }
        PluginCommand duel = getCommand("duel");
        if (duel != null) {
            DuelCommand dc = new DuelCommand(this);
            duel.setExecutor(dc);
            duel.setTabCompleter(dc);
        }
        PluginCommand announce = getCommand("announce");
        if (announce != null) {
            announce.setExecutor(new AnnounceCommand());
        }
        PluginCommand bigannounce = getCommand("bigannounce");
        if (bigannounce != null) {
            bigannounce.setExecutor(new BigAnnounceCommand());
        }

        // Started last, once every listener and command is bound; onDisable stops these same
        // three.
        combatManager.start();
        heartsService.startTicker();
        dummyManager.start();

        // Nametag mode follows nametags.enabled and is then reapplied to players already online,
        // which covers players present when the plugin is enabled on a running server. Any
        // Throwable is caught so a nametag problem does not abort the rest of onEnable.
        boolean ntEnabled = getConfig().getBoolean("nametags.enabled", true);
        try {
            if (ntEnabled) nametagManager.enable(); else nametagManager.disable();
            nametagManager.reapplyAllOnline();
        } catch (Throwable ignored) {}

        // Players already online who carry the bypass flag get it applied again. The inner catch
        // keeps one player's failure from skipping the rest; the outer catch guards the iteration
        // itself.
        try {
            getServer().getOnlinePlayers().forEach(p -> {
                try {
                    if (spectatorBypassManager.hasBypassFlag(p)) {
                        spectatorBypassManager.apply(p);
                    }
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}

        getLogger().info("[Helden] Plugin enabled.");
    }

    /**
     * Each component is null-checked because onEnable may have returned early after the Secure
     * test, and armorLockManager exists only when armor lock is enabled.
     */
    @Override
    public void onDisable() {
        if (texturePackForce != null) texturePackForce.stop();
        if (heartsService != null) heartsService.stopTicker();
        if (combatManager != null) combatManager.shutdown();
        if (dummyManager != null) dummyManager.stop();
        if (armorLockManager != null) armorLockManager.shutdown();
        if (discordLogger != null) discordLogger.shutdown();
        // Cancels every task this plugin scheduled, including the 100-tick player-limit check and
        // the per-tick CarryTask. It runs after the managers have stopped their own work.
        Bukkit.getScheduler().cancelTasks(this);
        getLogger().info("[Helden] Plugin disabled.");
    }

    /**
     * Accessors return the single instances created in onEnable. They are null before that and
     * after an aborted enable; armorLock() is also null when armor lock is off.
     */
    public LivesStore lives() { return livesStore; }
    public HeartsService hearts() { return heartsService; }
    public LinkedHeartStore linkedHearts() { return linkedHeartStore; }
    public ReviveGUI reviveGui() { return reviveGUI; }
    public SpectatorBypassManager spectatorBypass() { return spectatorBypassManager; }
    public CombatManager combat() { return combatManager; }
    public DuelManager duels() { return duelManager; }
    public DummyManager dummies() { return dummyManager; }
    public NametagManager nametags() { return nametagManager; }
    public ArmorLockManager armorLock() { return armorLockManager; }
    public SettingsManager settingsManager() { return settingsManager; }
    public CountdownManager countdown() { return countdownManager; }
    public GlowManager glow() { return glowManager; }
    public CobwebManager cobwebs() { return cobwebManager; }
    public NetheriteBlocker netheriteBlocker() { return netheriteBlocker; }
    public OpgapBlocker opgapBlocker() { return opgapBlocker; }
    public TotemBlocker totemBlocker() { return totemBlocker; }
    public DiscordLogger discord() { return discordLogger; }
    public LangManager getLangManager() { return langManager; }

    /**
     * Reads the config on each call, so a reloaded value applies without a restart. Negative
     * values clamp to 0: -200 gives 0, 3000 gives 3000, and a missing key gives 5000.
     */
    public int randomTeleportRadius() { return Math.max(0, getConfig().getInt("randomTeleport.radius", 5000)); }
    /**
     * Also read on each call; a missing key counts as enabled.
     */
    public boolean isLinkedHeartEnabled() { return getConfig().getBoolean("linkedheart.enabled", true); }
}
