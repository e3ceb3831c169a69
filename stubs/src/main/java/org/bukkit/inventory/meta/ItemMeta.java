// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * Bukkit's ItemMeta is an interface copied with clone(); this stub is a class copied with copy().
 */
public class ItemMeta {

    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<? extends Component> lines) {
        this.lore = lines == null ? null : List.copyOf(lines);
    }

    public ItemMeta copy() {
        ItemMeta m = new ItemMeta();
        m.displayName = displayName;
        m.lore = lore;
        return m;
    }
}
