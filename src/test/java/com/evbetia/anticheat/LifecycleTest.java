package com.evbetia.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbetia.anticheat.config.SettingsSchema;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, stop and restart, and the config and stored-record fallbacks they rest on. */
class LifecycleTest {

    @TempDir
    Path dir;

    @Test
    void startWritesEverySettingAndStopSaves() throws Exception {
        String out = StandIn.run(dir, "join Cheater", "stop");
        assertTrue(out.contains("Talon AntiCheat enabled (Paper 26.1, PacketEvents) — Free edition."), out);
        assertTrue(out.contains("Talon AntiCheat disabled."), out);
        assertTrue(Files.exists(dir.resolve("plugins/Talon/playerdata.json")));
        JsonObject d = StandIn.detections(dir);
        for (SettingsSchema.Section s : SettingsSchema.SECTIONS) {
            JsonObject sec = d.getAsJsonObject(s.key());
            assertTrue(sec.has("enabled"), s.key());
            s.numerics().forEach(n -> assertTrue(sec.has(n.key()), s.key() + "." + n.key()));
            s.booleans().forEach(b -> assertTrue(sec.has(b), s.key() + "." + b));
            SettingsSchema.textsIn(s.key()).forEach(t -> assertTrue(sec.has(t.key()), s.key() + "." + t.key()));
            assertEquals(SettingsSchema.hasAction(s), sec.has("action"), s.key());
        }
    }

    @Test
    void flagsAndKicksSurviveARestart() throws Exception {
        StandIn.set(dir, "InvalidRotation", "action", "flag");
        StandIn.set(dir, "Punishments", "kickAfterFlags", 2);
        StandIn.run(dir, "join Cheater", "look Cheater 0 95", "look Cheater 0 95", "stop");
        String out = StandIn.run(dir, "talon flags Cheater");
        assertTrue(out.contains("loaded 1 player record(s)"), out);
        assertTrue(out.contains("Cheater — flags 2, kicks 1"), out);
    }

    @Test
    void badStoredRecordsAreSkippedAndACorruptFileIsNotFatal() throws Exception {
        Path store = dir.resolve("plugins/Talon/playerdata.json");
        Files.createDirectories(store.getParent());
        String cheater = org.bukkit.Bukkit.offlineUuid("Cheater").toString();
        Files.writeString(store, "{\"players\": {\"not-a-uuid\": {\"flags\": 9}, \"" + cheater
                + "\": {\"flags\": 3, \"kicks\": 1}, \"" + org.bukkit.Bukkit.offlineUuid("Other") + "\": null}}");
        String out = StandIn.run(dir, "talon flags Cheater");
        assertTrue(out.contains("loaded 1 player record(s)"), out);
        assertTrue(out.contains("Cheater — flags 3, kicks 1"), out);

        Files.writeString(store, "{not json");
        out = StandIn.run(dir, "talon flags Cheater");
        assertTrue(out.contains("failed to load playerdata.json"), out);
        assertTrue(out.contains("Cheater — flags 0, kicks 0"), out);
    }

    @Test
    void brokenConfigFallsBackToDefaults() throws Exception {
        // An unreadable number falls back to the code's default (maxStep 0.7), so a 1-block step flags.
        StandIn.set(dir, "Step", "maxStep", "tall");
        String out = StandIn.run(dir, "join Cheater", "sleep 1100",
                "pos Cheater 0.5 64 0.5 ground", "pos Cheater 0.5 64 0.5 ground", "pos Cheater 0.5 65 0.5 ground");
        assertEquals(1, StandIn.count(out, "failed Step"), out);

        Files.writeString(dir.resolve("plugins/Talon/detections.json"), "{broken");
        out = StandIn.run(dir, "join Cheater", "look Cheater 0 95");
        assertTrue(out.contains("Failed to load detections.json"), out);
        assertEquals(1, StandIn.count(out, "failed InvalidRotation"), out);
    }
}
