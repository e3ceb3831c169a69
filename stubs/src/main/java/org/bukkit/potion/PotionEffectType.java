// Stand-in for the Paper API (stubs/): not the real Bukkit. The effects the console can give.
package org.bukkit.potion;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum PotionEffectType {
    SPEED,
    JUMP_BOOST,
    LEVITATION,
    SLOW_FALLING;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
