package com.evbetia.anticheat.persistence;

/**
 * A player's persisted record. Mutable POJO so GSON serializes it natively.
 */
public class PlayerRecord {
    public int flags;
    public int kicks;
    // MovementAnomalyCheck's learned baseline; null until one has been captured.
    public long[] anomalyCount;
    public double[] anomalyMean;
    public double[] anomalyM2;

    /** True when an anomaly baseline was stored and is usable (all three arrays present, each of length 3). */
    public boolean hasAnomalyBaseline() {
        // Any null array or any length other than 3 counts as no baseline, so restore is skipped.
        return anomalyCount != null && anomalyCount.length == 3
            && anomalyMean  != null && anomalyMean.length  == 3
            && anomalyM2    != null && anomalyM2.length    == 3;
    }
}
