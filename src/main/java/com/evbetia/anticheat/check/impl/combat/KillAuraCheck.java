/*
 * On each attack packet, measures the smallest angle between the attacker's look direction and the
 * tracked target's mid-height point over recent position samples, and also the yaw and pitch
 * change since the last rotation. A wide angle or a large rotation jump adds one to a buffer;
 * reaching the configured count fails the player and takes two off, while clean attacks take off
 * half a point. All thresholds are read from the "KillAura" config section on every attack.
 */
package com.evbetia.anticheat.check.impl.combat;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.wrapper.play.client.WrapperPlayClientAttack;
import com.evbetia.anticheat.player.PlayerData;
import com.evbetia.anticheat.world.EntityTracker;

public class KillAuraCheck extends Check {

    private static final String SECTION = "KillAura";
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Suspicion score kept across attacks for this player, never allowed below zero.
     */
    private double buffer;

    public KillAuraCheck(PlayerData data) {
        super(data, "KillAura", CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.ATTACK) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();

        WrapperPlayClientAttack wrapper = new WrapperPlayClientAttack(event);
        EntityTracker.Tracked target = plugin.getEntityTracker().get(wrapper.getEntityId());
        // Attacks on entities the tracker does not know are ignored without touching the buffer.
        if (target == null) return;

        double ex = data.getX();
        double ey = data.getY() + EYE_HEIGHT;
        double ez = data.getZ();

        // Look direction unit vector from yaw/pitch
        double yaw = Math.toRadians(data.getYaw());
        double pitch = Math.toRadians(data.getPitch());
        double cosPitch = Math.cos(pitch);
        // Yaw 0 and pitch 0 give (0, 0, 1), looking along +z; yaw 90 gives (-1, 0, 0); a positive
        // pitch tilts the vector downward.
        double lx = -cosPitch * Math.sin(yaw);
        double ly = -Math.sin(pitch);
        double lz = cosPitch * Math.cos(yaw);

        // Only consider target positions within the player's ping window, capped by config
        long now = System.currentTimeMillis();
        int ping = Math.max(0, data.getTransactionPing());
        int rewindCap = cfg.getInt(SECTION, "rewindCapMillis", 600);
        // Rewinds ping plus 50 ms, but no further than the cap; e.g. ping 120 looks back 170 ms,
        // while ping 900 with the default cap looks back 600 ms.
        long windowStart = now - Math.min(ping + 50L, rewindCap);
        // Aims at the vertical middle of the target, sample y plus half its height.
        double half = target.height() / 2.0;

        EntityTracker.Sample[] samples = target.snapshot();
        double bestAngle = Double.MAX_VALUE;
        EntityTracker.Sample newest = null;
        for (EntityTracker.Sample s : samples) {
            if (s == null) continue;
            if (newest == null || s.time > newest.time) newest = s;
            if (s.time >= windowStart) {
                double a = angleTo(ex, ey, ez, lx, ly, lz, s.x, s.y + half, s.z);
                if (a < bestAngle) bestAngle = a;
            }
        }
        // When no sample falls inside the window, falls back to the newest sample of any age; with
        // no samples at all the attack is skipped.
        if (bestAngle == Double.MAX_VALUE) {
            if (newest == null) return;
            bestAngle = angleTo(ex, ey, ez, lx, ly, lz, newest.x, newest.y + half, newest.z);
        }

        double maxAngle = cfg.getDouble(SECTION, "maxAngle", 65.0);
        double yawSnapMin = cfg.getDouble(SECTION, "yawSnapMin", 40.0);
        double pitchSnapMin = cfg.getDouble(SECTION, "pitchSnapMin", 8.0);
        double yawSnap = cfg.getDouble(SECTION, "yawSnap", 140.0);
        double pitchSnap = cfg.getDouble(SECTION, "pitchSnap", 30.0);
        int need = cfg.getInt(SECTION, "buffer", 3);

        // Wrapping keeps a turn across the ±180 seam small: going from 170 to -170 gives a raw
        // difference of -340, which becomes 20.
        float yawDelta = Math.abs(wrapDegrees(data.getYaw() - data.getLastYaw()));
        float pitchDelta = Math.abs(data.getPitch() - data.getLastPitch());

        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[KillAura] angle=%.1f maxAngle=%.1f yawDelta=%.1f pitchDelta=%.1f",
                    bestAngle, maxAngle, yawDelta, pitchDelta));
        }

        boolean badAngle = bestAngle > maxAngle;
        // With defaults, a yaw change above 40 together with a pitch change above 8 counts, as
        // does either axis alone above 140 or 30.
        boolean twoAxisSnap = yawDelta > yawSnapMin && pitchDelta > pitchSnapMin;
        boolean hardSnap = yawDelta > yawSnap || pitchDelta > pitchSnap;

        if (badAngle || twoAxisSnap || hardSnap) {
            buffer += 1.0;
            if (buffer >= need) {
                // The message reports the angle whenever it is too wide, even if a snap also
                // fired; otherwise it reports the two deltas.
                String reason = badAngle
                        ? String.format("hit-without-facing angle=%.1f", bestAngle)
                        : String.format("aim-snap yawD=%.1f pitchD=%.1f", yawDelta, pitchDelta);
                fail(reason);
                // After failing, the buffer drops by two, so with the default need of 3 a
                // continued run of suspicious attacks fails again on every second attack.
                buffer = Math.max(0.0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0.0, buffer - 0.5);
        }
    }

    // Angle in degrees between the look vector and the direction to the given point
    private double angleTo(double ex, double ey, double ez, double lx, double ly, double lz,
                           double px, double py, double pz) {
        double dx = px - ex;
        double dy = py - ey;
        double dz = pz - ez;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A target point within 1e-4 of the eye counts as perfectly faced, avoiding a division by
        // nearly zero.
        if (dist < 1e-4) return 0.0;
        double dot = (lx * dx + ly * dy + lz * dz) / dist;
        // Clamping keeps rounding error from pushing the cosine outside the domain of acos, which
        // would return NaN.
        dot = Math.max(-1.0, Math.min(1.0, dot));
        return Math.toDegrees(Math.acos(dot));
    }

    /**
     * Maps any angle into [-180, 180) by remainder and then at most one shift; e.g. 370 becomes 10
     * and -190 becomes 170.
     */
    private float wrapDegrees(float deg) {
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }
}
