/*
 * Keeps one PlayerData per online player, keyed by UUID, created on join and dropped on quit. On
 * join it builds a new PlayerData, gives it a fresh instance of each check, publishes it, and then
 * asks the persistence manager to restore any stored anomaly baseline. On quit it removes the
 * entry, captures that baseline back into the persistence records, and starts a save.
 */
package com.evbetia.anticheat.player;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.impl.InvalidRotationCheck;
import com.evbetia.anticheat.check.impl.combat.KillAuraCheck;
import com.evbetia.anticheat.check.impl.combat.ReachCheck;
import com.evbetia.anticheat.check.impl.movement.FlyCheck;
import com.evbetia.anticheat.check.impl.movement.GroundSpoofCheck;
import com.evbetia.anticheat.check.impl.movement.JesusCheck;
import com.evbetia.anticheat.check.impl.movement.MovementAnomalyCheck;
import com.evbetia.anticheat.check.impl.movement.NoFallCheck;
import com.evbetia.anticheat.check.impl.movement.NoSlowCheck;
import com.evbetia.anticheat.check.impl.movement.SpeedCheck;
import com.evbetia.anticheat.check.impl.movement.StepCheck;
import com.evbetia.anticheat.premium.PremiumModule;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {

    private final AntiCheatPlugin plugin;
    /**
     * An entry exists only between a player's join and quit events; lookups for anyone else return
     * null.
     */
    private final Map<UUID, PlayerData> dataMap = new ConcurrentHashMap<>();

    public PlayerDataManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    public PlayerData get(UUID uuid) { return dataMap.get(uuid); }

    public PlayerData get(Player player) { return dataMap.get(player.getUniqueId()); }

    /**
     * Stamps out a fresh per-player instance of every check. All
     * check state is therefore per-player by virtue of being a field
     * on the check instance.
     */
    private void registerChecks(PlayerData data) {
        data.getChecks().add(new InvalidRotationCheck(data));
        data.getChecks().add(new SpeedCheck(data));
        data.getChecks().add(new MovementAnomalyCheck(data));
        data.getChecks().add(new GroundSpoofCheck(data));
        data.getChecks().add(new JesusCheck(data));
        data.getChecks().add(new FlyCheck(data));
        data.getChecks().add(new ReachCheck(data));
        data.getChecks().add(new KillAuraCheck(data));
        data.getChecks().add(new NoSlowCheck(data));
        data.getChecks().add(new NoFallCheck(data));
        data.getChecks().add(new StepCheck(data));

        // If premium is loaded + licensed, add its checks.
        PremiumModule premium = plugin.getPremiumModule();
        // Without a loaded, licensed premium module, a player gets only the eleven built-in checks
        // above.
        if (premium != null && premium.isLicensed()) {
            premium.registerChecks(data);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PlayerData data = new PlayerData(uuid);
        // Checks must be registered before restoreAnomaly runs, because it walks this list looking
        // for MovementAnomalyCheck; in the other order nothing would be restored.
        registerChecks(data);
        dataMap.put(uuid, data);
        // Seed the anomaly baseline off disk so returners score immediately, not cold-start.
        plugin.getPersistenceManager().restoreAnomaly(uuid, data);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PlayerData data = dataMap.remove(uuid);
        // A null result means no data was held for this UUID, so nothing is captured and no save
        // is started.
        if (data != null) {
            // Capture must come before save, since save serializes the record map at the moment it
            // is called.
            plugin.getPersistenceManager().captureAnomaly(uuid, data);
            plugin.getPersistenceManager().save(); // flush the baseline
        }
    }
}
