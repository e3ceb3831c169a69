/*
 * On each attack packet, measures the distance from the attacker's eye point to the target's box
 * at recent tracked positions and keeps the smallest, falling back to the newest sample when none
 * is recent. A distance over maxReach plus tolerance adds one to a buffer; reaching the configured
 * count fails the player and takes two off, while a legal hit removes a full point. Attacks on
 * untracked targets, or within a second of a teleport, are skipped.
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

public class ReachCheck extends Check {

    private static final String SECTION = "Reach";
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Per-player score across attacks, floored at zero.
     */
    private double buffer;

    public ReachCheck(PlayerData data) {
        super(data, "Reach", CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.ATTACK) {
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        boolean debug = cfg.getBoolean(SECTION, "debug", false);

        WrapperPlayClientAttack wrapper = new WrapperPlayClientAttack(event);
        int targetId = wrapper.getEntityId();

        EntityTracker.Tracked target = plugin.getEntityTracker().get(targetId);
        if (target == null) {
            if (debug) plugin.getLogger().info("[Reach] target " + targetId + " NOT tracked");
            return;
        }

        // Attacks within 1000 ms of the last recorded teleport are skipped and leave the buffer
        // unchanged.
        if (System.currentTimeMillis() - data.getLastTeleportMillis() < 1000L) {
            if (debug) plugin.getLogger().info("[Reach] skipped: recently teleported");
            return;
        }

        double maxReach = cfg.getDouble(SECTION, "maxReach", 3.0);
        double tolerance = cfg.getDouble(SECTION, "tolerance", 0.4);
        int rewindCapMillis = cfg.getInt(SECTION, "rewindCapMillis", 600);
        int need = cfg.getInt(SECTION, "buffer", 3);

        double ex = data.getX();
        double ey = data.getY() + EYE_HEIGHT;
        double ez = data.getZ();

        // Only consider target positions within the player's ping window, capped by config
        long now = System.currentTimeMillis();
        int ping = Math.max(0, data.getTransactionPing());
        // The window is ping plus 50 ms, capped by rewindCapMillis; e.g. ping 80 looks back 130
        // ms.
        long windowStart = now - Math.min(ping + 50L, rewindCapMillis);

        double halfWidth = target.width() / 2.0;
        double height = target.height();

        EntityTracker.Sample[] samples = target.snapshot();
        double best = Double.MAX_VALUE;
        EntityTracker.Sample newest = null;
        for (EntityTracker.Sample s : samples) {
            if (s == null) continue;
            if (newest == null || s.time > newest.time) newest = s;
            if (s.time >= windowStart) {
                // Taking the minimum over the window gives the player the most favourable target
                // position seen in that span.
                double d = distanceToBox(ex, ey, ez, s.x, s.y, s.z, halfWidth, height);
                if (d < best) best = d;
            }
        }

        if (best == Double.MAX_VALUE) {
            if (newest == null) return;
            best = distanceToBox(ex, ey, ez, newest.x, newest.y, newest.z, halfWidth, height);
        }

        // With defaults, 3.0 plus 0.4 allows up to 3.4 blocks.
        double allowed = maxReach + tolerance;

        if (debug) {
            plugin.getLogger().info(String.format(
                    "[Reach] best=%.3f allowed=%.3f ping=%dms buffer=%.1f bypass=%b",
                    best, allowed, ping, buffer, data.isBypass()));
        }

        if (best > allowed) {
            buffer += 1.0;
            if (buffer >= need) {
                fail(String.format("reach=%.3f allowed=%.3f ping=%dms", best, allowed, ping));
                buffer = Math.max(0.0, buffer - 2.0);
            }
        } else {
            // Legal hits remove a full point, so strictly alternating legal and illegal hits never
            // build the buffer past one.
            buffer = Math.max(0.0, buffer - 1.0);
        }
    }

    // Distance from the eye point to the target's bounding box
    private double distanceToBox(double ex, double ey, double ez, double sx, double sy, double sz,
                                 double halfWidth, double height) {
        // The box is centred on the sample's x and z, extending halfWidth each way, and runs from
        // sample y up by height; each axis gap is zero when the eye lies inside that range. E.g.
        // an eye 3.5 blocks away in x from a target of width 0.6 gives dx 3.2.
        double dx = Math.max(Math.abs(ex - sx) - halfWidth, 0.0);
        double dz = Math.max(Math.abs(ez - sz) - halfWidth, 0.0);
        double dy;
        if (ey < sy) {
            dy = sy - ey;
        } else if (ey > sy + height) {
            dy = ey - (sy + height);
        } else {
            dy = 0.0;
        }
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
