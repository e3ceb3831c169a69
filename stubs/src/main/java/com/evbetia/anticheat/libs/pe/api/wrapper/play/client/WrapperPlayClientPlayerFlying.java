// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.wrapper.play.client;

import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.libs.pe.api.protocol.world.Location;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

/** The four movement packets; the type follows from what changed. */
public class WrapperPlayClientPlayerFlying extends PacketWrapper<WrapperPlayClientPlayerFlying> {

    private final boolean positionChanged;
    private final boolean rotationChanged;
    private final boolean onGround;
    private final Location location;

    public WrapperPlayClientPlayerFlying(boolean positionChanged, boolean rotationChanged, boolean onGround,
                                         Location location) {
        super(positionChanged
                ? (rotationChanged ? PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION : PacketType.Play.Client.PLAYER_POSITION)
                : (rotationChanged ? PacketType.Play.Client.PLAYER_ROTATION : PacketType.Play.Client.PLAYER_FLYING));
        this.positionChanged = positionChanged;
        this.rotationChanged = rotationChanged;
        this.onGround = onGround;
        this.location = location;
    }

    /**
     * Takes all four fields, the same Location object included, from the wrapper object the event
     * carries, where PacketEvents decodes them from the packet's bytes; any other wrapper class
     * throws ClassCastException.
     */
    public WrapperPlayClientPlayerFlying(PacketReceiveEvent event) {
        this(((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).positionChanged,
                ((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).rotationChanged,
                ((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).onGround,
                ((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).location);
    }

    public static boolean isFlying(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_POSITION || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION || type == PacketType.Play.Client.PLAYER_FLYING;
    }

    public boolean hasPositionChanged() {
        return positionChanged;
    }

    public boolean hasRotationChanged() {
        return rotationChanged;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public Location getLocation() {
        return location;
    }
}
