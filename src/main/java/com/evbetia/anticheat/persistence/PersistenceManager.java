package com.evbetia.anticheat.persistence;

import com.evbetia.anticheat.AntiCheatPlugin;
import com.evbetia.anticheat.check.Check;
import com.evbetia.anticheat.check.impl.movement.MovementAnomalyCheck;
import com.evbetia.anticheat.player.PlayerData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tiny file-backed store that carries a player's anomaly baseline across
 * reconnects. The anomaly baseline (`anomalyCount /
 * anomalyMean / anomalyM2`) is restored on join via
 * {@link com.evbetia.anticheat.check.impl.movement.MovementAnomalyCheck#restoreAnomaly}, so a returning player is scored
 * immediately instead of starting a new cold-start.
 *
 * <p>Stored as a single GSON JSON file ({@code playerdata.json}) in the plugin's
 * data folder; written when a player quits and on shutdown.</p>
 */
public class PersistenceManager {

    private static final String FILE_NAME = "playerdata.json";
    // Type token for the on-disk map. GSON serializes PlayerRecord natively.
    private static final Type MAP_TYPE =
            new TypeToken<Map<String, PlayerRecord>>() {}.getType();

    private final AntiCheatPlugin plugin;
    private final File file;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Live records, keyed by player UUID. In-memory authority between saves.
     */
    private final Map<UUID, PlayerRecord> records = new ConcurrentHashMap<>();

    /** Numbers each save's snapshot; writes run one at a time and skip a snapshot older than the last written. */
    private final AtomicLong saveSeq = new AtomicLong();
    private long writtenSeq; // guarded by this

    public PersistenceManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), FILE_NAME);
        load();
    }

    /**
     * Reads {@code playerdata.json} into memory. Absent file is normal on first run; a
     * corrupt file logs a warning and proceeds with nothing, so a bad store never blocks
     * the plugin from starting.
     */
    public void load() {
        // load() is public and may run again; clearing first makes a reload replace the in-memory
        // records rather than merge, and discards anything not yet saved.
        records.clear();
        if (!file.exists()) return; // first run; nothing to restore

        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // A root with no "players" object loads nothing but is not treated as an error, so it
            // still logs a count of 0.
            if (root.has("players") && root.get("players").isJsonObject()) {
                Map<String, PlayerRecord> parsed = gson.fromJson(root.get("players"), MAP_TYPE);
                if (parsed != null) {
                    for (Map.Entry<String, PlayerRecord> e : parsed.entrySet()) {
                        // Skipped because ConcurrentHashMap rejects null values; a JSON null here
                        // would otherwise throw and abandon the whole load.
                        if (e.getValue() == null) continue;
                        try {
                            // Each bad key is dropped on its own, so one malformed entry does not
                            // lose the rest.
                            records.put(UUID.fromString(e.getKey()), e.getValue());
                        } catch (IllegalArgumentException ignored) {
                            // non-UUID key, skip
                        }
                    }
                }
            }
            plugin.getLogger().info("Talon: loaded " + records.size() + " player record(s).");
        } catch (Exception e) {
            plugin.getLogger().warning("Talon: failed to load playerdata.json ("
                    + e.getMessage() + "); starting with no saved records.");
        }
    }

    /** The stored record for a player, or null if we have none yet. */
    public PlayerRecord get(UUID uuid) {
        return records.get(uuid);
    }

    /** Get the live record for a player, creating it if missing. The handle returned is mutated in place and persisted on the next {@link #save()}. */
    public PlayerRecord getOrCreate(UUID uuid) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers get the same
        // instance for a UUID.
        return records.computeIfAbsent(uuid, k -> new PlayerRecord());
    }

    /**
     * Remove a player's persisted record entirely (flags, kicks, baseline).
     */
    public void clear(UUID uuid) {
        // The file still holds the record until save() rewrites it.
        records.remove(uuid); // not written until the next save()
    }

    /**
     * Snapshot the player's anomaly baseline into memory before their data is discarded.
     * Only a check that has finished learning is captured.
     */
    public void captureAnomaly(UUID uuid, PlayerData data) {
        if (data == null) return;
        for (Check c : data.getChecks()) {
            // An unlearned check leaves any earlier stored baseline untouched, so a short session
            // does not overwrite a good one.
            if (c instanceof MovementAnomalyCheck mac && mac.hasLearned()) {
                // Created only here, so a player who never finished learning gets no record from
                // this method.
                PlayerRecord rec = getOrCreate(uuid);
                rec.anomalyCount = mac.anomalyCount();
                rec.anomalyMean = mac.anomalyMean();
                rec.anomalyM2 = mac.anomalyM2();
            }
        }
    }

    /**
     * On join: if a baseline is stored, hand it to the fresh check instance so it starts scoring
     * immediately rather than into a new cold-start. No-op if there is nothing stored yet.
     */
    public void restoreAnomaly(UUID uuid, PlayerData data) {
        PlayerRecord rec = records.get(uuid);
        // The shape check keeps partial or hand-edited records (wrong array lengths) from reaching
        // the check.
        if (rec == null || data == null || !rec.hasAnomalyBaseline()) return;
        for (Check c : data.getChecks()) {
            if (c instanceof MovementAnomalyCheck mac) {
                mac.restoreAnomaly(rec.anomalyCount, rec.anomalyMean, rec.anomalyM2);
            }
        }
    }

    /**
     * Snapshots then saves everything, so baselines of players still online are
     * flushed as well.
     */
    public void saveAll() {
        // Online players have not quit, so their baselines exist only in their live check until
        // captured here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData data = plugin.getPlayerDataManager().get(p);
            if (data != null) captureAnomaly(p.getUniqueId(), data);
        }
        save();
    }

    /**
     * Serializes the live record map using GSON and writes it off the main thread. Copies the
     * records first so a concurrent join/quit can't change the map under the serializer.
     */
    public void save() {
        // JSON object keys are strings, hence the UUID-to-string copy. The map is copied, but the
        // PlayerRecord values are the same live instances.
        Map<String, PlayerRecord> out = new HashMap<>();
        for (Map.Entry<UUID, PlayerRecord> e : records.entrySet()) {
            out.put(e.getKey().toString(), e.getValue());
        }
        JsonObject root = new JsonObject();
        root.add("players", gson.toJsonTree(out, MAP_TYPE));
        // Serializing on the calling thread means the async task only handles a finished string
        // and never reads the live records.
        String json = gson.toJson(root); // serialize now, before handing off to the I/O task
        long seq = saveSeq.incrementAndGet();
        Runnable write = () -> {
            // One write at a time, so two saves never interleave in the file, and an older snapshot
            // that comes late never replaces a newer one already written.
            synchronized (this) {
                if (seq < writtenSeq) return;
                writtenSeq = seq;
                try {
                    // The mkdirs result is not checked; if it fails, the write below throws and is
                    // logged.
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                    Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    plugin.getLogger().warning("Talon: failed to save " + FILE_NAME + " (" + ex.getMessage() + ")");
                }
            }
        };
        // File I/O off the main thread when the server is still running.
        if (plugin.isEnabled()) {
            // Bukkit refuses to schedule tasks for a disabled plugin, which is why shutdown takes
            // the inline branch.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, write);
        } else {
            write.run(); // shutdown flush: run inline, blocks until written
        }
    }
}
