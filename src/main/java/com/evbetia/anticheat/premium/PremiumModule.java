package com.evbetia.anticheat.premium;

import com.evbetia.anticheat.player.PlayerData;

/**
 * Extension point for optional premium content on top of the core plugin.
 */
public interface PremiumModule {

    /** True if the plugin is allowed to load premium content. */
    boolean isLicensed();

    /** Lets premium checks attach to the given {@link PlayerData}. */
    void registerChecks(PlayerData data);

    /** Short, human-readable license/status string. */
    String status();
}
