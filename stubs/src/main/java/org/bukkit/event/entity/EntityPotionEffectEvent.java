// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Fired before an effect is given or taken; the new effect is null when it is taken. */
public class EntityPotionEffectEvent extends EntityEvent {

    private final PotionEffectType modifiedType;
    private final PotionEffect newEffect;

    public EntityPotionEffectEvent(Entity entity, PotionEffectType modifiedType, PotionEffect newEffect) {
        super(entity);
        this.modifiedType = modifiedType;
        this.newEffect = newEffect;
    }

    public PotionEffectType getModifiedType() {
        return modifiedType;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }
}
