// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api;

public final class PacketEvents {

    private static PacketEventsAPI api;

    private PacketEvents() {
    }

    public static void setAPI(PacketEventsAPI value) {
        api = value;
    }

    public static PacketEventsAPI getAPI() {
        return api;
    }
}
