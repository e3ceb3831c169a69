// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.event;

import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

public class PacketSendEvent extends ProtocolPacketEvent {

    public PacketSendEvent(Object player, PacketWrapper<?> packet) {
        super(player, packet);
    }
}
