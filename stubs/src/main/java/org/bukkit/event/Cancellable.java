// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
