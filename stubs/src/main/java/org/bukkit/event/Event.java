// Stand-in for the Paper API (stubs/): not the real Bukkit.
package org.bukkit.event;

public abstract class Event {
}
