package com.evbetia.anticheat.listener;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.player.PlayerData;

import io.papermc.paper.event.player.PlayerStopUsingItemEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Mirrors the Bukkit-side player state the checks read into PlayerData: at once for the changes
 * Paper reports as events, and every second in full through resyncSnapshot (the backstop).
 */
public class StateListener implements Listener {

    private static final String BYPASS_PERMISSION = "talon.bypass";

    private final AntiCheatPlugin plugin;

    public StateListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies every mirrored field from the player. */
    public void resyncSnapshot(Player player, PlayerData data) {
        data.setSpeedAmplifier(amplifier(player.getPotionEffect(PotionEffectType.SPEED)));
        data.setJumpAmplifier(amplifier(player.getPotionEffect(PotionEffectType.JUMP_BOOST)));
        data.setLevitationAmplifier(amplifier(player.getPotionEffect(PotionEffectType.LEVITATION)));
        data.setFlying(player.isFlying());
        data.setGliding(player.isGliding());
        data.setInVehicle(player.isInsideVehicle());
        data.setSprinting(player.isSprinting());
        data.setSwimming(player.isSwimming());
        data.setUsingItem(player.isHandRaised());
        data.setBypass(player.hasPermission(BYPASS_PERMISSION));
    }

    // MONITOR runs after PlayerDataManager has created the data.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) resyncSnapshot(event.getPlayer(), data);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSprint(PlayerToggleSprintEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) data.setSprinting(event.isSprinting());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onFlight(PlayerToggleFlightEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) data.setFlying(event.isFlying());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onGlide(EntityToggleGlideEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data != null) data.setGliding(event.isGliding());
    }

    /** The use key is let go; the start of a use is left to the resync. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onStopUsing(PlayerStopUsingItemEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) data.setUsingItem(false);
    }

    /** The item is eaten or drunk, which ends its use. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onConsume(PlayerItemConsumeEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) data.setUsingItem(false);
    }

    /** Fired before the change applies, so the amplifier comes from the event, not the player. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEffect(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;
        int amplifier = amplifier(event.getNewEffect());
        PotionEffectType type = event.getModifiedType();
        if (type == PotionEffectType.SPEED) data.setSpeedAmplifier(amplifier);
        else if (type == PotionEffectType.JUMP_BOOST) data.setJumpAmplifier(amplifier);
        else if (type == PotionEffectType.LEVITATION) data.setLevitationAmplifier(amplifier);
    }

    /** -1 when the effect is absent. */
    private static int amplifier(PotionEffect effect) {
        return effect != null ? effect.getAmplifier() : -1;
    }
}
