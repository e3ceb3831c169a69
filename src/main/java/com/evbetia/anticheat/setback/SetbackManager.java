/*
 * Teleports a player back to the position and rotation last stored in their PlayerData when a
 * check requests it, ignoring requests that fall within the configured cooldown of the last
 * accepted one. The values are captured on the calling thread, so the later teleport uses them
 * even if PlayerData changes in between; the teleport itself runs on the server thread, either
 * directly or via the scheduler.
 */
package com.evbetia.anticheat.setback;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.player.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Teleports a player back to their last recorded position/rotation. The
 * teleport runs on the server thread and is rate-limited per player.
 */
public class SetbackManager {

    private static final String SECTION = "Setback";

    private final AntiCheatPlugin plugin;
    private final Map<UUID, Long> lastSetback = new ConcurrentHashMap<>();

    public SetbackManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    public void requestSetback(PlayerData data, String checkName) {
        long now = System.currentTimeMillis();
        int cooldown = plugin.getDetectionConfig().getInt(SECTION, "cooldownMillis", 1000);
        Long last = lastSetback.get(data.getUuid());
        // With the default 1000 ms, a request 400 ms after the last accepted one is dropped, and
        // only accepted requests update the stored timestamp.
        if (last != null && (now - last) < cooldown) return;
        lastSetback.put(data.getUuid(), now);

        final UUID uuid = data.getUuid();
        final double x = data.getLastX();
        final double y = data.getLastY();
        final double z = data.getLastZ();
        final float yaw = data.getYaw();
        final float pitch = data.getPitch();

        Runnable task = () -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) return;
            PlayerData d = plugin.getPlayerDataManager().get(uuid);
            if (d != null) d.setLastTeleportMillis(System.currentTimeMillis());
            p.teleport(new Location(p.getWorld(), x, y, z, yaw, pitch));
        };

        if (Bukkit.isPrimaryThread()) task.run();
        else Bukkit.getScheduler().runTask(plugin, task);
    }
}
