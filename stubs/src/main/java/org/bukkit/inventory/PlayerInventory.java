// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.inventory;

public class PlayerInventory {

    /** The stand-in gives players no items, so this is always null. */
    public ItemStack getBoots() {
        return null;
    }
}
