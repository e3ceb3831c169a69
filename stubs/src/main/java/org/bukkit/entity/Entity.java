// Stand-in for the Paper API (stubs/): not the real Bukkit. An entity of the flat world; only
// players move (to what their client sends, or by teleport).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final int entityId;
    private final double width;
    private final double height;
    protected volatile Location location;

    public Entity(int entityId, double width, double height, Location location) {
        this.entityId = entityId;
        this.width = width;
        this.height = height;
        this.location = location;
    }

    public int getEntityId() {
        return entityId;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Entities whose position lies within the box of these half-extents around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : Bukkit.getServer().getEntities()) {
            if (e == this) continue;
            Location l = e.location;
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                out.add(e);
            }
        }
        return out;
    }
}
