/*
 * Drives /talon as a player with talon.admin, as a player without it and from the console. The
 * tests cover help text, the refusal, tab completion and the flags and flagsreset commands. They
 * also check that reload applies settings edited in detections.json while the server keeps
 * running.
 */
package com.evbetia.anticheat;

import static com.evbetia.anticheat.StandIn.count;
import static com.evbetia.anticheat.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /talon, its permission and completion, flags, flagsreset and reload. */
class CommandTest {

    @TempDir
    Path dir;

    @Test
    void helpPermissionAndCompletion() throws Exception {
        String out = run(dir, "join Staff talon.admin", "join Player", "Staff: /talon", "Staff: /talon nonsense",
                "Player: /talon help", "tab Staff /talon f", "tab Staff /talon flags P", "tab Player /talon f");
        // Both the bare /talon and /talon nonsense show Staff the help, hence two matching lines.
        assertEquals(2, count(out, "\\[to Staff\\] /talon flags <player> — Inspect"), out);
        assertTrue(out.contains("[to Staff] /talon reload — Reload detections.json from disk"), out);
        assertTrue(out.contains("[to Player] [Talon] You don't have permission to use that."), out);
        assertTrue(out.contains("[tab Staff] flags, flagsreset"), out);
        assertTrue(out.contains("[tab Staff] Player"), out);
        // The player without permission gets an empty completion, with either line ending
        // accepted.
        assertTrue(out.contains("[tab Player] \n") || out.contains("[tab Player] \r\n"), out);
    }

    @Test
    void flagsShowsStoredCountsAndLiveLevelsAndFlagsresetClearsThem() throws Exception {
        // With the action set to flag, each of the two pitch-95 failures is counted in the stored
        // flags. The live level may read 2.0 or 1.9.
        StandIn.set(dir, "InvalidRotation", "action", "flag");
        String out = run(dir, "join Cheater", "look Cheater 0 95", "look Cheater 0 95", "talon flags Cheater",
                "talon flags Nobody", "talon flagsreset Cheater", "talon flags Cheater");
        assertTrue(out.contains("[console] [Talon] Cheater — flags 2, kicks 0"), out);
        assertTrue(out.matches("(?s).*\\[console\\]   InvalidRotation vl=(2\\.0|1\\.9).*"), out);
        assertTrue(out.contains("[console] [Talon] Nobody — flags 0, kicks 0"), out);
        assertTrue(out.contains("[console]   (offline — no live violation levels)"), out);
        assertTrue(out.contains("[console] [Talon] Cleared all violation state for Cheater."), out);
        assertTrue(out.contains("[console] [Talon] Cheater — flags 0, kicks 0\n[console]   (online — all violation levels at 0)"), out);
        // flagsreset also clears the count saved in playerdata.json, not only the one in memory.
        assertTrue(!Files.readString(dir.resolve("plugins/Talon/playerdata.json")).contains("\"flags\": 2"));
    }

    @Test
    void reloadPutsEditedSettingsInForce() throws Exception {
        StandIn.set(dir, "InvalidRotation", "enabled", false);
        // One session stays open across both sends, so the reload happens on a running server.
        StandIn.Session server = new StandIn.Session(dir);
        server.send("join Cheater", "look Cheater 0 95", "talon flags Cheater");
        // Waiting here makes sure the first look is judged while the check is still disabled,
        // before the file is edited.
        server.await("Cheater — flags");
        StandIn.set(dir, "InvalidRotation", "enabled", true);
        server.send("talon reload", "look Cheater 0 95");
        String out = server.finish();
        assertTrue(out.contains("[console] [Talon] AntiCheat reloaded."), out);
        assertEquals(1, count(out, "failed InvalidRotation"), out);
    }
}
