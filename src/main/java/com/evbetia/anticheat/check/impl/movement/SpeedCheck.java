package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.SpeedSettings;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.player.PlayerData;

/**
 * Detects horizontal speed above what the current environment permits.
 *
 * <p><b>Approach.</b> Each position packet yields the horizontal delta. The
 * predicted speed is the previous speed times friction plus an acceleration
 * term; on the ground the acceleration is scaled by
 * {@code (0.6 / slipperiness)^3}. Sprint-jumps, jump boost and recent
 * knockback ({@link PlayerData#getLastVelocityHorizontal}) widen the
 * allowance.</p>
 *
 * <p>Reliability gating (TPS + packet cadence) applies to the fail decision:
 * a sample in an unreliable window never counts as over the limit.</p>
 */
public class SpeedCheck extends Check {

    /** Default block slipperiness. */
    private static final double DEFAULT_FRICTION = 0.6;
    /**
     * State carried from the previous sample. It starts as grounded on default friction, so the
     * first prediction uses ground momentum.
     */
    private double lastSpeed;
    private boolean lastOnGround = true;
    private double lastSlipperiness = DEFAULT_FRICTION;
    private double buffer;

    public SpeedCheck(PlayerData data) {
        super(data, "Speed", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = (type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);
        if (!positionPacket) return;
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();

        SpeedSettings s = plugin.getDetectionConfig().speed();
        long now = System.currentTimeMillis();

        double dx = data.getX() - data.getLastX();
        double dz = data.getZ() - data.getLastZ();
        double speed = Math.sqrt(dx * dx + dz * dz);
        boolean onGround = data.isOnGround();

        // While exempt, don't predict or fail, but keep the carried history
        // current so the first counted delta afterwards is checked against
        // the movement that actually happened.
        if (data.isMovementExempt(s.teleportExemptMillis())) {
            carry(speed, onGround, data.getGroundSlipperiness());
            return;
        }

        boolean sprinting = data.isSprinting();
        int speedAmp = data.getSpeedAmplifier();

        // With ground sampling enabled, use the server-confirmed ground state
        // and block slipperiness; otherwise trust the client's claim and the
        // default friction.
        boolean groundSampling = plugin.getDetectionConfig().getBoolean("Ground", "enabled", true);
        boolean ground = groundSampling ? data.isServerOnGround() : onGround;
        double slipperiness = groundSampling ? data.getGroundSlipperiness() : DEFAULT_FRICTION;

        // Momentum decays by the surface left on the previous sample. With frictionBase 0.91 on
        // default ground, friction is 0.6 * 0.91 = 0.546; in the air it is just frictionBase.
        double friction = lastOnGround ? lastSlipperiness * s.frictionBase() : s.frictionBase();

        double base = s.baseSpeed() * (sprinting ? s.sprintMultiplier() : 1.0);
        // A negative amplifier means no Speed effect. Amplifier 0 adds one speedEffectPerLevel.
        if (speedAmp >= 0) base *= 1.0 + s.speedEffectPerLevel() * (speedAmp + 1);

        double accel;
        if (ground) {
            // Slipperiness must be positive. On ice at 0.98, (0.6 / 0.98)^3 is about 0.23, so
            // ground acceleration is much lower on slippery blocks.
            double ratio = DEFAULT_FRICTION / slipperiness;
            accel = base * ratio * ratio * ratio;
        } else {
            accel = s.airSpeed() * (sprinting ? s.sprintMultiplier() : 1.0);
        }

        double predicted = lastSpeed * friction + accel;
        // Applies only on the sample where a sprinting player leaves the ground.
        if (lastOnGround && !ground && sprinting) predicted += s.sprintJumpBoost();
        if (data.getJumpAmplifier() >= 0) predicted *= s.jumpBoostMultiplier();

        // Recent knockback adds a linearly decaying allowance.
        long sinceVelocity = now - data.getLastVelocityMillis();
        // A zero timestamp means no knockback has been recorded. A negative elapsed time, such as
        // after a clock change, adds nothing.
        if (data.getLastVelocityMillis() > 0 && sinceVelocity >= 0
                && sinceVelocity < s.velocityWindowMillis()) {
            // With a 1000 ms window and 250 ms elapsed, fraction is 0.75.
            double fraction = 1.0 - (double) sinceVelocity / s.velocityWindowMillis();
            predicted += data.getLastVelocityHorizontal() * fraction;
        }

        double allowed = predicted + s.tolerance();
        // Slippery surfaces get extra allowance proportional to the excess
        // slipperiness above the default.
        if (slipperiness > DEFAULT_FRICTION) {
            // At slipperiness 0.98 with the default iceAllowance of 1.5, this adds 0.38 * 1.5 =
            // 0.57.
            allowed += (slipperiness - DEFAULT_FRICTION)
                    * plugin.getDetectionConfig().getDouble("Speed", "iceAllowance", 1.5);
        }

        // The debug log only prints when the verdict can actually fail.
        boolean reliable = plugin.getServerTps() >= s.minTps()
                && data.getLastMovePacketGap() <= s.maxPacketGapMillis();
        if (reliable && plugin.getDetectionConfig().getBoolean("Speed", "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[Speed] speed=%.4f predicted=%.4f allowed=%.4f f=%.3f a=%.4f "
                            + "ground=%b sprint=%b",
                    speed, predicted, allowed, friction, accel, ground, sprinting));
        }

        // An unreliable sample is never over, so it decays the buffer.
        boolean over = (reliable && speed > allowed);
        if (over) {
            buffer += 1;
            if (buffer >= s.buffer()) {
                // The message reports the client ground flag, which can differ from the ground
                // state used for the prediction.
                fail(String.format("speed=%.3f allowed=%.3f ground=%b sprint=%b spAmp=%d",
                        speed, allowed, onGround, sprinting, speedAmp));
                // Keep a partial run of suspicion so a player near the cap still
                // escalates instead of slipping under it forever.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
        // An over-limit delta is carried as the allowed speed so it cannot
        // raise the next prediction.
        double carriedSpeed = over ? allowed : speed;

        // Carries the same ground state and slipperiness the prediction used, so the next friction
        // matches this sample.
        carry(carriedSpeed, ground, slipperiness);
    }

    private void carry(double speed, boolean onGround, double slipperiness) {
        lastSpeed = speed;
        lastOnGround = onGround;
        lastSlipperiness = slipperiness;
    }
}
