// Stand-in for the Paper API (stubs/): not the real Bukkit. Only the rules the plug-in reads.
package org.bukkit;

public final class GameRule<T> {

    public static final GameRule<Boolean> FALL_DAMAGE = new GameRule<>(true);

    private final T defaultValue;

    private GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    T defaultValue() {
        return defaultValue;
    }
}
