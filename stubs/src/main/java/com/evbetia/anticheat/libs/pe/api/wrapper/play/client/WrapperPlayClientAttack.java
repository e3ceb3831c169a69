// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.wrapper.play.client;

import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

public class WrapperPlayClientAttack extends PacketWrapper<WrapperPlayClientAttack> {

    private final int entityId;

    public WrapperPlayClientAttack(int entityId) {
        super(PacketType.Play.Client.ATTACK);
        this.entityId = entityId;
    }

    /**
     * Copies the entity id from the wrapper object the event carries, where PacketEvents reads it
     * from the packet's bytes.
     */
    public WrapperPlayClientAttack(PacketReceiveEvent event) {
        this(((WrapperPlayClientAttack) event.getLastUsedWrapper()).entityId);
    }

    public int getEntityId() {
        return entityId;
    }
}
