/*
 * Holds a fixed, read-only catalogue of settings sections, categories and free-text fields, plus
 * lookup helpers over them. Each Section names its Category through the category string and lists
 * its Numeric settings and boolean keys. TextField entries attach to a section through sectionKey,
 * and the ACTIONABLE and PREMIUM sets tag sections by key. Every helper matches by exact,
 * case-sensitive string equality using linear scans over these lists, so a key must be spelled
 * identically everywhere for a section to pick up its texts, category or action flag. All
 * collections are built with List.of and Set.of, so they cannot be modified at runtime.
 */
package com.evbetia.anticheat.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Declarative description of every tunable settings section, used to
 * render the settings GUI generically.
 */
public final class SettingsSchema {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private SettingsSchema() {
    }

    /** A numeric setting with a valid range and sensible click increments. */
    public record Numeric(String key, String label, boolean integer,
                          double step, double bigStep, double min, double max) {
    }

    /**
     * One settings page. The key identifies the section for byKey, textsIn, ACTIONABLE and
     * PREMIUM. The category must equal a Category name for inCategory to return the section. The
     * booleans list holds bare setting keys with no range; for example, Punishments carries only
     * "broadcast". Either list may be empty, as it is for Latency.
     */
    public record Section(
            String key,
            String title,
            String category,
            String icon,
            String description,
            List<Numeric> numerics,
            List<String> booleans) {
    }

    /**
     * A grouping of sections: name is the value that Section.category must equal, and blurb is a
     * short summary string.
     */
    public record Category(String name, String icon, String blurb) {
    }

    /** A free-text string setting (e.g. a message template). */
    public record TextField(String sectionKey, String key, String label) {
    }

    /**
     * Free-text settings in declaration order. Because sectionKey must equal a Section key
     * exactly, Punishments gets seven entries, Alerts gets one, and every other section gets none.
     */
    public static final List<TextField> TEXT_FIELDS = List.of(
            new TextField("Alerts", "format", "Alert format"),
            new TextField("Punishments", "kickMessage", "Kick message"),
            new TextField("Punishments", "banKickMessage", "Ban disconnect message"),
            new TextField("Punishments", "banScreenMessage", "Ban screen (on rejoin)"),
            new TextField("Punishments", "banReason", "Ban reason"),
            new TextField("Punishments", "banCommand", "Ban command"),
            new TextField("Punishments", "broadcastKickMessage", "Broadcast: kick"),
            new TextField("Punishments", "broadcastBanMessage", "Broadcast: ban"));

    /**
     * Filters TEXT_FIELDS by exact section key and keeps declaration order. It returns a fresh
     * list on each call, and a null or unknown key yields an empty list rather than null, because
     * equals on the stored key returns false.
     */
    public static List<TextField> textsIn(String sectionKey) {
        List<TextField> out = new ArrayList<>();
        for (TextField t : TEXT_FIELDS) {
            if (t.sectionKey().equals(sectionKey)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Four categories in display order. Each name matches the category string of at least one
     * section; for example, inCategory("Packet") returns only InvalidRotation, and "System"
     * returns Ground, Latency, Punishments, Alerts and Evidence.
     */
    public static final List<Category> CATEGORIES = List.of(
            new Category("Combat", "DIAMOND_SWORD", "Reach, KillAura"),
            new Category("Movement", "DIAMOND_BOOTS", "Speed, Fly, Jesus, Ground"),
            new Category("Packet", "SPYGLASS", "Packet validation"),
            new Category("System", "COMPARATOR", "Alerts, punishments, tuning"));

    /**
     * Every section, in order. Numeric arguments are key, label, integer flag, small step, large
     * step, min and max; for Reach's maxReach that means steps of 0.05 and 0.5 within 2.0 to 6.0
     * blocks, while integer entries such as rewindCapMillis use whole-number steps. Section keys
     * are unique across this list, which byKey relies on to return the intended section. Setting
     * keys such as buffer repeat only inside different sections.
     */
    public static final List<Section> SECTIONS = List.of(
            new Section("Reach", "Reach", "Combat", "FISHING_ROD",
                    "Flags attacks from beyond legal range (latency-rewound).",
                    List.of(
                            new Numeric("maxReach", "Max reach (blocks)", false, 0.05, 0.5, 2.0, 6.0),
                            new Numeric("tolerance", "Tolerance (blocks)", false, 0.05, 0.5, 0.0, 2.0),
                            new Numeric("rewindCapMillis", "Rewind cap (ms)", true, 50, 200, 0, 2000),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("KillAura", "KillAura", "Combat", "DIAMOND_SWORD",
                    "Flags aim-snaps and attacks on entities you aren't facing.",
                    List.of(
                            new Numeric("maxAngle", "Max angle (degrees)", false, 1, 10, 10, 180),
                            new Numeric("yawSnap", "Yaw snap (deg/tick)", false, 5, 10, 10, 180),
                            new Numeric("pitchSnap", "Pitch snap (deg/tick)", false, 5, 10, 5, 90),
                            new Numeric("rewindCapMillis", "Rewind cap (ms)", true, 50, 200, 0, 2000),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("Speed", "Speed", "Movement", "SUGAR",
                    "Bounds horizontal speed by the vanilla friction model.",
                    List.of(
                            new Numeric("tolerance", "Tolerance (blocks)", false, 0.005, 0.05, 0, 1),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50),
                            new Numeric("baseSpeed", "Base walk speed", false, 0.005, 0.05, 0, 1),
                            new Numeric("sprintMultiplier", "Sprint multiplier", false, 0.05, 0.1, 1, 2),
                            new Numeric("airSpeed", "Air control", false, 0.002, 0.02, 0, 0.5),
                            new Numeric("iceAllowance", "Ice headroom", false, 0.1, 0.5, 0, 5),
                            new Numeric("minTps", "Min TPS to judge", false, 0.5, 2, 0, 20),
                            new Numeric("maxPacketGapMillis", "Max packet gap (ms)", true, 5, 50, 10, 500)),
                    List.of()),

            new Section("Fly", "Fly", "Movement", "FEATHER",
                    "Flags staying airborne without falling (hover/fly).",
                    List.of(
                            new Numeric("fallEpsilon", "Fall epsilon", false, 0.005, 0.05, 0, 1),
                            new Numeric("ascentBudget", "Ascent budget (ticks)", true, 1, 5, 1, 60),
                            new Numeric("velocityExemptMillis", "Velocity exempt (ms)", true, 100, 500, 0, 10000),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("Jesus", "Jesus", "Movement", "WATER_BUCKET",
                    "Flags walking on top of liquid (water-walk).",
                    List.of(
                            new Numeric("moveEpsilon", "Move epsilon", false, 0.005, 0.05, 0, 1),
                            new Numeric("sinkEpsilon", "Sink epsilon", false, 0.005, 0.02, 0, 1),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("GroundSpoof", "Ground Spoof", "Movement", "GRASS_BLOCK",
                    "Flags clients claiming onGround with no block under them.",
                    List.of(new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("NoSlow", "No Slow", "Movement", "COOKED_BEEF",
                    "Flags full speed while eating/drinking/blocking.",
                    List.of(
                            new Numeric("cap", "Speed cap (blocks)", false, 0.01, 0.05, 0, 0.5),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("NoFall", "No Fall", "Movement", "NETHERITE_BOOTS",
                    "Flags onGround spoof mid-fall (fall-damage cheat).",
                    List.of(
                            new Numeric("minFallDistance", "Min fall distance", false, 0.5, 1, 0, 50),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("Step", "Step", "Movement", "STONE_STAIRS",
                    "Flags stepping up higher than the legal 0.6 blocks.",
                    List.of(
                            new Numeric("maxStep", "Max step (blocks)", false, 0.05, 0.1, 0.5, 2),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("MovementAnomaly", "Movement Anomaly", "Movement", "COMPASS",
                    "Learns your normal speed and flags statistical outliers.",
                    List.of(
                            new Numeric("minSamples", "Min samples", true, 10, 100, 10, 10000),
                            new Numeric("zThreshold", "Z threshold", false, 0.25, 1, 1, 12),
                            new Numeric("learnMaxSpeed", "Learn max speed", false, 0.05, 0.5, 0, 5),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            new Section("InvalidRotation", "Invalid Rotation", "Packet", "SPYGLASS",
                    "Flags impossible rotation values (pitch out of range).",
                    List.of(),
                    List.of()),

            new Section("Ground", "Ground Sampler", "System", "DIRT",
                    "Server-authoritative ground + slipperiness sampling.",
                    List.of(new Numeric("sampleEveryTicks", "Sample every N ticks", true, 1, 5, 1, 40)),
                    List.of()),

            new Section("Latency", "Latency", "System", "CLOCK",
                    "Transaction (ping/pong) lag compensation.",
                    List.of(),
                    List.of()),

            new Section("Punishments", "Punishments", "System", "IRON_SWORD",
                    "Kick/ban ladder for 'flag' actions. 0 = disabled.",
                    List.of(
                            new Numeric("kickAfterFlags", "Kick after flags", true, 1, 5, 0, 200),
                            new Numeric("banAfterFlags", "Ban after flags (0=off)", true, 1, 10, 0, 500),
                            new Numeric("banAfterKicks", "Ban after kicks (0=off)", true, 1, 1, 0, 50)),
                    List.of("broadcast")),

            new Section("Alerts", "Alerts", "System", "BELL",
                    "Staff alert formatting + chat cooldown.",
                    List.of(new Numeric("cooldownMillis", "Chat cooldown (ms)", true, 250, 1000, 0, 10000)),
                    List.of("clickToTeleport")),

            new Section("Evidence", "Evidence", "System", "WRITABLE_BOOK",
                    "Per-ban console-log evidence reports.",
                    List.of(new Numeric("consoleLines", "Console lines kept", true, 10, 50, 10, 1000)),
                    List.of()));

    /** Checks that have a per-detection punish action. */
    private static final Set<String> ACTIONABLE = Set.of(
            "Speed", "MovementAnomaly", "GroundSpoof", "Jesus", "Fly",
            "NoSlow", "NoFall", "Step", "InvalidRotation", "Reach", "KillAura");

    /** Premium-only section keys; currently empty. */
    private static final Set<String> PREMIUM = Set.of();

    /**
     * Keyed by section key; returns false for every key while PREMIUM holds no entries.
     */
    public static boolean isPremium(String key) {
        return PREMIUM.contains(key);
    }

    /**
     * Linear search by exact key that returns the first match, or null when no section has that
     * key, so callers must handle null.
     */
    public static Section byKey(String key) {
        for (Section s : SECTIONS) {
            if (s.key().equals(key)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Collects sections whose category equals the argument into a new list in SECTIONS order; a
     * name not used by any section gives an empty list.
     */
    public static List<Section> inCategory(String category) {
        List<Section> out = new ArrayList<>();
        for (Section s : SECTIONS) {
            if (s.category().equals(category)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * True only for the eleven check sections named in ACTIONABLE; system sections such as Alerts
     * or Latency return false.
     */
    public static boolean hasAction(Section s) {
        return ACTIONABLE.contains(s.key());
    }

    /**
     * A section counts as configurable if it has any numeric, boolean or text setting, or a punish
     * action. Latency has none of these and is the only section that returns false, while
     * InvalidRotation has no settings but passes through hasAction.
     */
    public static boolean isConfigurable(Section s) {
        return !s.numerics().isEmpty() || !s.booleans().isEmpty() || hasAction(s) || !textsIn(s.key()).isEmpty();
    }
}
