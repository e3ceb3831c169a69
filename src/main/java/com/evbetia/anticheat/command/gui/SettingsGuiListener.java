package com.evbetia.anticheat.command.gui;

import com.evbetia.anticheat.AntiCheatPlugin;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Routes settings-menu clicks to their slot's action, and chat to a text field being edited. */
public class SettingsGuiListener implements Listener {

    private final AntiCheatPlugin plugin;

    public SettingsGuiListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof SettingsHolder holder)) return;
        // Nothing can be taken out of the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        SettingsHolder.SlotAction action = holder.action(event.getRawSlot());
        // Inventories must not be opened or closed inside the click event: the action runs next tick.
        if (action != null) Bukkit.getScheduler().runTask(plugin, () -> action.run(player, event.getClick()));
    }

    // LOWEST, so the line is withheld before other plugins see it.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        if (plugin.getSettingsGui().handleChat(event.getPlayer(), text)) event.setCancelled(true);
    }
}
