/*
 * Keeps a violation level for each check, keyed by check name, that rises by one per violation and
 * drains linearly at 0.5 per second; decay is applied lazily whenever a level is read or added to.
 */
package com.evbetia.anticheat.violation;

import com.evbetia.anticheat.check.Check;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks violations for all checks that use it.
 */
public class ViolationManager {
    private static final double DECAY_PER_SECOND = 0.5;

    private static final class Entry {
        double level;
        long lastUpdate = System.currentTimeMillis();
    }

    private final Map<String, Entry> violations = new HashMap<>();

    public double addViolation(Check check) {
        Entry e = violations.computeIfAbsent(check.getName(), k -> new Entry());
        decay(e);
        e.level += 1.0;
        e.lastUpdate = System.currentTimeMillis();
        return e.level;
    }

    public void clear() {
        violations.clear();
    }

    public double getViolations(String checkName) {
        Entry e = violations.get(checkName);
        if (e == null) return 0.0;
        decay(e);
        return e.level;
    }

    private void decay(Entry e) {
        long now = System.currentTimeMillis();
        double seconds = (now - e.lastUpdate) / 1000.0;
        if (seconds <= 0) return;
        // Example: a level of 3.0 left untouched for 4 seconds drops to 1.0; after 10 seconds it
        // is clamped at 0 instead of going negative.
        e.level = Math.max(0.0, e.level - seconds * DECAY_PER_SECOND);
        e.lastUpdate = now;
    }
}
