// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
// Listeners see packets between init() and terminate().
package com.evbetia.anticheat.libs.pe.api;

import com.evbetia.anticheat.libs.pe.api.event.EventManager;
import com.evbetia.anticheat.libs.pe.api.manager.player.PlayerManager;
import com.evbetia.anticheat.libs.pe.api.settings.PacketEventsSettings;

public class PacketEventsAPI {

    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager = new EventManager();
    private final PlayerManager playerManager = new PlayerManager(eventManager);

    public PacketEventsSettings getSettings() {
        return settings;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public void load() {
    }

    public void init() {
        eventManager.setActive(true);
    }

    public void terminate() {
        eventManager.setActive(false);
    }
}
