// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.wrapper.play.server;

import com.evbetia.anticheat.libs.pe.api.event.PacketSendEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.util.Vector3d;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityVelocity extends PacketWrapper<WrapperPlayServerEntityVelocity> {

    private final int entityId;
    private final Vector3d velocity;

    public WrapperPlayServerEntityVelocity(int entityId, Vector3d velocity) {
        super(PacketType.Play.Server.ENTITY_VELOCITY);
        this.entityId = entityId;
        this.velocity = velocity;
    }

    /**
     * Takes the entity id and the same Vector3d from the event's wrapper object, where
     * PacketEvents decodes them from the packet's bytes.
     */
    public WrapperPlayServerEntityVelocity(PacketSendEvent event) {
        this(((WrapperPlayServerEntityVelocity) event.getLastUsedWrapper()).entityId,
                ((WrapperPlayServerEntityVelocity) event.getLastUsedWrapper()).velocity);
    }

    public int getEntityId() {
        return entityId;
    }

    public Vector3d getVelocity() {
        return velocity;
    }
}
