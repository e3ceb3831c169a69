package com.evbetia.anticheat.config;

/**
 * Immutable settings for the {@code Speed} check.
 */
public record SpeedSettings(
        /** Base walking speed, blocks/tick. */
        double baseSpeed,
        /** Sprint multiplier on base speed. */
        double sprintMultiplier,
        /** Horizontal air-control acceleration per tick when airborne. */
        double airSpeed,
        /** Ground slipperiness friction constant. */
        double frictionBase,
        /** Multiplier per Speed potion level. */
        double speedEffectPerLevel,
        /** Extra forward speed granted on the sprint-jump tick. */
        double sprintJumpBoost,
        /** Extra horizontal multiplier granted by the Jump Boost potion. */
        double jumpBoostMultiplier,
        /** Absolute slack added on top of the computed limit, blocks. */
        double tolerance,
        /** Flags required before enforcement. */
        int buffer,
        /** Cooldown after a teleport during which the check does not apply. */
        int teleportExemptMillis,
        /** Below this TPS the check skips evaluation. */
        double minTps,
        /** Above this inter-packet gap the check skips evaluation. */
        int maxPacketGapMillis,
        /** Recency window in which a velocity/knockback packet grants leniency. */
        int velocityWindowMillis) {
}
