// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.inventory;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.copy();
        return true;
    }

    /** The stand-in has no enchanting, so this is always empty. */
    public Map<Enchantment, Integer> getEnchantments() {
        return Map.of();
    }

    /** "MATERIAL <name> | <lore> | <lore>", as the stand-in prints a menu slot. */
    String describe() {
        StringBuilder sb = new StringBuilder(type.name());
        if (meta.displayName() != null) sb.append(' ').append(Server.plain(meta.displayName()));
        if (meta.lore() != null) {
            for (Component line : meta.lore()) sb.append(" | ").append(Server.plain(line));
        }
        return sb.toString();
    }
}
