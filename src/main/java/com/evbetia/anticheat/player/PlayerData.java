package com.evbetia.anticheat.player;

import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.latency.TransactionTracker;
import com.evbetia.anticheat.violation.ViolationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Per-player state for one session. PlayerDataManager creates it on join, fills its checks and
 * drops it on quit, so nothing here outlives a disconnect except what PersistenceManager captures.
 */
public class PlayerData {

    private final UUID uuid;
    private final ViolationManager violationManager;
    private final List<Check> checks;

    // Rotation tracking
    private float yaw, pitch;
    /**
     * These start at 0, so unlike position, the first updateRotation delta is measured from yaw 0
     * / pitch 0.
     */
    private float lastYaw, lastPitch;

    // Position tracking. lastX/Y/Z are seeded equal to x/y/z on the first update,
    // so the first sample is a zero-distance move.
    private double x, y, z;
    private double lastX, lastY, lastZ;
    private boolean onGround;
    private boolean positionInitialized;

    private int transactionPing;

    // Real elapsed time between this player's last two movement packets, in ms.
    // Defaults to 50 (one tick) until the first sample.
    private long lastMovePacketMillis;
    /**
     * A one-tick default keeps gap-based math sane before two packets have arrived.
     */
    private volatile long lastMovePacketGap = 50;

    // ------------------------------------------------------------------
    // Written and read from different threads; volatile gives the
    // cross-thread visibility guarantee.
    // ------------------------------------------------------------------

    // Speed / Jump Boost amplifier: 0 = level I, 1 = level II, -1 = absent.
    private volatile int speedAmplifier = -1;
    private volatile int jumpAmplifier  = -1;
    private volatile boolean flying;
    private volatile boolean gliding;
    private volatile boolean inVehicle;
    private volatile boolean sprinting;
    private volatile boolean serverOnGround;
    /**
     * Used until the block under the player is first sampled.
     */
    private volatile double  groundSlipperiness = 0.6; // block under the player
    private volatile boolean inLiquid;            // feet/body in water or lava
    private volatile boolean submerged;
    private volatile boolean swimming;
    private volatile boolean onClimbable;         // on a ladder/vine/etc.
    private volatile boolean usingItem;           // mid item-use
    private volatile int levitationAmplifier = -1; // -1 = absent

    // NoFall: time of the last damaging fall.
    private volatile long lastFallDamageMillis;

    // Server-side fall-distance mirror.
    private double serverFallDistance;
    /**
     * Any comparison with NaN is false, so test it with Double.isNaN rather than ==.
     */
    private double lastSampledY = Double.NaN;   // last sampled Y (NaN = unsampled)
    // Whether the current sample run is airborne.
    private boolean fallWasAirborne;

    // A confirmed fall awaiting its damage decision, and when it was recorded.
    private double pendingNoFallFall;
    private long pendingNoFallMillis;

    // Server-sent knockback: when it arrived and its horizontal speed.
    private volatile long   lastVelocityMillis;
    private volatile double lastVelocityHorizontal;
    
    private volatile long lastTeleportMillis; // for post-teleport exemptions

    // Whether absolute-movement checks are suppressed for this player: flying, gliding,
    // in a vehicle, a teleport pending, or still inside the post-teleport window.
    public boolean isMovementExempt(int teleportExemptMillis) {
        // Each volatile is read separately, so the combination is not an atomic snapshot. Example:
        // teleportExemptMillis 1000, teleport stamped at 10000; exempt through 10999, not at
        // 11000.
        return flying || gliding || inVehicle || teleportPending
            || (System.currentTimeMillis() - lastTeleportMillis) < teleportExemptMillis;
    }

    // Confirmation-transaction state and the pending velocity/teleport
    // correlation fields. See TransactionTracker.
    private final TransactionTracker transactions = new TransactionTracker();
    /**
     * -1 means no velocity/teleport is awaiting confirmation; clearPendingVelocity and
     * clearPendingTeleport restore it.
     */
    private volatile int pendingVelocityId = -1;          // id of the confirmation after the active velocity
    private volatile double pendingVelocityHorizontal;    // its imparted horizontal speed
    private volatile int pendingTeleportId = -1;          // id of the confirmation after the active position

    // Set while a forced server re-position is awaiting sync.
    private volatile boolean teleportPending;

    // Set by an admin to suspend all checks for this player.
    private volatile boolean bypass;

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        this.violationManager = new ViolationManager();
        this.checks = new ArrayList<>();
        // Stamping join time means movement checks are exempt for the first teleportExemptMillis
        // after joining.
        this.lastTeleportMillis = System.currentTimeMillis(); // join counts as a re-sync
    }

    public UUID getUuid() { return uuid; }
    /**
     * Bukkit.getPlayer returns null once the player is offline, so callers must handle null.
     */
    public Player getPlayer() { return Bukkit.getPlayer(uuid); }
    public ViolationManager getViolationManager() { return violationManager; }
    /**
     * The live, mutable list. PersistenceManager scans it for MovementAnomalyCheck on capture and
     * restore.
     */
    public List<Check> getChecks() { return checks; }

    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public float getLastYaw() { return lastYaw; }
    public float getLastPitch() { return lastPitch; }

    /**
     * Shifts before storing, so last* always holds the previous packet's values.
     */
    public void updateRotation(float newYaw, float newPitch) {
        this.lastYaw = this.yaw;
        this.lastPitch = this.pitch;
        this.yaw = newYaw;
        this.pitch = newPitch;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getLastX() { return lastX; }
    public double getLastY() { return lastY; }
    public double getLastZ() { return lastZ; }
    public boolean isOnGround() { return onGround; }

    /**
     * Shift the current position into last and store the new one.
     * On the first call for this player, seeds both to the same value so the
     * initial delta is zero rather than the distance from the 0/0/0 default.
     */
    public void updatePosition(double newX, double newY, double newZ, boolean newOnGround) {
        // Without seeding, the first move would measure the full distance from 0/0/0 and could
        // look like a huge jump.
        if (!positionInitialized) {
            this.lastX = this.x = newX;
            this.lastY = this.y = newY;
            this.lastZ = this.z = newZ;
            this.onGround = newOnGround;
            this.positionInitialized = true;
            return;
        }
        this.lastX = this.x;
        this.lastY = this.y;
        this.lastZ = this.z;
        this.x = newX;
        this.y = newY;
        this.z = newZ;
        this.onGround = newOnGround;
    }

    public int getTransactionPing() { return transactionPing; }
    public void setTransactionPing(int ping) { this.transactionPing = ping; }

    public long getLastMovePacketMillis() { return lastMovePacketMillis; }
    public void setLastMovePacketMillis(long millis) { this.lastMovePacketMillis = millis; }
    public long getLastMovePacketGap() { return lastMovePacketGap; }
    public void setLastMovePacketGap(long gap) { this.lastMovePacketGap = gap; }

    public int getSpeedAmplifier() { return speedAmplifier; }
    public void setSpeedAmplifier(int amplifier) { this.speedAmplifier = amplifier; }
    public int getJumpAmplifier() { return jumpAmplifier; }
    public void setJumpAmplifier(int amplifier) { this.jumpAmplifier = amplifier; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean gliding) { this.gliding = gliding; }
    public boolean isInVehicle() { return inVehicle; }
    public void setInVehicle(boolean inVehicle) { this.inVehicle = inVehicle; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isServerOnGround() { return serverOnGround; }
    public void setServerOnGround(boolean serverOnGround) { this.serverOnGround = serverOnGround; }
    public double getGroundSlipperiness() { return groundSlipperiness; }
    public void setGroundSlipperiness(double slipperiness) { this.groundSlipperiness = slipperiness; }
    public boolean isInLiquid() { return inLiquid; }
    public void setInLiquid(boolean inLiquid) { this.inLiquid = inLiquid; }
    public boolean isSubmerged() { return submerged; }
    public void setSubmerged(boolean submerged) { this.submerged = submerged; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isOnClimbable() { return onClimbable; }
    public void setOnClimbable(boolean onClimbable) { this.onClimbable = onClimbable; }
    public boolean isUsingItem() { return usingItem; }
    public void setUsingItem(boolean usingItem) { this.usingItem = usingItem; }
    public int getLevitationAmplifier() { return levitationAmplifier; }
    public void setLevitationAmplifier(int amplifier) { this.levitationAmplifier = amplifier; }
    public long getLastFallDamageMillis() { return lastFallDamageMillis; }
    public void setLastFallDamageMillis(long millis) { this.lastFallDamageMillis = millis; }
    public double getServerFallDistance() { return serverFallDistance; }
    public void setServerFallDistance(double d) { this.serverFallDistance = d; }
    public double getLastSampledY() { return lastSampledY; }
    public void setLastSampledY(double y) { this.lastSampledY = y; }
    public boolean isFallWasAirborne() { return fallWasAirborne; }
    public void setFallWasAirborne(boolean airborne) { this.fallWasAirborne = airborne; }
    public double getPendingNoFallFall() { return pendingNoFallFall; }
    public void setPendingNoFallFall(double dist) { this.pendingNoFallFall = dist; }
    public long getPendingNoFallMillis() { return pendingNoFallMillis; }
    public void setPendingNoFallMillis(long millis) { this.pendingNoFallMillis = millis; }
    public long getLastVelocityMillis() { return lastVelocityMillis; }
    public double getLastVelocityHorizontal() { return lastVelocityHorizontal; }
    /**
     * Two separate volatile writes; a concurrent reader can see the new time with the old speed or
     * the reverse.
     */
    public void setLastVelocity(long millis, double horizontal) {
        this.lastVelocityMillis = millis; this.lastVelocityHorizontal = horizontal;
    }
    public long getLastTeleportMillis() { return lastTeleportMillis; }
    public void setLastTeleportMillis(long millis) { this.lastTeleportMillis = millis; }

    public boolean isBypass() { return bypass; }
    public void setBypass(boolean bypass) { this.bypass = bypass; }

    public TransactionTracker getTransactions() { return transactions; }
    public int getPendingVelocityId() { return pendingVelocityId; }
    public double getPendingVelocityHorizontal() { return pendingVelocityHorizontal; }
    public void setPendingVelocity(int id, double horizontal) {
        this.pendingVelocityId = id; this.pendingVelocityHorizontal = horizontal;
    }
    /**
     * Restores the same sentinels the fields start with: id -1 and speed 0.
     */
    public void clearPendingVelocity() { this.pendingVelocityId = -1; this.pendingVelocityHorizontal = 0D; }
    public int getPendingTeleportId() { return pendingTeleportId; }
    public void setPendingTeleport(int id) { this.pendingTeleportId = id; }
    public boolean isTeleportPending() { return teleportPending; }
    public void setTeleportPending(boolean pending) { this.teleportPending = pending; }
    /**
     * Only resets the id; teleportPending is a separate flag changed through setTeleportPending.
     */
    public void clearPendingTeleport() { this.pendingTeleportId = -1; }

}
