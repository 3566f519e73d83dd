/*
 * Handles the /ultimatepvp admin command and its tab completion, turning the first argument into
 * one subcommand that edits player heart counts, links players' hearts, revives players, toggles
 * nametags, runs a countdown or reloads config. onCommand logs every invocation through adminLog
 * before dispatching. Each branch then checks its argument count, resolves players through Bukkit
 * and delegates to the plugin's lives, linkedHearts, countdown, nametags and spectatorBypass
 * services. Every branch returns true, so all feedback goes through Msg.send. loadConfigChecks is
 * a separate self-test of Secure that disables the plugin when it fails.
 */
package de.jalratia.ultimatepvp.commands;

import de.jalratia.ultimatepvp.Boot;
import de.jalratia.ultimatepvp.Secure;
import de.jalratia.ultimatepvp.UltimatePVP;
import de.jalratia.ultimatepvp.utils.Msg;
import de.jalratia.ultimatepvp.utils.TextureGlyphs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class UltimatePVPCommand implements CommandExecutor, TabCompleter {

  /**
   * Every service this command uses is reached through this plugin instance, which is set once in
   * the constructor.
   */
  private final UltimatePVP plugin;

  public UltimatePVPCommand(UltimatePVP plugin) {
    this.plugin = plugin;
  }

  // Helper: Discord-Logging (no crash if disabled)
  private void adminLog(CommandSender actor, String usedCmd, String details) {
    // Any throwable from the Discord integration is swallowed, so a broken logger never stops a
    // command from running. A null sender is logged as "console" and null details become an empty
    // string.
    try {
      if (plugin.discord() != null) {
        String name = (actor != null ? actor.getName() : "console");
        plugin.discord().adminCommand(name, usedCmd, details == null ? "" : details);
      }
    } catch (Throwable ignored) {
    }
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // With no arguments only the usage text is shown and nothing is logged, since adminLog runs
    // after this check.
    if (args.length == 0) {
      Msg.send(sender, "&cUse: /ultimatepvp <addlive|removelive|setlives|checklives|revive|linkedheart|nametags|countdown|reload>");
      return true;
    }

    String sub = args[0].toLowerCase();
    // Logging happens before the switch, so unknown subcommands and ones later rejected for bad
    // arguments or permissions are still reported with the full text typed, e.g. "/ultimatepvp
    // addlive Steve 2".
    adminLog(sender, "/" + label + " " + String.join(" ", args), null);

    switch (sub) {
      case "reload": {
        if (!sender.hasPermission("ultimatpvp.admin")) {
          Msg.send(sender, "&cYou do not have the permissions.");
          return true;
        }
        // Each step after the permission check is guarded on its own, so one failing does not skip
        // the next. Boot.verify is not guarded, so an exception there ends the command before the
        // confirmation message.
        try { plugin.reloadConfig(); } catch (Throwable ignored) {}
        Boot.verify(plugin);
        // reload glyph settings from the config
        try { TextureGlyphs.loadFromConfig(plugin); } catch (Throwable ignored) {}

        int r = 0;
        // r stays 0 if reading the radius throws, so the message then reports a radius of 0.
        try { r = plugin.randomTeleportRadius(); } catch (Throwable ignored) {}

        Msg.send(sender, "&aConfig reloaded. &7Actuel RTP-Radius: &e" + r + " &7Blocks.");
        return true;
      }
      case "countdown": {
        if (args.length < 2) {
          Msg.send(sender, "&c/ultimatepvp countdown <start [seconds]|stop>");
          return true;
        }
        String act = args[1].toLowerCase();
        if (act.equals("start")) {
          // The default is 120 seconds and a parsed value is raised to at least 5, so "start 3"
          // runs for 5 seconds. A non-number keeps 120 and prints a notice.
          int seconds = 120;
          if (args.length >= 3) {
            try { seconds = Math.max(5, Integer.parseInt(args[2])); } catch (NumberFormatException ignored) {
              Msg.send(sender, "&7Uncorrect number, use default: &e120s");
            }
          }
          plugin.countdown().start(seconds);
          Msg.send(sender, "&aCountdown startet (&f" + seconds + "s&a).");
        } else if (act.equals("stop")) {
          plugin.countdown().stop();
          Msg.send(sender, "&cCountdown stoppt.");
        } else {
          Msg.send(sender, "&c/ultimatepvp countdown <start [seconds]|stop>");
        }
        return true;
      }
      case "addlive": {
        if (args.length != 3) { Msg.send(sender, "&c/ultimatepvp addlive <Spieler> <Anzahl>"); return true; }
        Player targetAdd = Bukkit.getPlayer(args[1]);
        if (targetAdd == null) { Msg.send(sender, "&cPlayer not found!"); return true; }
        int addAmount;
        try { addAmount = Integer.parseInt(args[2]); } catch (NumberFormatException e) { Msg.send(sender, "&cUncorrect number!"); return true; }
        int currentAdd = plugin.lives().getLives(targetAdd.getUniqueId());
        // The sum is not clamped, so a negative amount lowers the count and setLives can receive a
        // negative value, e.g. 3 + (-5) = -2. Bukkit.getPlayer only finds online players here.
        plugin.lives().setLives(targetAdd.getUniqueId(), currentAdd + addAmount);
        Msg.send(sender, "&a" + targetAdd.getName() + " has " + addAmount + " Hearts received.");
        return true;
      }
      case "removelive": {
        if (args.length != 3) { Msg.send(sender, "&c/ultimatepvp removelive <Spieler> <Anzahl>"); return true; }
        Player targetRem = Bukkit.getPlayer(args[1]);
        if (targetRem == null) { Msg.send(sender, "&cPlayer not found!"); return true; }
        int remAmount;
        try { remAmount = Integer.parseInt(args[2]); } catch (NumberFormatException e) { Msg.send(sender, "&cUncorrect number!"); return true; }
        int currentRem = plugin.lives().getLives(targetRem.getUniqueId());
        // The result is floored at 0, e.g. 2 lives minus 5 stores 0, while the message still
        // reports the requested 5.
        int setRem = Math.max(0, currentRem - remAmount);
        plugin.lives().setLives(targetRem.getUniqueId(), setRem);
        Msg.send(sender, "&a" + targetRem.getName() + " has " + remAmount + " Hearts losed.");
        return true;
      }
      case "setlives": {
        if (args.length != 3) { Msg.send(sender, "&c/ultimatepvp setlives <Spieler> <Anzahl>"); return true; }
        Player targetSet = Bukkit.getPlayer(args[1]);
        if (targetSet == null) { Msg.send(sender, "&cPlayer not found!"); return true; }
        int value;
        try { value = Integer.parseInt(args[2]); } catch (NumberFormatException e) { Msg.send(sender, "&cUncorrect number!"); return true; }
        // The parsed value is passed straight to setLives, negatives included.
        plugin.lives().setLives(targetSet.getUniqueId(), value);
        Msg.send(sender, "&a" + targetSet.getName() + " has now " + value + " Hearts.");
        return true;
      }
      // "check" is an alias handled by the same branch. The tab completer offers only "checklives"
      // as a first argument but still suggests player names after "check".
      case "checklives":
      case "check": {
        if (args.length != 2) { Msg.send(sender, "&c/ultimatepvp checklives <Spieler>"); return true; }
        Player targetCheck = Bukkit.getPlayer(args[1]);
        if (targetCheck == null) { Msg.send(sender, "&cPlayer not found!"); return true; }
        int lives = plugin.lives().getLives(targetCheck.getUniqueId());
        Msg.send(sender, "&a" + targetCheck.getName() + " has &f" + lives + " &aHearts.");
        return true;
      }
      case "linkedheart": {
        if (!plugin.isLinkedHeartEnabled()) {
          Msg.send(sender, "&cLinkedHeart is currently not enabled.");
          return true;
        }
        if (args.length < 2) { Msg.send(sender, "&c/ultimatepvp linkedheart <start|check|<PlayerA> <PlayerB>>"); return true; }
        String lsub = args[1].toLowerCase();
        if (lsub.equals("start")) {
          // Auto-linking runs only when linkedheart.generate equals "random", ignoring case. A
          // missing key counts as "manuel" and is refused.
          String mode = plugin.getConfig().getString("linkedheart.generate", "manuel").toLowerCase();
          if (!mode.equals("random")) {
            Msg.send(sender, "&cLinkedHearts only can generated automatically if generate is enabled in the config!");
            return true;
          }
          plugin.linkedHearts().linkAllOnlineRandomly();
          Msg.send(sender, "&aAll Online-Player are linked now.");
          return true;
        }
        if (lsub.equals("check")) {
          if (args.length != 3) { Msg.send(sender, "&c/criticalpvp linkedheart check <Player>"); return true; }
          Player t = Bukkit.getPlayer(args[2]);
          if (t == null) { Msg.send(sender, "&cPlayer not found!"); return true; }
          UUID partner = plugin.linkedHearts().getPartner(t.getUniqueId());
          // The partner may be offline, so the name comes from the offline player record and falls
          // back to the raw UUID when no name is known.
          String name = partner != null ? Bukkit.getOfflinePlayer(partner).getName() : null;
          Msg.send(sender, partner != null ? "&aPartner: &f" + (name != null ? name : partner) : "&cNo partner set.");
          return true;
        }
        // link two players
        if (args.length == 3) {
          Player a = Bukkit.getPlayer(args[1]);
          Player b = Bukkit.getPlayer(args[2]);
          if (a == null || b == null) { Msg.send(sender, "&cBoth players must be online!"); return true; }

          UUID aId = a.getUniqueId();
          UUID bId = b.getUniqueId();

          // remember the previous partners of both players
          UUID oldA = plugin.linkedHearts().getPartner(aId);
          // Both old partners are read before startLink, because linking A with B changes what
          // getPartner returns.
          UUID oldB = plugin.linkedHearts().getPartner(bId);

          plugin.linkedHearts().startLink(aId, bId);

          // relink the previous partners
          if (oldA != null && !oldA.equals(bId)) {
            // This pairs A's former partner with B's former partner, e.g. A–X and B–Y become A–B
            // plus X–Y. If B had no partner, X is passed as its own partner.
            plugin.linkedHearts().startLink(oldA, (oldB != null ? oldB : oldA));
          }
          // With A–X and B–Y this links Y with X a second time, from Y's side. If A had no
          // partner, Y is passed as its own partner.
          if (oldB != null && !oldB.equals(aId)) {
            plugin.linkedHearts().startLink(oldB, (oldA != null ? oldA : oldB));
          }

          // saveNow runs once, after all link changes, so the main link and both relinks are
          // persisted together.
          plugin.linkedHearts().saveNow();
          Msg.send(sender, "&a" + a.getName() + " &7and &a" + b.getName() + " &7have been manually linked.");
          return true;
        }
        Msg.send(sender, "&c/criticalpvp linkedheart <start|check|<PlayerA> <PlayerB>>");
        return true;
      }
      case "revive": {
        if (args.length != 2) { Msg.send(sender, "&c/criticalpvp revive <Player>"); return true; }
        OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
        // A name counts as unknown only when the record has neither a name nor a previous join.
        if (off == null || (off.getName() == null && !off.hasPlayedBefore())) {
          Msg.send(sender, "&cPlayer not found!"); return true;
        }
        // Revival resets lives to startingLives (3 if unset), whatever the current count is.
        int startLives = plugin.getConfig().getInt("startingLives", 3);
        plugin.lives().setLives(off.getUniqueId(), startLives);

        // Online players get their spectator state cleared and a message. Offline players are
        // instead pardoned through the console by name, which is skipped when no name is known.
        Player online = off.getPlayer();
        if (online != null) {
          try { plugin.spectatorBypass().clear(online); } catch (Throwable ignored) {}
          Msg.send(online, "&aYou have been revived by an admin (&f" + startLives + " &ahearts)!");
        } else {
          if (off.getName() != null) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pardon " + off.getName());
        }

        Msg.send(sender, "&a" + (off.getName() != null ? off.getName() : off.getUniqueId()) + " has been revived (&f" + startLives + " &ahearts).");
        return true;
      }
      case "nametags": {
        if (args.length != 2) { Msg.send(sender, "&c/criticalpvp nametags <on|off>"); return true; }
        String state = args[1].toLowerCase();
        if (state.equals("on")) {
          plugin.nametags().enable();
          Msg.send(sender, "&aNametags have been enabled. &7(OPs see everything anyway)");
        } else if (state.equals("off")) {
          plugin.nametags().disable();
          Msg.send(sender, "&cNametags have been disabled. &7(Only OPs see names via hologram)");
        } else {
          Msg.send(sender, "&c/criticalpvp nametags <on|off>");
        }
        return true;
      }
      default:
        Msg.send(sender, "&cUnknown subcommand!");
        return true;
    }
  }

  // ======= TAB-COMPLETE =======
  @Override
  public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
    // No prefix filtering here.
    List<String> out = new ArrayList<>();

    // The full list is returned at every position, whatever the user has typed so far.
    if (args.length == 1) {
      out.add("addlive");
      out.add("removelive");
      out.add("setlives");
      out.add("checklives");
      out.add("linkedheart");
      out.add("revive");
      out.add("nametags");
      out.add("countdown");
      out.add("reload");
      return out;
    }

    // Second-argument suggestions depend on the subcommand. countdown and reload get none, and
    // linkedheart offers only start and check, not player names for manual linking.
    if (args.length == 2) {
      switch (args[0].toLowerCase()) {
        case "addlive":
        case "removelive":
        case "setlives":
        case "checklives":
        case "check":
        case "revive":
          addOnlinePlayers(out);
          break;
        case "linkedheart":
          out.add("start");
          out.add("check");
          break;
        case "nametags":
          out.add("on");
          out.add("off");
          break;
        default:
          break;
      }
      return out;
    }

    // For the third argument, only a manual linkedheart link suggests players. Nothing is offered
    // after start or check.
    if (args.length == 3) {
      if (args[0].equalsIgnoreCase("linkedheart")) {
        if (args[1].equalsIgnoreCase("start") || args[1].equalsIgnoreCase("check")) {
          return out;
        }
        // manuelles Verlinken: /criticalpvp linkedheart <PlayerA> <PlayerB>
        addOnlinePlayers(out);
      }
      return out;
    }

    return out;
  }

  /**
   * Adds the name of each online player to the given list.
   */
  private void addOnlinePlayers(List<String> out) {
    for (Player p : Bukkit.getOnlinePlayers()) {
      out.add(p.getName());
    }
  }

  /**
   * Runs a round trip of "x" through Secure encryption and decryption. A mismatch or any exception
   * logs a severe message and disables the plugin through the plugin manager.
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
