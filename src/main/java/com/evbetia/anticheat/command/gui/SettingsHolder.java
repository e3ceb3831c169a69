/*
 * Marks a settings inventory and maps its slot numbers to click callbacks that get the clicking
 * player and click type; the setters are package-private.
 */
package com.evbetia.anticheat.command.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class SettingsHolder implements InventoryHolder {

    public interface SlotAction {
        void run(Player player, ClickType click);
    }

    private Inventory inventory;
    private final Map<Integer, SlotAction> actions = new HashMap<>();

    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    void bind(int slot, SlotAction action) {
        actions.put(slot, action);
    }

    /**
     * Returns null for a slot with no action; binding a slot again replaces its earlier action.
     */
    SlotAction action(int slot) {
        return actions.get(slot);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
