// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
// The stand-in never looks for updates, so the setting is only kept.
package com.evbetia.anticheat.libs.pe.api.settings;

public class PacketEventsSettings {

    private boolean checkForUpdates = true;

    public PacketEventsSettings checkForUpdates(boolean value) {
        this.checkForUpdates = value;
        return this;
    }
}
