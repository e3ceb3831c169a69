package com.evbetia.anticheat.world;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Records a short per-entity position history.
 *
 * Each {@link #update()} appends the current position of every online player
 * and of each living entity within {@value #RANGE} blocks of them to a
 * fixed-size ring buffer for that entity.
 *
 * Trackers for entities not seen for {@value #STALE_MS} ms are dropped so the
 * map doesn't grow without bound.
 */
public class EntityTracker {

    /** Ring buffer length. */
    private static final int HISTORY = 20;
    /** Track any living entity within this radius of a player. */
    private static final double RANGE = 8.0;
    /** Drop entities not seen for this long. */
    private static final long STALE_MS = 2000L;

    /** One recorded sample: time + position of the entity. */
    public static final class Sample {
        public final long time;
        public final double x;
        public final double y;
        public final double z;

        Sample(long time, double x, double y, double z) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** Per-entity history plus the entity's last known size. */
    public static final class Tracked {
        /**
         * Oldest sample is overwritten once full; idx is the next slot to write, which is the
         * oldest after 20 records.
         */
        private final Sample[] ring = new Sample[HISTORY];
        private int idx;
        /**
         * Default size is used until the first record.
         */
        private volatile double width = 0.6;
        private volatile double height = 1.8;
        private volatile long lastSeen;

        synchronized void record(long time, double x, double y, double z, double w, double h) {
            ring[idx] = new Sample(time, x, y, z);
            // After sample 20 idx wraps to 0, e.g. (19 + 1) % 20 = 0.
            idx = (idx + 1) % HISTORY;
            width = w;
            height = h;
            lastSeen = time;
        }

        /** Copy of the raw ring buffer; slots not yet written are null. */
        public synchronized Sample[] snapshot() {
            // Slots are in ring order, not time order; sort by Sample.time. Samples are immutable,
            // so sharing them is fine.
            return ring.clone();
        }

        public double width() {
            return width;
        }

        public double height() {
            return height;
        }

        long lastSeen() {
            return lastSeen;
        }
    }

    /** entityId → history. */
    private final Map<Integer, Tracked> byId = new ConcurrentHashMap<>();

    /**
     * Records one sample for each living entity near an online player and
     * prunes stale trackers.
     */
    public void update() {
        long now = System.currentTimeMillis();
        // Per-update set, so an entity near several players is recorded once per update.
        Set<Integer> seen = new HashSet<>();

        for (Player p : Bukkit.getOnlinePlayers()) {
            // The player itself is recorded, since a Player is a LivingEntity.
            record(p, now, seen);
            // Arguments are half-extents, so this is a 16-block box, not a sphere.
            for (Entity e : p.getNearbyEntities(RANGE, RANGE, RANGE)) {
                record(e, now, seen);
            }
        }

        // Prune trackers for entities that stopped appearing near any player.
        byId.entrySet().removeIf(en -> now - en.getValue().lastSeen() > STALE_MS);
    }

    private void record(Entity e, long now, Set<Integer> seen) {
        if (!(e instanceof LivingEntity)) return; // skip dropped items, projectiles, etc.
        if (!seen.add(e.getEntityId())) return;   // already recorded this update (overlapping radii)

        Location l = e.getLocation();
        byId.computeIfAbsent(e.getEntityId(), k -> new Tracked())
                .record(now, l.getX(), l.getY(), l.getZ(), e.getWidth(), e.getHeight());
    }

    /** Returns the history for an entity, or null if never tracked / pruned. */
    public Tracked get(int entityId) {
        return byId.get(entityId);
    }
}
