package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.AnomalySettings;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.player.PlayerData;

/**
 * Learns a per-behavior baseline of horizontal movement speed and flags
 * statistically anomalous bursts.
 *
 * <p><b>Buckets.</b> Movement speed varies with the player's state: walking
 * on the ground, sprinting on the ground, and moving in the air. Three
 * independent buckets are kept, each with its own mean/variance:</p>
 * <ul>
 *   <li>{@link #GROUND_WALK} &mdash; on ground, not sprinting</li>
 *   <li>{@link #GROUND_SPRINT} &mdash; on ground, sprinting</li>
 *   <li>{@link #AIR} &mdash; anything in the air</li>
 * </ul>
 *
 * <p><b>Detection.</b> Each sample computes a z-score against the matching
 * bucket. A deviation only counts while a buffer accumulates; the buffer must
 * cross a threshold before a failure is emitted, so a single spurious spike
 * does not fail.</p>
 *
 * <p><b>Rolling baseline.</b> Samples are skipped entirely while the player is
 * movement-exempt or the server/connection is unreliable. The baseline also
 * excludes any speed above {@link AnomalySettings#learnMaxSpeed()} so spikes
 * cannot inflate the variance. Each bucket's variance has a floor so a
 * constant-speed player cannot divide by ~zero.</p>
 */
public class MovementAnomalyCheck extends Check {

    private static final int GROUND_WALK = 0;
    private static final int GROUND_SPRINT = 1;
    private static final int AIR = 2;

    /**
     * Running statistics per bucket, indexed by GROUND_WALK, GROUND_SPRINT and AIR. m2 is the
     * running sum of squared deviations from the mean, so the sample variance is m2 / (count - 1).
     */
    private final long[] count = new long[3];
    private final double[] mean = new double[3];
    private final double[] m2 = new double[3];
    /** Deviation buffer per bucket; decays when a sample is normal. */
    private final double[] buffer = new double[3];

    public MovementAnomalyCheck(PlayerData data) {
        super(data, "MovementAnomaly", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = (type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);
        if (!positionPacket) return;
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();

        AnomalySettings s = plugin.getDetectionConfig().anomaly();
        int teleportExempt = plugin.getDetectionConfig().speed().teleportExemptMillis();
        // Exempt movement must neither flag nor feed the baseline.
        if (data.isMovementExempt(teleportExempt)) return;

        boolean reliable = plugin.getServerTps() >= s.minTps()
                && data.getLastMovePacketGap() <= s.maxPacketGapMillis();
        if (!reliable) return;

        double dx = data.getX() - data.getLastX();
        double dz = data.getZ() - data.getLastZ();
        double speed = Math.sqrt(dx * dx + dz * dz);
        // Near-zero moves are neither judged nor learned, so standing still cannot pull a bucket's
        // mean toward zero.
        if (speed < s.moveEpsilon()) return;

        // Bucket choice uses the client-reported ground flag, not the server-confirmed one.
        int b = !data.isOnGround() ? AIR : (data.isSprinting() ? GROUND_SPRINT : GROUND_WALK);

        // Detect against the baseline learned so far, BEFORE folding this sample
        // in so a single spike cannot inflate its own standard deviation.
        if (count[b] >= s.minSamples()) {
            // Needs minSamples of at least 2: with count 1, m2 is 0 and this is 0/0.
            double variance = m2[b] / (count[b] - 1);
            // The 1e-8 variance floor keeps std at 1e-4 or more.
            double std = Math.sqrt(Math.max(variance, 1e-8));
            // Only faster-than-baseline deviations count; slower movement decays the buffer like a
            // normal sample.
            double z = (speed - mean[b]) / std;
            if (z > s.zThreshold()) {
                // Accumulate; only emit once the buffer crosses the threshold,
                // so a lone spike from a transient disturbance cannot fail.
                buffer[b] += 1;
                if (buffer[b] >= s.buffer()) {
                    fail(String.format("bucket=%d speed=%.3f mean=%.3f std=%.3f z=%.2f",
                            b, speed, mean[b], std, z));
                    // Dropping by 2 instead of resetting lets sustained anomalies keep failing.
                    // With a buffer setting of 3, a fail leaves 1, so two more anomalies fail
                    // again.
                    buffer[b] = Math.max(0, buffer[b] - 2);
                }
            } else {
                buffer[b] = Math.max(0, buffer[b] - 1);
            }
        }

        // Only fold plausible samples into the baseline; anything above the
        // learn ceiling would inflate the variance.
        if (speed <= s.learnMaxSpeed()) {
            // Welford update. With mean 0.2 and count going to 2 on speed 0.3: delta 0.1, mean
            // 0.25, delta2 0.05, m2 grows by 0.005.
            count[b]++;
            double delta = speed - mean[b];
            mean[b] += delta / count[b];
            double delta2 = speed - mean[b];
            m2[b] += delta * delta2;
        }
    }

    /** True once any bucket has at least one learned sample. */
    public boolean hasLearned() {
        return count[GROUND_WALK] + count[GROUND_SPRINT] + count[AIR] > 0;
    }

    // --- baseline snapshot/restore ---

    public long[] anomalyCount() { return count.clone(); }
    /**
     * Array clones are copies, so callers cannot alter the live baseline.
     */
    public double[] anomalyMean() { return mean.clone(); }
    public double[] anomalyM2() { return m2.clone(); }

    /** Restore the rolling baseline; no-op if the saved shape does not match. */
    public void restoreAnomaly(long[] savedCount, double[] savedMean, double[] savedM2) {
        // Only the baseline is restored; deviation buffers keep their current values.
        if (savedCount == null || savedCount.length != count.length
                || savedMean == null || savedMean.length != mean.length
                || savedM2 == null || savedM2.length != m2.length) return;
        // Copied into the existing arrays, so later changes to the saved arrays do not reach this
        // check.
        System.arraycopy(savedCount, 0, count, 0, count.length);
        System.arraycopy(savedMean, 0, mean, 0, mean.length);
        System.arraycopy(savedM2, 0, m2, 0, m2.length);
    }
}
