// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.impl.factory.spigot;

import com.evbetia.anticheat.libs.pe.api.PacketEventsAPI;

import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {

    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI build(Plugin plugin) {
        return new PacketEventsAPI();
    }
}
