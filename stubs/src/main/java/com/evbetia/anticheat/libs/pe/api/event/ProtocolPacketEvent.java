// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.event;

import java.util.ArrayList;
import java.util.List;

import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

public abstract class ProtocolPacketEvent {

    private final Object player;
    private final PacketWrapper<?> packet;
    private final List<Runnable> tasksAfterSend = new ArrayList<>();

    protected ProtocolPacketEvent(Object player, PacketWrapper<?> packet) {
        this.player = player;
        this.packet = packet;
    }

    public PacketTypeCommon getPacketType() {
        return packet.getPacketType();
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }

    public PacketWrapper<?> getLastUsedWrapper() {
        return packet;
    }

    /** Run once the packet has gone to the client. */
    public List<Runnable> getTasksAfterSend() {
        return tasksAfterSend;
    }
}
