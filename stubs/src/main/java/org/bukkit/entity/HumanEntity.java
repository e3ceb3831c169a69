// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {

    public HumanEntity(int entityId, double width, double height, Location location) {
        super(entityId, width, height, location);
    }
}
