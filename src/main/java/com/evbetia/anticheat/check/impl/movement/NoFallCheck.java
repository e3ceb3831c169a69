package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.player.PlayerData;

/**
 * A carrier for violations reported by {@link NoFallTracker}; it owns the
 * buffer so the tracker can route a failure through the check's
 * {@code fail} path by calling {@link #reportEvasion(double)}.
 */
public class NoFallCheck extends Check {

    private double buffer;

    public NoFallCheck(PlayerData data) {
        super(data, "NoFall", CheckType.MOVEMENT);
    }

    /** Report one fall-damage evasion (buffered). */
    public void reportEvasion(double fallDistance) {
        DetectionConfig cfg = AntiCheatPlugin.getInstance().getDetectionConfig();
        // With the default of 1, the first reported evasion fails.
        int need = cfg.getInt("NoFall", "buffer", 1);
        buffer += 1;
        if (buffer >= need) {
            fail(String.format("fall-damage evaded fallDist=%.2f (no damage taken)", fallDistance));
            // With the default need of 1, the buffer drops back to 0 after each fail.
            buffer = Math.max(0, buffer - 2);
        }
    }
}
