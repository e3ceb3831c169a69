/*
 * Handles the admin command and its tab completion for the anticheat. onCommand checks the
 * talon.admin permission first, then compares args[0] case-insensitively with each subcommand in
 * turn, and shows the help listing when nothing matches. The flags and flagsreset branches turn a
 * name into a UUID and use it to reach both the stored PlayerRecord and any live PlayerData.
 * onTabComplete applies the same permission check, then offers subcommand names, or online player
 * names for the subcommands in PLAYER_ARG.
 */
package com.evbetia.anticheat.command;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.persistence.PlayerRecord;
import com.evbetia.anticheat.player.PlayerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AntiCheatCommand implements CommandExecutor, TabCompleter {

    /**
     * MiniMessage markup put in front of most replies before they are deserialized into
     * components.
     */
    private static final String PREFIX =
            "<dark_gray>[<gradient:#ff3b47:#ffffff>Talon</gradient>]</dark_gray> ";

    private static final List<String> SUBCOMMANDS = List.of("help", "flags", "flagsreset", "settings", "reload");
    /**
     * Subcommands whose second argument is a player name; tab completion lower-cases args[0]
     * before checking it against this list.
     */
    private static final List<String> PLAYER_ARG = List.of("flags", "flagsreset");

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public AntiCheatCommand(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so a sender without talon.admin gets only this message,
        // even for help.
        if (!sender.hasPermission("talon.admin")) {
            sender.sendMessage(mm.deserialize(PREFIX + "<red>You don't have permission to use that.</red>"));
            return true;
        }

        // The length test short-circuits first, so args[0] is never read from an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // Unlisted subcommand: teleport the sender to an online player by name.
        if (args.length == 2 && args[0].equalsIgnoreCase("tpto")) {
            if (sender instanceof Player p) {
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage(mm.deserialize(PREFIX + "<gray>" + args[1] + " is no longer online.</gray>"));
                } else {
                    p.teleport(target.getLocation());
                    sender.sendMessage(mm.deserialize(PREFIX + "<gray>Teleported to <white>" + target.getName() + "</white>.</gray>"));
                }
            } else {
                sender.sendMessage("Only players can teleport.");
            }
            return true;
        }

        // Each branch tests an exact argument count, so for example "settings extra" matches
        // nothing here and ends at the help fallback.
        if (args.length == 1 && args[0].equalsIgnoreCase("settings")) {
            if (sender instanceof Player p) {
                plugin.getSettingsGui().openHome(p);
            } else {
                sender.sendMessage(mm.deserialize(PREFIX + "<red>Only players can open the settings GUI.</red>"));
            }
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Only the detection config is reread; load catches its own exceptions and logs them,
            // so this reply is sent even when it fell back to defaults.
            plugin.getDetectionConfig().load();
            sender.sendMessage(mm.deserialize(PREFIX + "<gray>AntiCheat reloaded.</gray>"));
            return true;
        }

        if (args.length >= 2 && args[0].equalsIgnoreCase("flags")) {
            // Arguments after the name are ignored; the name is turned into an OfflinePlayer only
            // to get the UUID that keys both the stored record and the live data.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            UUID uuid = target.getUniqueId();
            PlayerRecord rec = plugin.getPersistenceManager().get(uuid);
            // A player with no stored record shows flags 0 and kicks 0.
            int flags = rec != null ? rec.flags : 0;
            int kicks = rec != null ? rec.kicks : 0;
            sender.sendMessage(mm.deserialize(PREFIX + "<white>" + args[1]
                    + "</white> <gray>—</gray> <gray>flags <yellow>" + flags
                    + "</yellow>, kicks <yellow>" + kicks + "</yellow></gray>"));
            // A null result means there is no live data, so only the stored totals are shown.
            PlayerData data = plugin.getPlayerDataManager().get(uuid);
            if (data == null) {
                sender.sendMessage(mm.deserialize("<dark_gray>  (offline — no live violation levels)</dark_gray>"));
            } else {
                boolean any = false;
                // Only checks with a positive level are listed, each to one decimal, e.g. 2.345
                // prints as vl=2.3; any stays false when none qualify.
                for (Check c : data.getChecks()) {
                    double vl = data.getViolationManager().getViolations(c.getName());
                    if (vl > 0) {
                        sender.sendMessage(mm.deserialize("<dark_gray>  " + c.getName()
                                + " vl=" + String.format("%.1f", vl) + "</dark_gray>"));
                        any = true;
                    }
                }
                if (!any) {
                    sender.sendMessage(mm.deserialize("<dark_gray>  (online — all violation levels at 0)</dark_gray>"));
                }
            }
            return true;
        }

        if (args.length >= 2 && args[0].equalsIgnoreCase("flagsreset")) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            UUID uuid = target.getUniqueId();
            // Order matters: punishment state, stored record and live levels are cleared first.
            // The save below then writes the cleared record to disk.
            plugin.getPunishmentManager().reset(uuid);
            plugin.getPersistenceManager().clear(uuid);
            PlayerData data = plugin.getPlayerDataManager().get(uuid);
            // Skipped when there is no PlayerData, so for such a player only the punishment and
            // stored state are cleared.
            if (data != null) data.getViolationManager().clear();
            plugin.getPersistenceManager().save();
            sender.sendMessage(mm.deserialize(PREFIX + "<gray>Cleared all violation state for <white>"
                    + args[1] + "</white>.</gray>"));
            return true;
        }

        // Reached for unknown subcommands and wrong argument counts; onCommand returns true on
        // every path, so Bukkit never prints its own usage text.
        sendHelp(sender, label);
        return true;
    }

    private void sendHelp(CommandSender sender, String label) {
        String l = "/" + label;
        // A struck-through run of spaces shows as a horizontal rule framing the help block.
        sender.sendMessage(mm.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>"));
        sender.sendMessage(mm.deserialize(PREFIX + "<gray>AntiCheat commands</gray>"));
        // An empty MiniMessage string gives an empty component, sent as a blank spacer line.
        sender.sendMessage(mm.deserialize(""));
        helpLine(sender, l + " help", "Show this help menu");
        helpLine(sender, l + " flags <player>", "Inspect a player's flags, kicks & violation levels");
        helpLine(sender, l + " flagsreset <player>", "Clear all violation state for a player");
        helpLine(sender, l + " settings", "Open the in-game settings GUI");
        helpLine(sender, l + " reload", "Reload detections.json from disk");
        sender.sendMessage(mm.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>"));
    }

    private void helpLine(CommandSender sender, String usage, String desc) {
        sender.sendMessage(mm.deserialize("<red>" + usage + "</red> <dark_gray>—</dark_gray> <gray>" + desc + "</gray>"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("talon.admin")) return Collections.emptyList();
        if (args.length == 1) return filter(SUBCOMMANDS, args[0]);
        // Names are completed only from online players, though flags and flagsreset also accept
        // names of offline players.
        if (args.length == 2 && PLAYER_ARG.contains(args[0].toLowerCase())) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            return filter(names, args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each option's own casing; an empty prefix returns
     * every option, and "FL" returns both flags and flagsreset.
     */
    private static List<String> filter(List<String> options, String prefix) {
        String p = prefix.toLowerCase();
        List<String> out = new ArrayList<>();
        for (String o : options) if (o.toLowerCase().startsWith(p)) out.add(o);
        return out;
    }
}
