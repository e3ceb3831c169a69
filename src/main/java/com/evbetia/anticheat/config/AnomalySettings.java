/*
 * Immutable tuning values for the MovementAnomaly detection, filled by DetectionConfig.
 */
package com.evbetia.anticheat.config;

public record AnomalySettings(
        int minSamples,
        double zThreshold,
        double learnMaxSpeed,
        double moveEpsilon,
        int buffer,
        double minTps,
        int maxPacketGapMillis
) {}
