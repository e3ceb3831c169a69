// Stand-in for the Paper API (stubs/): not the real Bukkit. The player finishes eating or drinking.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemConsumeEvent extends PlayerEvent {

    public PlayerItemConsumeEvent(Player player) {
        super(player);
    }
}
