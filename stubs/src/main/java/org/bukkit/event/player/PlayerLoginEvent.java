// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

    public enum Result {
        ALLOWED,
        KICK_BANNED
    }

    /**
     * The result is fixed here, whereas Bukkit's event lets handlers change it through setResult
     * or disallow.
     */
    private final Result result;
    private Component kickMessage;

    public PlayerLoginEvent(Player player, Result result, Component kickMessage) {
        super(player);
        this.result = result;
        this.kickMessage = kickMessage;
    }

    public Result getResult() {
        return result;
    }

    public Component kickMessage() {
        return kickMessage;
    }

    public void kickMessage(Component message) {
        this.kickMessage = message;
    }
}
