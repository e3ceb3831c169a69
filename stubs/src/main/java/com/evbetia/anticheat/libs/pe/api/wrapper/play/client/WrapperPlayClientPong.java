// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.wrapper.play.client;

import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

public class WrapperPlayClientPong extends PacketWrapper<WrapperPlayClientPong> {

    private final int id;

    public WrapperPlayClientPong(int id) {
        super(PacketType.Play.Client.PONG);
        this.id = id;
    }

    /**
     * Copies the id from the event's wrapper object, where PacketEvents reads it from the packet's
     * bytes.
     */
    public WrapperPlayClientPong(PacketReceiveEvent event) {
        this(((WrapperPlayClientPong) event.getLastUsedWrapper()).id);
    }

    public int getId() {
        return id;
    }
}
