// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
