package com.evbetia.anticheat.check;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.libs.pe.api.event.PacketReceiveEvent;
import com.evbetia.anticheat.player.PlayerData;

import java.util.Locale;

/**
 * Base class for all checks. Provides VL tracking and fail() handling with action routing.
 */
public abstract class Check {

    protected final PlayerData data;
    private final String name;
    private final CheckType type;

    protected Check(PlayerData data, String name, CheckType type) {
        this.data = data;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public CheckType getType() {
        return type;
    }

    public void onPacket(PacketReceiveEvent event) {
        // Override in check implementations that need packet data
    }

    /**
     * Records a violation (VL + alert), then routes to a mitigation action if configured.
     * Unless the player bypasses, every failure increments VL and triggers an alert regardless of the action.
     * Checks with no matching config key default to "alert" (log only, no mitigation).
     */
    protected void fail(String details) {
        // Bypassing players get no VL, no alert and no mitigation.
        if (!record(details)) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        // Read on every failure; lower-cased so "Setback" matches, and unknown values fall through
        // to alert only.
        String action = plugin.getDetectionConfig().getString(name, "action", "alert").toLowerCase(Locale.ROOT);
        boolean movement = type == CheckType.MOVEMENT;

        switch (action) {
            // For non-movement checks "setback" does nothing beyond the alert.
            case "setback" -> {
                // Teleport player back; no punishment
                if (movement) plugin.getSetbackManager().requestSetback(data, name);
            }
            case "flag", "kick", "ban", "punish" -> {
                if (movement) plugin.getSetbackManager().requestSetback(data, name);
                plugin.getPunishmentManager().onFlag(data, name);
            }
            default -> {} // "alert" — handled by record() above
        }
    }

    /**
     * Records a violation (VL) and fires the staff alert. Returns false without recording for
     * players that bypass checks.
     */
    private boolean record(String details) {
        if (data.isBypass()) return false;
        // The VL returned here is the value shown in the alert.
        double vl = data.getViolationManager().addViolation(this);
        AntiCheatPlugin.getInstance().getAlertManager().alert(data, name, details, vl);
        return true;
    }
}
