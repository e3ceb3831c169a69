/*
 * Produces a text report for each ban from recently buffered console lines that mention the banned
 * player. writeBanEvidence runs on the caller's thread: it checks that a buffer exists and the
 * Evidence setting is on, copies the buffer, and schedules write on a Bukkit async task so file
 * work stays off that thread. write filters the copy case-insensitively by player name, builds the
 * report, saves it under the plugin data folder, and logs either success or a warning.
 */
package com.evbetia.anticheat.evidence;

import com.evbetia.anticheat.AntiCheatPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;

/**
 * Writes a per-ban evidence file containing the buffered console lines that
 * mention the player.
 *
 * One file per ban at {@code <dataFolder>/bans/<player>/<player>_<timestamp>.txt}.
 */
public class EvidenceLogger {

    /**
     * Config section name read for the enabled flag; it matches the Evidence section key declared
     * in SettingsSchema.
     */
    private static final String SECTION = "Evidence";
    /**
     * Produces a stamp of digits joined by hyphens and one underscore, with no colons, so it can
     * sit inside a file name.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private final AntiCheatPlugin plugin;
    private final ConsoleLogBuffer buffer;

    public EvidenceLogger(AntiCheatPlugin plugin, ConsoleLogBuffer buffer) {
        this.plugin = plugin;
        this.buffer = buffer;
    }

    /** Snapshot synchronously (thread-safe), then write the file off-thread. */
    public void writeBanEvidence(String playerName, String reason, String checkName) {
        // Returns without writing when no buffer was supplied or when the Evidence section's
        // enabled flag reads false; true is passed as the fallback value.
        if (buffer == null || !plugin.getDetectionConfig().getBoolean(SECTION, "enabled", true)) {
            return;
        }
        // The copy is taken now, before the async hop, so lines appended after the ban do not
        // enter the report.
        List<String> snapshot = buffer.snapshot();
        Bukkit.getScheduler().runTaskAsynchronously(plugin,
                () -> write(playerName, reason, checkName, snapshot));
    }

    private void write(String playerName, String reason, String checkName, List<String> snapshot) {
        try {
            // Matches by substring on lowercased text, so the name "Steve" matches the line
            // "[INFO] steve joined".
            String needle = playerName.toLowerCase(Locale.ROOT);
            List<String> relevant = new ArrayList<>();
            for (String line : snapshot) {
                if (line.toLowerCase(Locale.ROOT).contains(needle)) {
                    relevant.add(line);
                }
            }

            // Any character outside letters, digits, underscore, dot and hyphen becomes an
            // underscore, so "a b/c" becomes "a_b_c" and the name stays a single path segment for
            // both the folder and the file name.
            String safeName = playerName.replaceAll("[^A-Za-z0-9_.-]", "_");
            File dir = new File(new File(plugin.getDataFolder(), "bans"), safeName);
            // The result is not checked; if the folder cannot be created, Files.write throws and
            // the catch below logs a warning.
            dir.mkdirs();
            File file = new File(dir, safeName + "_" + LocalDateTime.now().format(STAMP) + ".txt");

            StringBuilder sb = new StringBuilder();
            sb.append("Talon AntiCheat ban report\n");
            sb.append("Player : ").append(playerName).append('\n');
            sb.append("Time   : ").append(LocalDateTime.now()).append('\n');
            sb.append("Check  : ").append(checkName).append('\n');
            sb.append("Reason : ").append(reason).append('\n');
            // Reports both counts; for example, 500 buffered lines with 3 matches prints "within
            // last 500 buffered): 3".
            sb.append("Relevant console lines (within last ").append(snapshot.size())
                    .append(" buffered): ").append(relevant.size()).append('\n');
            sb.append("--------------------------------------------------\n");
            if (relevant.isEmpty()) {
                sb.append("(no buffered console lines mentioned this player)\n");
            } else {
                for (String line : relevant) {
                    sb.append(line).append('\n');
                }
            }
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            plugin.getLogger().info("Talon: wrote ban evidence to " + file.getPath());
        } catch (Exception e) {
            // Any failure, including I/O errors, is logged with its message and is not rethrown
            // from the async task.
            plugin.getLogger().warning("Talon: failed to write ban evidence for " + playerName
                    + " (" + e.getMessage() + ")");
        }
    }
}
