// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
