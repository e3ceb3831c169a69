package com.evbetia.anticheat.punishment;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.persistence.PlayerRecord;
import com.evbetia.anticheat.player.PlayerData;

import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Central escalator for detection verdicts. Each time a player is flagged the
 * flag is counted; at the configured thresholds they are kicked, and repeat
 * offenders are banned, with optional broadcasts and an evidence record per ban.
 *
 * Counts live on the {@link PlayerRecord} keyed by uuid. All mutation of a
 * record is synchronized on the record itself.
 */
public class PunishmentManager {

    private static final String SECTION = "Punishments";

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public PunishmentManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /** Counts a flag for the player and applies a kick or ban if a threshold is reached. */
    public void onFlag(PlayerData data, String checkName) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        // When disabled, flags are not even counted, so nothing accumulates toward later
        // thresholds.
        if (!cfg.getBoolean(SECTION, "enabled", true)) return;

        final UUID uuid = data.getUuid();
        final int kickAfterFlags = cfg.getInt(SECTION, "kickAfterFlags", 10);
        // Defaults to 0, which turns off flag-count bans; any value of 0 or below skips that
        // branch.
        final int banAfterFlags = cfg.getInt(SECTION, "banAfterFlags", 0);
        final int banAfterKicks = cfg.getInt(SECTION, "banAfterKicks", 3);

        PlayerRecord rec = plugin.getPersistenceManager().getOrCreate(uuid);

        // Count the flag and decide what (if anything) to do, atomically with the counter.
        final int action; // 0 = none, 1 = kick, 2 = ban
        final int kickNumber;
        // Incrementing and deciding under one lock means two concurrent flags cannot both claim
        // the same kick.
        synchronized (rec) {
            rec.flags++;
            if (banAfterFlags > 0 && rec.flags >= banAfterFlags) {
                action = 2;
                kickNumber = rec.kicks;
            } else {
                // With kickAfterFlags 10 and 25 flags, two kicks are due; kicks rise by at most
                // one per flag. A value of 0 or below disables kicks.
                int dueKicks = kickAfterFlags > 0 ? rec.flags / kickAfterFlags : 0;
                if (rec.kicks < dueKicks) {
                    rec.kicks++;
                    kickNumber = rec.kicks;
                    // The kick that reaches banAfterKicks becomes a ban instead; with the default
                    // 3, the third kick bans.
                    if (banAfterKicks > 0 && rec.kicks >= banAfterKicks) {
                        action = 2;
                    } else {
                        action = 1;
                    }
                } else {
                    action = 0;
                    kickNumber = rec.kicks;
                }
            }
        }

        // Punishment runs outside the lock; both paths hand their work to the server thread.
        if (action == 2) ban(uuid, checkName, cfg);
        else if (action == 1) kick(uuid, checkName, kickNumber, cfg);
    }

    private void kick(UUID uuid, String checkName, int kickNumber, DetectionConfig cfg) {
        String template = cfg.getString(SECTION, "kickMessage",
                "<red>[Talon]</red> <gray>Kicked for suspicious activity (<check>).</gray>");
        // Placeholders are swapped as plain text before MiniMessage parses the result.
        String resolved = template.replace("<check>", checkName)
                .replace("<kick>", String.valueOf(kickNumber));

        runSync(() -> {
            Player p = Bukkit.getPlayer(uuid);
            // The player may have left between the flag and this task running.
            if (p == null || !p.isOnline()) return;
            // The name is taken before the kick so the broadcast can still use it.
            String name = p.getName();
            p.kick(mm.deserialize(resolved));
            broadcastPunishment(cfg, "broadcastKickMessage", name,
                    "<gray><player> was kicked by <gradient:#ff3b47:#ffffff>Talon AntiCheat</gradient>.</gray>");
        });
    }

    private void ban(UUID uuid, String checkName, DetectionConfig cfg) {
        String reason = cfg
                .getString(SECTION, "banReason", "Cheating detected by Talon AntiCheat (<check>).")
                .replace("<check>", checkName);
        String cmdTemplate = cfg.getString(SECTION, "banCommand", "ban <player> <reason>");
        String banKick = cfg.getString(SECTION, "banKickMessage",
                "<red>[Talon]</red> <gray>You have been banned.</gray>");

        runSync(() -> {
            Player p = Bukkit.getPlayer(uuid);
            // An offline player is named by uuid string in the ban command and evidence.
            String name = p != null ? p.getName() : uuid.toString();
            String command = cmdTemplate.replace("<player>", name).replace("<reason>", reason);

            // Kicked before the ban command runs, which would otherwise disconnect the player with
            // the server's own text.
            if (p != null && p.isOnline()) {
                p.kick(mm.deserialize(banKick));
            }
            // Runs as console, so the command does not depend on any player's permissions.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            plugin.getEvidenceLogger().writeBanEvidence(name, reason, checkName);
            broadcastPunishment(cfg, "broadcastBanMessage", name,
                    "<gray><player> was banned by <gradient:#ff3b47:#ffffff>Talon AntiCheat</gradient>.</gray>");
        });
    }

    private void broadcastPunishment(DetectionConfig cfg, String key, String name, String def) {
        if (!cfg.getBoolean(SECTION, "broadcast", true)) return;
        String msg = cfg.getString(SECTION, key, def).replace("<player>", name);
        Bukkit.broadcast(mm.deserialize(msg));
    }

    /**
     * Bukkit calls here need the server thread: inline if already on it, otherwise scheduled for
     * the next tick.
     */
    private void runSync(Runnable r) {
        if (Bukkit.isPrimaryThread()) r.run();
        else Bukkit.getScheduler().runTask(plugin, r);
    }

    /** Clears a player's counters. */
    public void reset(UUID uuid) {
        // Uses get rather than getOrCreate, so resetting an unknown player creates no record.
        PlayerRecord rec = plugin.getPersistenceManager().get(uuid);
        if (rec != null) {
            synchronized (rec) {
                rec.flags = 0;
                rec.kicks = 0;
            }
        }
    }
}
