package com.evbetia.anticheat.world;

import com.evbetia.anticheat.player.PlayerData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Server-side ground and liquid sampling from the player's server position and the blocks there,
 * so checks need not trust the client's onGround.
 */
public final class GroundSampler {

    /** Half the width of a player's bounding box. */
    private static final double HALF_WIDTH = 0.3;
    /** How far below the feet a supporting block is looked for. */
    private static final double PROBE = 0.01;
    private static final double BODY_HEIGHT = 0.9;
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Static helper only; never instantiated.
     */
    private GroundSampler() {}

    public static void sample(Player player, PlayerData data) {
        Location loc = player.getLocation();
        World world = loc.getWorld();
        double x = loc.getX();
        double y = loc.getY();
        double z = loc.getZ();
        int feetY = (int) Math.floor(y - PROBE);

        // Any corner of the bounding box resting on a solid block holds the player up.
        Material support = null;
        for (double dx : new double[] {-HALF_WIDTH, HALF_WIDTH}) {
            for (double dz : new double[] {-HALF_WIDTH, HALF_WIDTH}) {
                Material m = world.getBlockAt((int) Math.floor(x + dx), feetY, (int) Math.floor(z + dz)).getType();
                if (support == null && m.isSolid()) support = m;
            }
        }
        data.setServerOnGround(support != null);
        // Airborne samples keep the last ground's slipperiness.
        if (support != null) data.setGroundSlipperiness(slipperiness(support));

        Material feet = world.getBlockAt((int) Math.floor(x), feetY, (int) Math.floor(z)).getType();
        Material body = world.getBlockAt((int) Math.floor(x), (int) Math.floor(y + BODY_HEIGHT), (int) Math.floor(z)).getType();
        Material eyes = world.getBlockAt((int) Math.floor(x), (int) Math.floor(y + EYE_HEIGHT), (int) Math.floor(z)).getType();
        data.setInLiquid(isLiquid(feet) || isLiquid(body));
        data.setSubmerged(isLiquid(eyes));
        data.setOnClimbable(isClimbable(feet) || isClimbable(body));
    }

    /** Vanilla block slipperiness: 0.6 for ordinary blocks. */
    private static double slipperiness(Material m) {
        return switch (m.name()) {
            case "ICE", "PACKED_ICE", "FROSTED_ICE" -> 0.98;
            case "BLUE_ICE" -> 0.989;
            case "SLIME_BLOCK" -> 0.8;
            default -> 0.6;
        };
    }

    /** Bubble columns and water plants are water blocks too. */
    private static boolean isLiquid(Material m) {
        return switch (m.name()) {
            case "WATER", "LAVA", "BUBBLE_COLUMN", "KELP", "KELP_PLANT", "SEAGRASS", "TALL_SEAGRASS" -> true;
            default -> false;
        };
    }

    private static boolean isClimbable(Material m) {
        String n = m.name();
        return n.equals("LADDER") || n.equals("SCAFFOLDING") || n.equals("VINE") || n.endsWith("_VINES");
    }
}
