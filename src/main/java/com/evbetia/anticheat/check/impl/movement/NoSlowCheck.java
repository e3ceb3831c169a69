package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.player.PlayerData;

/**
 * Detects not slowing down while using an item.
 *
 * <p>While an item is in use on the ground, horizontal speed per position
 * packet must stay below the configured {@code cap}. Like {@link SpeedCheck},
 * the horizontal delta is the speed, and reliability gating
 * (TPS + packet-gap) is applied.</p>
 */
public class NoSlowCheck extends Check {

    private static final String SECTION = "NoSlow";

    private double buffer;

    public NoSlowCheck(PlayerData data) {
        super(data, "NoSlow", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = (type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);
        if (!positionPacket) return;
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();

        // Only flag while actively using an item, not exempt, and on the
        // server-confirmed ground.
        if (!data.isUsingItem() || data.isMovementExempt(teleportExempt) || !data.isServerOnGround()) {
            // The buffer decays while not using an item, so each use starts with less carried
            // suspicion.
            buffer = Math.max(0, buffer - 1);
            return;
        }

        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        // An unreliable window leaves the buffer untouched, neither growing nor decaying it.
        if (!reliable) return;

        double dx = data.getX() - data.getLastX();
        double dz = data.getZ() - data.getLastZ();
        double speed = Math.sqrt(dx * dx + dz * dz);

        // Cap is horizontal distance per position packet, 0.12 by default.
        double cap = cfg.getDouble(SECTION, "cap", 0.12);
        int need = cfg.getInt(SECTION, "buffer", 5);
        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[NoSlow] speed=%.4f cap=%.3f using=%b", speed, cap, data.isUsingItem()));
        }
        if (speed > cap) {
            buffer += 1;
            if (buffer >= need) {
                fail(String.format("moving while using item speed=%.3f cap=%.3f", speed, cap));
                // Reduced by 2 rather than reset, so continued movement above the cap keeps
                // failing.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
