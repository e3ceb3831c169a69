// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();
}
