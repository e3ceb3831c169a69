/*
 * Fails the player on any received packet whose stored pitch lies outside -90 to 90, or whose
 * pitch or yaw is not finite; a single bad reading fails at once, with no buffer.
 */
package com.evbetia.anticheat.check.impl;

import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.CheckType;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.player.PlayerData;

public class InvalidRotationCheck extends Check {

    public InvalidRotationCheck(PlayerData data) {
        super(data, "InvalidRotation", CheckType.PACKET);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        float pitch = data.getPitch();
        float yaw = data.getYaw();
        // NaN fails both comparisons, so only the Float.isFinite tests on the next line catch it.
        boolean badPitch = pitch > 90f || pitch < -90f;
        boolean bad = !Float.isFinite(pitch) || !Float.isFinite(yaw) || badPitch;
        if (bad) {
            fail("pitch=" + pitch + " yaw=" + yaw);
        }
    }
}
