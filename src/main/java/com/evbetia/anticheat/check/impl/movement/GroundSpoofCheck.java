/*
 * On position and flying packets, compares the client-reported on-ground flag with the server-side
 * ground state and counts updates where the client claims ground the server does not see. Reaching
 * the GroundSpoof buffer threshold, default 5, fails the player and takes two off; agreeing
 * updates remove one.
 */
package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.player.PlayerData;

public class GroundSpoofCheck extends Check {

    private double buffer;

    public GroundSpoofCheck(PlayerData data) {
        super(data, "GroundSpoof", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_FLYING;
        if (!positionPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        // The enable switch is read from the "Ground" section, while debug and buffer come from
        // "GroundSpoof".
        if (!plugin.getDetectionConfig().getBoolean("Ground", "enabled", true)) return;

        int teleportExempt = plugin.getDetectionConfig().speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt)) {
            // Exempt movement clears the buffer entirely, whereas the other branches only decay
            // it.
            buffer = 0;
            return;
        }

        boolean clientGround = data.isOnGround();
        boolean serverGround = data.isServerOnGround();
        boolean debug = plugin.getDetectionConfig().getBoolean("GroundSpoof", "debug", false);

        if (clientGround && !serverGround) {
            buffer += 1.0;
            int threshold = plugin.getDetectionConfig().getInt("GroundSpoof", "buffer", 5);
            if (debug) {
                plugin.getLogger().info(String.format(
                        "[GroundSpoof] clientGround=true serverGround=false buffer=%.1f/%d",
                        buffer, threshold));
            }
            if (buffer >= threshold) {
                fail("client onGround=true but no supporting block detected");
                // With threshold 5, the buffer falls to 3 after a failure, so two more consecutive
                // mismatches fail again.
                buffer = Math.max(0.0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0.0, buffer - 1.0);
        }
    }
}
