/*
 * Watches movement packets while the player is airborne and counts consecutive updates in which
 * height has not dropped by more than fallEpsilon. Once that count exceeds an ascent budget, which
 * grows with jump boost, each further update adds to a buffer, and enough of them fail the player.
 * Exempt states, recent velocity, low server TPS or a long packet gap call reset, which clears the
 * count and the stored height so the next update only re-seeds it.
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

public class FlyCheck extends Check {

    private static final String SECTION = "Fly";
    /**
     * Consecutive qualifying updates whose vertical change was above -fallEpsilon.
     */
    private int nonFallingTicks;
    private double buffer;
    /**
     * Height from the previous counted update; meaningful only while hasLastY is true.
     */
    private double lastSeenY;
    private boolean hasLastY;

    public FlyCheck(PlayerData data) {
        super(data, "Fly", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean flyingPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION
                || type == PacketType.Play.Client.PLAYER_FLYING;
        if (!flyingPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();
        boolean debug = cfg.getBoolean(SECTION, "debug", false);

        if (data.isMovementExempt(teleportExempt) || data.isFlying() || data.isGliding()
                || data.isInVehicle() || data.isInLiquid() || data.isOnClimbable()
                || data.getLevitationAmplifier() >= 0 || data.isServerOnGround()) {
            if (debug) {
                plugin.getLogger().info(String.format(
                        "[Fly] EXEMPT exempt=%b fly=%b glide=%b veh=%b liq=%b clb=%b lev=%d sGround=%b",
                        data.isMovementExempt(teleportExempt), data.isFlying(), data.isGliding(),
                        data.isInVehicle(), data.isInLiquid(), data.isOnClimbable(),
                        data.getLevitationAmplifier(), data.isServerOnGround()));
            }
            reset();
            return;
        }

        long sinceVelocity = System.currentTimeMillis() - data.getLastVelocityMillis();
        int velocityExempt = cfg.getInt(SECTION, "velocityExemptMillis", 1500);
        // The > 0 test skips players with no recorded velocity, and the >= 0 test ignores a
        // timestamp later than now.
        if (data.getLastVelocityMillis() > 0 && sinceVelocity >= 0 && sinceVelocity < velocityExempt) {
            reset();
            return;
        }

        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        if (!reliable) {
            if (debug) {
                plugin.getLogger().info(String.format("[Fly] UNRELIABLE tps=%.1f gap=%d",
                        plugin.getServerTps(), data.getLastMovePacketGap()));
            }
            reset();
            return;
        }

        // The first update after a reset only records the height, since dy needs two readings.
        if (!hasLastY) {
            lastSeenY = data.getY();
            hasLastY = true;
            return;
        }

        double dy = data.getY() - lastSeenY;
        lastSeenY = data.getY();

        if (debug) {
            plugin.getLogger().info(String.format("[Fly] AIR dy=%.4f nonFalling=%d buffer=%.1f",
                    dy, nonFallingTicks, buffer));
        }

        double fallEpsilon = cfg.getDouble(SECTION, "fallEpsilon", 0.05);
        int ascentBudget = cfg.getInt(SECTION, "ascentBudget", 7);
        if (data.getJumpAmplifier() >= 0) {
            // Each jump boost level adds 5 updates: amplifier 0 raises the default 7 to 12, and
            // amplifier 1 raises it to 17.
            ascentBudget += 5 * (data.getJumpAmplifier() + 1);
        }

        // With the default epsilon 0.05, a drop of 0.03 still counts as not falling; only a drop
        // of 0.05 or more clears the count.
        if (dy > -fallEpsilon) {
            nonFallingTicks++;
        } else {
            nonFallingTicks = 0;
        }

        // With defaults and an empty buffer, the buffer first grows on the 8th straight
        // non-falling update and the player fails on the 10th.
        if (nonFallingTicks > ascentBudget) {
            buffer += 1.0;
            int need = cfg.getInt(SECTION, "buffer", 3);
            if (buffer >= need) {
                fail(String.format("hover nonFalling=%d dy=%.4f budget=%d", nonFallingTicks, dy, ascentBudget));
                buffer = Math.max(0.0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0.0, buffer - 0.5);
        }
    }

    private void reset() {
        nonFallingTicks = 0;
        // Reset only lowers the buffer by one instead of clearing it.
        buffer = Math.max(0.0, buffer - 1.0);
        hasLastY = false;
    }
}
