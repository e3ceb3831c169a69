// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();

    public LivingEntity(int entityId, double width, double height, Location location) {
        super(entityId, width, height, location);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    /** Gives the effect, or takes the effect of that type away when it is null. */
    public void setPotionEffect(PotionEffectType type, PotionEffect effect) {
        if (effect == null) effects.remove(type);
        else effects.put(type, effect);
    }
}
