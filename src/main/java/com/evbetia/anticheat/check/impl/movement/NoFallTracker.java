package com.evbetia.anticheat.check.impl.movement;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.config.DetectionConfig;
import com.evbetia.anticheat.player.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Detects fall-damage evasion ("NoFall") by comparing a landing against the
 * fall damage the server recorded.
 *
 * <p>The flow is:</p>
 * <ol>
 *   <li>{@link #track} samples the player's Y position and accumulates the
 *       fall distance while the server considers the player airborne.</li>
 *   <li>On a grounded landing with a large fall and no immunity, a verdict is
 *       scheduled a short time later.</li>
 *   <li>At the verdict, if the last recorded fall damage is older than the
 *       landing, the server never applied fall damage &rarr; evasion &rarr;
 *       report.</li>
 * </ol>
 *
 * <p>Falls below {@code minFallDistance} and falls onto blocks or in states
 * that legitimately negate damage are exempted.</p>
 */
public final class NoFallTracker {

    /** Delay after a landing before the damage verdict is taken. */
    private static final long DAMAGE_GRACE_MILLIS = 150;

    /**
     * Static helper only; never instantiated.
     */
    private NoFallTracker() {}

    /** Samples the player's fall state and resolves any pending verdict. */
    public static void track(Player player, PlayerData data, AntiCheatPlugin plugin) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        if (!cfg.isEnabled("NoFall")) return;

        long now = System.currentTimeMillis();
        boolean debug = cfg.getBoolean("NoFall", "debug", false);

        // 1. Verdict for a landing scheduled earlier: did the server record fall
        //    damage around the landing time?
        double pendingFall = data.getPendingNoFallFall();
        // A positive pending fall marks an unresolved landing. The grace delay gives the server
        // time to record its damage before the verdict.
        if (pendingFall > 0 && now - data.getPendingNoFallMillis() >= DAMAGE_GRACE_MILLIS) {
            // Damage recorded up to 60 ms before the landing timestamp still counts as taken.
            boolean tookDamage = data.getLastFallDamageMillis() >= data.getPendingNoFallMillis() - 60;
            if (debug) plugin.getLogger().info(String.format(
                    "[NoFall] verdict fall=%.2f tookDamage=%b", pendingFall, tookDamage));
            if (!tookDamage) {
                NoFallCheck check = findCheck(data);
                if (check != null) check.reportEvasion(pendingFall);
            }
            // Cleared whatever the outcome, so each landing is judged exactly once.
            data.setPendingNoFallFall(0.0);
        }

        // 2. Grounding state as the SERVER saw it (not the client's claim).
        double y = player.getLocation().getY();
        boolean ground = data.isServerOnGround();
        double lastY = data.getLastSampledY();
        // Stored before the early return so the next call always has a previous Y.
        data.setLastSampledY(y);
        // NaN marks that no earlier sample exists.
        if (Double.isNaN(lastY)) {
            // First sample: establish the baseline, no fall yet.
            data.setFallWasAirborne(!ground);
            return;
        }
        double dy = y - lastY;

        if (ground) {
            if (data.isFallWasAirborne()) {
                double fall = data.getServerFallDistance();
                double minFall = cfg.getDouble("NoFall", "minFallDistance", 5.0);
                boolean exempt = isExempt(player, data);

                if (debug) plugin.getLogger().info(String.format(
                        "[NoFall] landed fall=%.2f minFall=%.2f exempt=%b", fall, minFall, exempt));

                // An unresolved earlier landing is never overwritten; a second landing inside the
                // grace window is not judged.
                if (fall >= minFall && !exempt && data.getPendingNoFallFall() <= 0) {
                    data.setPendingNoFallFall(fall);
                    data.setPendingNoFallMillis(now);
                }
            }
            // Reset on every grounded sample, so a fall is measured from the last ground contact.
            data.setServerFallDistance(0.0);
            data.setFallWasAirborne(false);
        } else {
            // Accumulate the downward movement as fall distance.
            if (dy < 0) data.setServerFallDistance(data.getServerFallDistance() - dy);
            data.setFallWasAirborne(true);
        }
    }

    private static boolean isExempt(Player player, PlayerData data) {
        // World-wide fall damage is off: no damage possible.
        Boolean fallDamage = player.getWorld().getGameRuleValue(GameRule.FALL_DAMAGE);
        // A null rule value is treated as fall damage being on.
        if (fallDamage != null && !fallDamage) return true;

        if (data.isInLiquid()
                || data.isOnClimbable()
                || data.isInVehicle()
                || data.isGliding()
                || data.isFlying()
                || data.getLevitationAmplifier() >= 0) {
            // Any non-negative levitation amplifier counts as levitating.
            return true;
        }
        int teleportExempt = AntiCheatPlugin.getInstance().getDetectionConfig()
                .speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt)) return true;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return true;

        return hasFeatherFalling(player) || hasSlowFalling(player) || softBlockBelow(player);
    }

    private static boolean hasFeatherFalling(Player player) {
        ItemStack boots = player.getInventory().getBoots();
        if (boots == null) return false;
        for (Enchantment e : boots.getEnchantments().keySet()) {
            if (e.getKey().getKey().equals("feather_falling")) return true;
            // Alternate key for the same enchantment.
            if (e.getKey().getKey().equals("protection_fall")) return true;
        }
        return false;
    }

    private static boolean hasSlowFalling(Player player) {
        for (PotionEffect pe : player.getActivePotionEffects()) {
            if (pe.getType().getKey().getKey().equals("slow_falling")) return true;
        }
        return false;
    }

    private static boolean softBlockBelow(Player player) {
        // Read 0.2 below the feet so the block landed on is checked.
        Material m = player.getLocation().clone().subtract(0, 0.2, 0).getBlock().getType();
        String n = m.name();
        // The _BED suffix matches every bed colour, and the substring match catches any bubble
        // column name.
        return n.equals("SLIME_BLOCK") || n.equals("HONEY_BLOCK")
                || n.equals("HAY_BLOCK") || n.equals("COBWEB")
                || n.equals("POWDER_SNOW") || n.equals("SWEET_BERRY_BUSH")
                || n.equals("WATER") || n.equals("LAVA")
                || n.equals("SCAFFOLDING") || n.equals("LADDER") || n.equals("VINE")
                || n.endsWith("_BED")
                || n.contains("BUBBLE_COLUMN");
    }

    private static NoFallCheck findCheck(PlayerData data) {
        for (Check c : data.getChecks()) {
            // Returns the first NoFallCheck. With none registered, the evasion is not reported.
            if (c instanceof NoFallCheck nf) return nf;
        }
        return null;
    }
}
