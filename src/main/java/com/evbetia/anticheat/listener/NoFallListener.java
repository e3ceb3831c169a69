package com.evbetia.anticheat.listener;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Stamps the fall damage a tracked player takes, which NoFallTracker's verdict compares against
 * the landing.
 */
public class NoFallListener implements Listener {

    private final AntiCheatPlugin plugin;

    public NoFallListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    // Cancelled damage was not taken, so it is not stamped.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data != null) data.setLastFallDamageMillis(System.currentTimeMillis());
    }
}
