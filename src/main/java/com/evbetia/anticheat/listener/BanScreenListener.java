package com.evbetia.anticheat.listener;

import com.evbetia.anticheat.AntiCheatPlugin;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/** Shows Punishments.banScreenMessage to a banned player refused at login. */
public class BanScreenListener implements Listener {

    private static final String DEFAULT_MESSAGE =
            "<red>[Talon]</red> <gray>You are banned from this server.</gray>";

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public BanScreenListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        if (event.getResult() != PlayerLoginEvent.Result.KICK_BANNED) return;
        // Read on every refusal, so an edited message shows at the next one.
        String message = plugin.getDetectionConfig().getString("Punishments", "banScreenMessage", DEFAULT_MESSAGE);
        event.kickMessage(mm.deserialize(message));
    }
}
