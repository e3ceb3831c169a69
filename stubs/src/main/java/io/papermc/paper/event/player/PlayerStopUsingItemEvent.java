// Stand-in for the Paper API (stubs/): not the real Paper. The player lets go of an item in use.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerStopUsingItemEvent extends PlayerEvent {

    public PlayerStopUsingItemEvent(Player player) {
        super(player);
    }
}
