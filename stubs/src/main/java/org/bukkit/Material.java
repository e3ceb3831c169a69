// Stand-in for the Paper API (stubs/): not the real Bukkit. The blocks a run can place and the
// items the settings menu shows; solid blocks hold a player up.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_PLANKS(true), STONE_STAIRS(true),
    ICE(true), PACKED_ICE(true), FROSTED_ICE(true), BLUE_ICE(true), SLIME_BLOCK(true),
    HONEY_BLOCK(true), HAY_BLOCK(true), RED_BED(true), SCAFFOLDING(true),
    WATER(false), LAVA(false), LADDER(false), VINE(false), COBWEB(false), POWDER_SNOW(false),
    SWEET_BERRY_BUSH(false), BUBBLE_COLUMN(false), KELP(false), KELP_PLANT(false), SEAGRASS(false),
    TALL_SEAGRASS(false),
    DIAMOND_SWORD(false), IRON_SWORD(false), DIAMOND_BOOTS(false), NETHERITE_BOOTS(false),
    SPYGLASS(false), COMPARATOR(false), FISHING_ROD(false), SUGAR(false), FEATHER(false),
    WATER_BUCKET(false), COOKED_BEEF(false), COMPASS(false), CLOCK(false), BELL(false),
    WRITABLE_BOOK(false), ARROW(false), LIME_DYE(false), GRAY_DYE(false), PAPER(false),
    NAME_TAG(false), BARRIER(false), ANVIL(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
