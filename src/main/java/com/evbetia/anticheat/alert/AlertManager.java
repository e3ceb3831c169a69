/*
 * Formats and delivers flag alerts. While Alerts.enabled is on, each call writes one console line,
 * then sends a MiniMessage line to every online holder of the alerts permission, unless the same
 * player and check were already broadcast within the cooldown. Config values are read on the
 * calling thread, while the console write, the throttle check and the messaging run on the main
 * thread through runSync. The throttle map is shared across calls. The hover repeats player,
 * check, VL and details, and a click teleport is added when enabled and the player object is
 * available.
 */
package com.evbetia.anticheat.alert;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.player.PlayerData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Sends staff alerts with hover (check/VL/details) and click-to-teleport. Console always logs.
 * The cooldown uses System.currentTimeMillis().
 */
public class AlertManager {

    public static final String PERMISSION = "talon.alerts";

    private static final String SECTION = "Alerts";
    private static final String DEFAULT_FORMAT =
            "<dark_gray>[<gradient:#ff3b47:#ffffff>Talon</gradient>]</dark_gray> " +
            "<gray><player></gray> failed <red><check></red> <dark_gray>(vl <yellow><vl></yellow>)</dark_gray>";

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    /**
     * Keyed by "uuid:checkName"; holds the time of the last in-game broadcast for that pair and is
     * never pruned.
     */
    private final Map<String, Long> lastBroadcast = new ConcurrentHashMap<>();

    public AlertManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Records every flag (console) and, subject to the per-player/per-check cooldown, staff in-game.
     * Safe to call off the main thread — player API work is run on the main thread.
     */
    public void alert(PlayerData data, String checkName, String details, double vl) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        // Disabling alerts drops the console line too, even though Check.fail has already added VL
        // before calling here.
        if (!cfg.getBoolean(SECTION, "enabled", true)) return;

        final String format = cfg.getString(SECTION, "format", DEFAULT_FORMAT);
        // A value of zero or less turns throttling off, because the check below requires cooldown
        // > 0.
        final long cooldown = cfg.getInt(SECTION, "cooldownMillis", 1500);
        final boolean clickTp = cfg.getBoolean(SECTION, "clickToTeleport", true);

        runSync(() -> {
            Player flagged = data.getPlayer();
            // When getPlayer() returns null, the UUID string stands in for the name, and neither
            // the click action nor the teleport hint is added.
            String name = (flagged != null) ? flagged.getName() : data.getUuid().toString();
            // A vl of 3.14159 becomes "3.1", using the default locale's decimal separator.
            String vlStr = String.format("%.1f", vl);

            // Console log as one line
            plugin.getLogger().info("[ALERT] " + name + " failed " + checkName + " vl=" + vlStr + " (" + details + ")");

            // Per-player + per-check cooldown throttles in-game spam. Console above is unthrottled.
            if (cooldown > 0 && throttled(data, checkName, cooldown)) return;

            // Unparsed placeholders insert values as literal text, so tags inside a name or
            // details string are not interpreted.
            Component base = mm.deserialize(format,
                    Placeholder.unparsed("player", name),
                    Placeholder.unparsed("check", checkName),
                    Placeholder.unparsed("vl", vlStr),
                    Placeholder.unparsed("details", details));

            Component hover = mm.deserialize(
                    "<gray>Player: <white><player></white><newline>" +
                    "Check: <red><check></red><newline>" +
                    "VL: <yellow><vl></yellow><newline>" +
                    "<dark_gray><details></dark_gray>" +
                    (clickTp && flagged != null ? "<newline><yellow>Click to teleport to <player></yellow>" : ""),
                    Placeholder.unparsed("player", name),
                    Placeholder.unparsed("check", checkName),
                    Placeholder.unparsed("vl", vlStr),
                    Placeholder.unparsed("details", details));

            HoverEvent<Component> hoverEvent = HoverEvent.showText(hover);

            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (!staff.hasPermission(PERMISSION)) continue;
                Component line = base.hoverEvent(hoverEvent);
                if (clickTp && flagged != null) {
                    line = line.clickEvent(ClickEvent.runCommand("/talon tpto " + name));
                }
                staff.sendMessage(line);
            }
        });
    }

    private boolean throttled(PlayerData data, String checkName, long cooldownMillis) {
        String key = data.getUuid() + ":" + checkName;
        long now = System.currentTimeMillis();
        Long last = lastBroadcast.get(key);
        // With a 1500 ms cooldown: a broadcast at 1000 stores 1000; a call at 2200 (gap 1200) is
        // throttled and keeps 1000; a call at 2600 (gap 1600) passes and stores 2600.
        if (last != null && now - last < cooldownMillis) return true;
        lastBroadcast.put(key, now);
        return false;
    }

    private void runSync(Runnable r) {
        // Runs inline when already on the main thread; otherwise it is queued for a later tick.
        if (Bukkit.isPrimaryThread()) {
            r.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, r);
        }
    }
}
