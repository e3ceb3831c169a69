package com.evbetia.anticheat.latency;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.libs.pe.api.PacketEvents;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.server.WrapperPlayServerPing;
import com.evbetia.anticheat.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Ping/pong transactions. The round trip of each gives the player's ping, and a pong also marks
 * when the client has applied the knockback or teleport sent just before its ping.
 */
public class TransactionManager {

    private final AntiCheatPlugin plugin;

    public TransactionManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /** Sends a ping the client answers with a pong of the same id, and returns that id. */
    public int sendTransaction(Player player, PlayerData data) {
        int id = data.getTransactions().register(System.currentTimeMillis());
        PacketEvents.getAPI().getPlayerManager().sendPacket(player, new WrapperPlayServerPing(id));
        return id;
    }

    /**
     * A pong: the round trip becomes the player's ping, and a velocity or teleport waiting on this
     * id counts from now.
     */
    public void onPong(PlayerData data, int id) {
        long sent = data.getTransactions().confirm(id);
        // A pong for a ping we did not send (or already answered) is ignored.
        if (sent < 0) return;
        long now = System.currentTimeMillis();
        data.setTransactionPing((int) (now - sent));
        if (id == data.getPendingVelocityId()) {
            data.setLastVelocity(now, data.getPendingVelocityHorizontal());
            data.clearPendingVelocity();
        }
        if (id == data.getPendingTeleportId()) {
            data.setTeleportPending(false);
            data.setLastTeleportMillis(now);
            data.clearPendingTeleport();
        }
    }
}
