// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.event;

public abstract class PacketListenerAbstract {

    public void onPacketReceive(PacketReceiveEvent event) {
    }

    public void onPacketSend(PacketSendEvent event) {
    }
}
