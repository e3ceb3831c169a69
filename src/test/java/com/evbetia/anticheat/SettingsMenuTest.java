package com.evbetia.anticheat;

import static com.evbetia.anticheat.StandIn.count;
import static com.evbetia.anticheat.StandIn.run;
import static com.evbetia.anticheat.StandIn.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings menu, and the rules of its editor. */
class SettingsMenuTest {

    @TempDir
    Path dir;

    @Test
    void staffEditSettingsThatAreSavedAndInForceAtOnce() throws Exception {
        String out = run(dir, script("talon settings", "join Staff talon.admin", "join Cheater",
                "Staff: /talon settings", "click Staff 12", "click Staff 0",
                // Speed: action alert -> setback, tolerance one step down
                "click Staff 17", "click Staff 9 right",
                "click Staff 49", "click Staff 22", "click Staff 16", "click Staff 2",
                // Punishments: broadcast off, a new kick message, the ban message kept
                "click Staff 12", "click Staff 13", "Staff: <red>Out!", "sleep 100", "click Staff 14", "Staff: cancel",
                "sleep 1100", "pos Cheater 0.5 64 0.5 ground", "pos Cheater 1.5 64 0.5 ground",
                "pos Cheater 2.5 64 0.5 ground", "pos Cheater 3.5 64 0.5 ground", "pos Cheater 4.5 64 0.5 ground",
                "pos Cheater 5.5 64 0.5 ground"));
        assertTrue(out.contains("[console] [Talon] Only players can open the settings GUI."), out);
        assertTrue(out.contains("[menu Staff] Talon Settings\n  slot 10: DIAMOND_SWORD Combat | Reach, KillAura"), out);
        assertTrue(out.contains("  slot 0: SUGAR Speed | Bounds horizontal speed by the vanilla friction model."
                + " | Enabled: yes | Click to configure"), out);
        assertTrue(out.contains("  slot 17: ANVIL Action: setback"), out);
        assertTrue(out.contains("  slot 9: PAPER Tolerance (blocks) | Value: 0.055"), out);
        assertTrue(out.contains("[to Staff] Kick message saved."), out);
        assertTrue(out.contains("[to Staff] Ban disconnect message kept."), out);
        assertEquals(0, count(out, "<Staff>"), out);
        // The setback action is in force without a reload.
        assertTrue(out.contains("[teleport Cheater]"), out);

        JsonObject d = StandIn.detections(dir);
        assertEquals("setback", d.getAsJsonObject("Speed").get("action").getAsString());
        assertEquals(0.055, d.getAsJsonObject("Speed").get("tolerance").getAsDouble());
        JsonObject p = d.getAsJsonObject("Punishments");
        assertEquals(false, p.get("broadcast").getAsBoolean());
        assertEquals("<red>Out!", p.get("kickMessage").getAsString());
        assertEquals("<red>[Talon]</red> <gray>You have been banned.</gray>", p.get("banKickMessage").getAsString());
    }

    @Test
    void numbersStayInBoundsIntegersStayWholeAndActionsCycle() throws Exception {
        String out = run(dir, script("join Staff talon.admin", "Staff: /talon settings", "click Staff 12", "click Staff 0",
                // buffer 4: +5 eleven times stops at its max of 50; tolerance 0.06 stops at 0
                StandIn.repeat(11, "click Staff 10 shift_left"), StandIn.repeat(3, "click Staff 9 shift_right"),
                "click Staff 17", "click Staff 17", "click Staff 17", "click Staff 4"));
        JsonObject speed = StandIn.detections(dir).getAsJsonObject("Speed");
        assertEquals("50", speed.get("buffer").toString());
        assertEquals(0.0, speed.get("tolerance").getAsDouble());
        assertTrue(out.contains("Action: setback") && out.contains("Action: flag"), out);
        assertEquals("alert", speed.get("action").getAsString());
        assertEquals(false, speed.get("enabled").getAsBoolean());
    }
}
