// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.manager.player;

import com.evbetia.anticheat.libs.pe.api.event.EventManager;
import com.evbetia.anticheat.libs.pe.api.event.PacketSendEvent;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

import org.bukkit.entity.Player;

public class PlayerManager {

    private final EventManager events;

    public PlayerManager(EventManager events) {
        this.events = events;
    }

    /** The listeners see the packet, the player's client gets it, then the event's after-send tasks run. */
    public void sendPacket(Object player, PacketWrapper<?> packet) {
        PacketSendEvent event = events.send(player, packet);
        ((Player) player).clientReceive(packet);
        event.getTasksAfterSend().forEach(Runnable::run);
    }
}
