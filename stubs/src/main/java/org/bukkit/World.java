// Stand-in for the Paper API (stubs/): not the real Bukkit. One flat world: STONE below y=64,
// AIR above, and any block set by the console.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

public class World {

    private static final int SURFACE = 64;

    private final Map<String, Material> placed = new ConcurrentHashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        Material m = placed.get(x + "," + y + "," + z);
        if (m != null) return m;
        return y < SURFACE ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material material) {
        placed.put(x + "," + y + "," + z, material);
    }

    /** The stand-in keeps every game rule at its default. */
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return rule.defaultValue();
    }
}
