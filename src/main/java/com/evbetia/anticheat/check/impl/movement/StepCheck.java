/*
 * Flags a single upward move taller than the configured maxStep when the server-confirmed ground
 * state is true on both the previous and the current position packet. lastGround carries that
 * state between packets and is refreshed on every path past the packet-type filter. Hits add to a
 * buffer, and fail fires once it reaches the configured count, while misses and exempt packets
 * decay it by one.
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

/**
 * Detects stepping up more than allowed: a single upward move taller than
 * {@code maxStep} between two packets where the player was on the
 * server-confirmed ground both before and after.
 */
public class StepCheck extends Check {

    private static final String SECTION = "Step";

    /**
     * Previous packet's SERVER ground state. It starts true, so the first counted packet only
     * needs current server ground.
     */
    private boolean lastGround = true;
    private double buffer;

    public StepCheck(PlayerData data) {
        super(data, "Step", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = (type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);
        if (!positionPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt)
                || data.isInLiquid()
                || data.isOnClimbable()
                || data.getLevitationAmplifier() >= 0) {
            // Refresh the ground state even while skipping, so the next counted packet compares
            // against the real prior state rather than a stale one.
            lastGround = data.isServerOnGround();
            buffer = Math.max(0, buffer - 1);
            return;
        }

        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);

        if (!reliable) {
            // An unreliable window refreshes lastGround but leaves the buffer unchanged, neither
            // adding nor decaying.
            lastGround = data.isServerOnGround();
            return;
        }

        boolean serverGround = data.isServerOnGround();
        double dy = data.getY() - data.getLastY();
        double maxStep = cfg.getDouble(SECTION, "maxStep", 0.7);
        // With the default need of 1, the first qualifying step fails immediately.
        int need = cfg.getInt(SECTION, "buffer", 1);

        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[Step] dy=%.3f maxStep=%.2f lastGround=%b serverGround=%b",
                    dy, maxStep, lastGround, serverGround));
        }

        // Example: dy 1.0 against maxStep 0.7, grounded before and after, counts; a jump whose
        // current packet is airborne does not, because serverGround is false.
        if (lastGround && serverGround && dy > maxStep) {
            buffer += 1;
            if (buffer >= need) {
                fail(String.format("stepped dy=%.3f maxStep=%.2f",
                        dy, maxStep));
                // With need 1, the buffer goes from 1 to 0 here, so the next qualifying step fails
                // again.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }

        // This runs after the comparison so that lastGround holds the previous packet's state
        // during it.
        lastGround = serverGround;
    }
}
