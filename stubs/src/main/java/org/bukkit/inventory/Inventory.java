// Stand-in for the Paper API (stubs/): not the real Bukkit. A chest inventory; the stand-in
// prints it again after it changes while a player has it open.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;
    private volatile boolean changed = true;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
        changed = true;
    }

    /** The title and one line per filled slot, when forced or changed since the last call. */
    public List<String> render(String viewer, boolean force) {
        List<String> out = new ArrayList<>();
        if (!changed && !force) return out;
        changed = false;
        out.add("[menu " + viewer + "] " + Server.plain(title));
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) out.add("  slot " + i + ": " + items[i].describe());
        }
        return out;
    }
}
