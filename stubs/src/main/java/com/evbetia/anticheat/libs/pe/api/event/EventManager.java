// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

import org.bukkit.Server;

public class EventManager {

    private final List<PacketListenerAbstract> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean active;

    public void registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    /** A packet the player's client sent. */
    public void receive(Object player, PacketWrapper<?> packet) {
        if (!active) return;
        PacketReceiveEvent event = new PacketReceiveEvent(player, packet);
        for (PacketListenerAbstract l : listeners) {
            try {
                l.onPacketReceive(event);
            } catch (RuntimeException e) {
                Server.LOG.error("A packet listener failed on " + event.getPacketType(), e);
            }
        }
    }

    /** A packet about to go to the player's client. */
    public PacketSendEvent send(Object player, PacketWrapper<?> packet) {
        PacketSendEvent event = new PacketSendEvent(player, packet);
        if (!active) return event;
        for (PacketListenerAbstract l : listeners) {
            try {
                l.onPacketSend(event);
            } catch (RuntimeException e) {
                Server.LOG.error("A packet listener failed on " + event.getPacketType(), e);
            }
        }
        return event;
    }
}
