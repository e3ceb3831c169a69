// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
