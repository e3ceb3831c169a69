/*
 * Keeps the "detections" object of detections.json in memory and serves per-detection values from
 * it, each with a default from the caller used when the section, the key or a convertible value is
 * missing. load reads the file, first copying the bundled one if none exists, and then rebuilds
 * the typed SpeedSettings and AnomalySettings. Setters make each edit in a fresh copy of the tree,
 * publish it through the volatile field, rebuild the typed settings and write the whole tree back
 * to disk, so readers always see a complete version.
 */
package com.evbetia.anticheat.config;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class DetectionConfig {

    private final AntiCheatPlugin plugin;
    private final File file;
    /**
     * Replaced as a whole rather than changed in place, so a reader holding an old reference keeps
     * a consistent tree.
     */
    private volatile JsonObject detections = new JsonObject();

    private volatile SpeedSettings speed;
    private volatile AnomalySettings anomaly;

    public DetectionConfig(AntiCheatPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "detections.json");
        // Called from the constructor so speed() and anomaly() are set as soon as the object
        // exists.
        load();
    }

    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                // With replace set to false, the bundled copy is written only when no file is
                // present.
                plugin.saveResource("detections.json", false);
            }
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                // A root without a "detections" object counts as empty, so every getter returns
                // its default.
                if (root.has("detections") && root.get("detections").isJsonObject()) {
                    detections = root.getAsJsonObject("detections");
                } else {
                    detections = new JsonObject();
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load detections.json (" + e.getMessage()
                    + "); falling back to built-in defaults.");
            detections = new JsonObject();
        }
        // Runs after both success and failure, so the typed settings always match the current
        // detections tree.
        rebuildTypedSettings();
    }

    private void rebuildTypedSettings() {
        // Each value falls back to the number given here, e.g. with no "Speed" section baseSpeed
        // is 0.1 and buffer is 4.
        speed = new SpeedSettings(
                getDouble("Speed", "baseSpeed", 0.1),
                getDouble("Speed", "sprintMultiplier", 1.3),
                getDouble("Speed", "airSpeed", 0.02),
                getDouble("Speed", "frictionBase", 0.91),
                getDouble("Speed", "speedEffectPerLevel", 0.2),
                getDouble("Speed", "sprintJumpBoost", 0.2),
                getDouble("Speed", "jumpBoostMultiplier", 1.1),
                getDouble("Speed", "tolerance", 0.06),
                getInt("Speed", "buffer", 4),
                getInt("Speed", "teleportExemptMillis", 1000),
                getDouble("Speed", "minTps", 18.0),
                getInt("Speed", "maxPacketGapMillis", 80),
                getInt("Speed", "velocityWindowMillis", 1200)
        );
        anomaly = new AnomalySettings(
                getInt("MovementAnomaly", "minSamples", 150),
                getDouble("MovementAnomaly", "zThreshold", 4.0),
                getDouble("MovementAnomaly", "learnMaxSpeed", 1.0),
                getDouble("MovementAnomaly", "moveEpsilon", 0.05),
                getInt("MovementAnomaly", "buffer", 6),
                getDouble("MovementAnomaly", "minTps", 18.0),
                getInt("MovementAnomaly", "maxPacketGapMillis", 80)
        );
    }

    public SpeedSettings speed() { return speed; }
    public AnomalySettings anomaly() { return anomaly; }

    private JsonObject section(String detection) {
        // Reads the volatile field once, so the has and get calls below see the same tree even if
        // a setter swaps it in between.
        JsonObject snapshot = detections;
        if (snapshot.has(detection) && snapshot.get(detection).isJsonObject()) {
            return snapshot.getAsJsonObject(detection);
        }
        return null;
    }

    public boolean isEnabled(String detection) {
        // A detection with no section or no enabled key counts as enabled.
        return getBoolean(detection, "enabled", true);
    }

    public boolean getBoolean(String detection, String key, boolean def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        // A stored value Gson cannot convert, such as a nested object, makes the call throw, and
        // the default is returned instead.
        try { return s.get(key).getAsBoolean(); } catch (Exception e) { return def; }
    }

    public String getString(String detection, String key, String def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        try { return s.get(key).getAsString(); } catch (Exception e) { return def; }
    }

    public double getDouble(String detection, String key, double def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        try { return s.get(key).getAsDouble(); } catch (Exception e) { return def; }
    }

    public int getInt(String detection, String key, int def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        try { return s.get(key).getAsInt(); } catch (Exception e) { return def; }
    }

    /**
     * Synchronized so two edits cannot copy the same base tree and overwrite each other's change.
     */
    public synchronized void setBoolean(String detection, String key, boolean value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    public synchronized void setDouble(String detection, String key, double value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    public synchronized void setInt(String detection, String key, int value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    public synchronized void setString(String detection, String key, String value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    private void putAndSave(String detection, String key, JsonElement value) {
        // Copy-on-write: the edit goes into a deep copy, which is published with a single
        // assignment below.
        JsonObject copy = detections.deepCopy();
        // A missing section, or a key holding something other than an object, is replaced by a new
        // empty section.
        JsonObject sec = copy.has(detection) && copy.get(detection).isJsonObject()
                ? copy.getAsJsonObject(detection)
                : new JsonObject();
        sec.add(key, value);
        // Needed when the section is new; for an existing section it adds the same object again.
        copy.add(detection, sec);
        detections = copy;
        // Rebuilt before saving, so the in-memory settings reflect the edit even when the write
        // fails.
        rebuildTypedSettings();
        save();
    }

    private void save() {
        JsonObject root = new JsonObject();
        // Only the detections object is written, so any other top-level keys that load read from
        // the file are dropped.
        root.add("detections", detections);
        // HTML escaping is disabled so characters like < and > stay literal in the saved file.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(root, w);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory edit stays in effect until the next
            // load rereads the file.
            plugin.getLogger().warning("Failed to save detections.json: " + e.getMessage());
        }
    }
}
