/*
 * On position packets, looks for a player who is in liquid but not swimming, submerged, climbing
 * or on server-side ground, and who moves sideways while keeping height nearly constant. Each such
 * update adds one to a buffer, and reaching the configured count fails the player; other updates,
 * including exempt ones, take one off.
 */
package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.player.PlayerData;

public class JesusCheck extends Check {

    private static final String SECTION = "Jesus";
    private double buffer;

    public JesusCheck(PlayerData data) {
        super(data, "Jesus", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!positionPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();
        // Leaving liquid or meeting any exemption decays the buffer by one rather than clearing
        // it.
        if (data.isMovementExempt(teleportExempt) || data.isOnClimbable() || data.isSwimming() || data.isSubmerged()
                || !data.isInLiquid() || data.isServerOnGround()) {
            buffer = Math.max(0.0, buffer - 1.0);
            return;
        }

        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        // Unreliable updates return without touching the buffer, unlike the exemption branch.
        if (!reliable) return;

        double dx = data.getX() - data.getLastX();
        double dy = data.getY() - data.getLastY();
        double dz = data.getZ() - data.getLastZ();
        // Horizontal distance since the last position; e.g. dx 0.2 and dz 0.1 give about 0.224.
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        double moveEpsilon = cfg.getDouble(SECTION, "moveEpsilon", 0.05);
        double sinkEpsilon = cfg.getDouble(SECTION, "sinkEpsilon", 0.02);
        int need = cfg.getInt(SECTION, "buffer", 5);

        // With defaults, a sideways move of 0.1 with dy 0.01 counts, while a sink of 0.03 or a
        // sideways move of only 0.04 does not.
        boolean stayingLevel = Math.abs(dy) < sinkEpsilon;
        boolean moving = horizontal > moveEpsilon;

        if (stayingLevel && moving) {
            buffer += 1.0;
            if (buffer >= need) {
                fail(String.format("onLiquid dy=%.4f h=%.3f", dy, horizontal));
                buffer = Math.max(0.0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0.0, buffer - 1.0);
        }
    }
}
