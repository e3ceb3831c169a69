package com.evbetia.anticheat.packet;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.libs.pe.api.event.PacketListenerAbstract;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.event.PacketSendEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.world.Location;
import com.evbetia.anticheat.libs.pe.api.util.Vector3d;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientPong;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.server.WrapperPlayServerEntityVelocity;
import com.evbetia.anticheat.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Feeds each tracked player's packets into their PlayerData and checks, and ties the knockback and
 * teleports the server sends to the transaction that confirms them.
 */
public class PacketListenerImpl extends PacketListenerAbstract {

    private final AntiCheatPlugin plugin;

    public PacketListenerImpl(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;

        if (event.getPacketType() == PacketType.Play.Client.PONG) {
            plugin.getTransactionManager().onPong(data, new WrapperPlayClientPong(event).getId());
            return;
        }

        // PlayerData is updated before the checks run, so they judge this packet's values.
        if (WrapperPlayClientPlayerFlying.isFlying(event.getPacketType())) {
            WrapperPlayClientPlayerFlying flying = new WrapperPlayClientPlayerFlying(event);
            long now = System.currentTimeMillis();
            // The first packet keeps the one-tick default gap.
            if (data.getLastMovePacketMillis() > 0) data.setLastMovePacketGap(now - data.getLastMovePacketMillis());
            data.setLastMovePacketMillis(now);
            Location loc = flying.getLocation();
            // A packet without a position still carries onGround; the position stays where it was.
            if (flying.hasPositionChanged()) {
                data.updatePosition(loc.getX(), loc.getY(), loc.getZ(), flying.isOnGround());
            } else {
                data.updatePosition(data.getX(), data.getY(), data.getZ(), flying.isOnGround());
            }
            if (flying.hasRotationChanged()) data.updateRotation(loc.getYaw(), loc.getPitch());
        }

        DetectionConfig cfg = plugin.getDetectionConfig();
        for (Check check : data.getChecks()) {
            if (cfg.isEnabled(check.getName())) check.onPacket(event);
        }
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;

        if (event.getPacketType() == PacketType.Play.Server.ENTITY_VELOCITY) {
            WrapperPlayServerEntityVelocity velocity = new WrapperPlayServerEntityVelocity(event);
            // Only knockback of the player's own entity bears on their movement.
            if (velocity.getEntityId() != player.getEntityId()) return;
            Vector3d v = velocity.getVelocity();
            double horizontal = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
            // The ping follows the velocity packet, so its pong means the client has the velocity.
            event.getTasksAfterSend().add(() ->
                    data.setPendingVelocity(plugin.getTransactionManager().sendTransaction(player, data), horizontal));
        } else if (event.getPacketType() == PacketType.Play.Server.PLAYER_POSITION_AND_LOOK) {
            data.setTeleportPending(true);
            event.getTasksAfterSend().add(() ->
                    data.setPendingTeleport(plugin.getTransactionManager().sendTransaction(player, data)));
        }
    }
}
