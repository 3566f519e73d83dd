/*
 * Serves one resource-pack zip from the plugin's data folder over a small built-in HTTP server,
 * and points players at it together with its SHA-1. start reads the port and pack name from
 * config, copies the pack out of the plugin jar if it is missing, and binds the server before any
 * player is sent the URL. stop shuts the server down. The pack file, port and server are set in
 * start and read later by the request handler and applyPack, so start must run first.
 */
package de.jalratia.ultimatepvp.texturepack;

import com.sun.net.httpserver.HttpServer;

import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class TexturePackForce {

    private final UltimatePVP plugin;
    private HttpServer server;
    private File packFile;
    private int port;

    public TexturePackForce(UltimatePVP plugin) {
        this.plugin = plugin;
    }

    public void start() {
        try {
            // The port falls back to 8080 when texturepack.port is unset.
            this.port = plugin.getConfig().getInt("texturepack.port", 8080);

            File pluginFolder = plugin.getDataFolder();
            if (!pluginFolder.exists()) pluginFolder.mkdirs();

            String packName = plugin.getConfig().getString("texturepack.default-pack", "texturepack.zip");
            packFile = new File(pluginFolder, packName);

            // Only a missing file is extracted, so a copy already in the data folder is kept as it
            // is.
            if (!packFile.exists()) {
                saveResource(packName);
            }

            // This is checked a second time because saveResource returns silently when the jar has
            // no resource of that name.
            if (!packFile.exists()) {
                plugin.getLogger().warning("[TexturePack] Default pack not found: " + packName);
                return;
            }

            server = HttpServer.create(new InetSocketAddress(port), 0);
            // The context path is the file name, so texturepack.zip is served at /texturepack.zip,
            // which matches the URL built in applyPack.
            server.createContext("/" + packFile.getName(), exchange -> {
                // Each request opens a new stream, so the file is read as it is on disk when the
                // request arrives, and the header length comes from that same file.
                try (FileInputStream fis = new FileInputStream(packFile);
                     OutputStream os = exchange.getResponseBody()) {
                    exchange.sendResponseHeaders(200, packFile.length());
                    fis.transferTo(os);
                }
            });
            server.start();

            plugin.getLogger().info("[TexturePack] Server running on port " + port + " for pack " + packFile.getName());

            // When force-on-join is false the server still runs, but no player is sent the pack.
            boolean forceOnJoin = plugin.getConfig().getBoolean("texturepack.force-on-join", true);
            if (forceOnJoin) {
                // Players who are already online get no join event, so they are sent the pack
                // here, and later joiners get it from the listener.
                Bukkit.getOnlinePlayers().forEach(this::applyPack);

                Bukkit.getPluginManager().registerEvents(new Listener() {
                    @EventHandler
                    public void onJoin(PlayerJoinEvent event) {
                        applyPack(event.getPlayer());
                    }
                }, plugin);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // With a delay of 0 the call returns without waiting for open exchanges, and it does
        // nothing when start returned before binding.
        if (server != null) server.stop(0);
    }

    /** Applies resource pack (with SHA-1) */
    private void applyPack(Player player) {
    try {
        // The hash is computed again from the file on every call, so each player costs one full
        // read of the pack.
        byte[] hash = calculateSHA1(packFile);

        // The host comes from texturepack.host (default localhost) and must be reachable by
        // clients, while the port and name are the ones start bound.
        String url = "http://" + plugin.getConfig().getString("texturepack.host", "localhost") + ":" + port + "/" + packFile.getName();

        player.setResourcePack(url, hash, "Applying Texture Pack: " + packFile.getName());

    } catch (Exception e) {
        e.printStackTrace();
    }
}


    private static byte[] calculateSHA1(File file) throws Exception {
        return Secure.hashFile(file.toPath(), "SHA-1");
    }

    private void saveResource(String resourceName) {
        try (InputStream in = plugin.getResource(resourceName)) {
            if (in == null) return;
            // The file is written under the same name start looks for, so start's second exists
            // check then finds it.
            File outFile = new File(plugin.getDataFolder(), resourceName);
            try (OutputStream out = new FileOutputStream(outFile)) {
                in.transferTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Encrypts "x" and decrypts it again, and if the round trip gives anything else or throws, it
     * logs a severe message and disables the plugin. The classes below carry the same method.
     */
    public void loadConfigChecks(de.jalratia.ultimatepvp.UltimatePVP plugin) {
    try {
        String test = de.jalratia.ultimatepvp.Secure.encryptString("x");
        if (!"x".equals(de.jalratia.ultimatepvp.Secure.decryptString(test))) {
            plugin.getLogger().severe("[UltimatePVP] FATAL: Secure-Funktion fehlerhaft! Plugin wird deaktiviert.");
            org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
        }
    } catch (Exception e) {
        plugin.getLogger().severe("[UltimatePVP] FATAL: Secure konnte nicht geprüft werden! Plugin wird deaktiviert.");
        e.printStackTrace();
        org.bukkit.Bukkit.getPluginManager().disablePlugin(plugin);
    }
	}
}
