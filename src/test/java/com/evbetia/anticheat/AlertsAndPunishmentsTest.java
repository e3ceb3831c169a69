/*
 * Each test feeds scripted lines (joins, looks, moves, sleeps, clicks and chat) to run and checks
 * the text it returns, after StandIn.set has written section settings into the test's directory.
 * The tests cover the alert cooldown and its hover and click text, setback against alert-only
 * actions, the kick-then-ban ladder with its evidence report, a ban at the first flag with a ban
 * screen edited through the settings menu, and the bypass permission.
 */
package com.evbetia.anticheat;

import static com.evbetia.anticheat.StandIn.count;
import static com.evbetia.anticheat.StandIn.run;
import static com.evbetia.anticheat.StandIn.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alerts, actions, the kick/ban ladder, the ban screen and bypass. */
class AlertsAndPunishmentsTest {

    /**
     * JUnit gives each test a new temporary directory, so settings and ban files written in one
     * test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void staffGetThrottledAlertsWithHoverAndClickToTeleport() throws Exception {
        String out = run(dir, "join Cheater", "join Staff talon.alerts,talon.admin", "join Player",
                "look Cheater 0 95", "look Cheater 0 95", "sleep 1600", "look Cheater 0 95", "Staff: /talon tpto Cheater");
        // A pitch of 95 fails InvalidRotation on each of the three looks, and each failure is
        // logged.
        assertEquals(3, count(out, "\\[ALERT\\] Cheater failed InvalidRotation"), out);
        // The hover text carries the player, check, violation level and the failing pitch and yaw;
        // clicking runs the teleport command.
        assertTrue(out.contains("[to Staff] [Talon] Cheater failed InvalidRotation (vl 1.0) (hover: Player: Cheater"
                + " | Check: InvalidRotation | VL: 1.0 | pitch=95.0 yaw=0.0 | Click to teleport to Cheater)"
                + " (click: /talon tpto Cheater)"), out);
        // The second flag came inside the cooldown: logged, not sent.
        assertEquals(2, count(out, "\\[to Staff\\] .*failed InvalidRotation"), out);
        // Player joined without talon.alerts, so no alert reaches them.
        assertEquals(0, count(out, "\\[to Player\\]"), out);
        // Staff's click command ends in Staff being teleported.
        assertTrue(out.contains("[teleport Staff] 0.5 64.0 0.5"), out);
    }

    @Test
    void setbackTeleportsBackButAlertOnlyLogs() throws Exception {
        StandIn.set(dir, "Speed", "action", "setback");
        // Cheater moves one block along x per line while on the ground; both runs replay these
        // same lines so that only the action differs.
        String[] lines = {"pos Cheater 0.5 64 0.5 ground", "pos Cheater 1.5 64 0.5 ground", "pos Cheater 2.5 64 0.5 ground",
                "pos Cheater 3.5 64 0.5 ground", "pos Cheater 4.5 64 0.5 ground", "pos Cheater 5.5 64 0.5 ground"};
        String out = run(dir, script("join Cheater", "sleep 1100", lines));
        // The setback lands on a point of the form d.5 64.0 0.5, somewhere along the path already
        // walked.
        assertTrue(out.matches("(?s).*\\[teleport Cheater\\] \\d\\.5 64\\.0 0\\.5.*"), out);

        StandIn.set(dir, "Speed", "action", "alert");
        out = run(dir, script("join Cheater", "sleep 1100", lines));
        assertTrue(out.contains("Cheater failed Speed"), out);
        // With alert the failure is still reported, but nobody is teleported.
        assertEquals(0, count(out, "\\[teleport"), out);
    }

    @Test
    void flagsKickThenBanWithEvidenceAndTheBanScreenRefusesRejoins() throws Exception {
        StandIn.set(dir, "InvalidRotation", "action", "flag");
        StandIn.set(dir, "Punishments", "kickAfterFlags", 2);
        StandIn.set(dir, "Punishments", "banAfterKicks", 2);
        // Two flags give the first kick; after the rejoin two more give the second kick, and with
        // banAfterKicks at 2 that becomes a ban, so the last join is refused.
        String out = run(dir, "join Cheater", "look Cheater 0 95", "look Cheater 0 95",
                "join Cheater", "look Cheater 0 95", "look Cheater 0 95", "sleep 200", "join Cheater");
        assertTrue(out.contains("[kick Cheater] [Talon] Kicked for suspicious activity (InvalidRotation)."), out);
        assertTrue(out.contains("[broadcast] Cheater was kicked by Talon AntiCheat."), out);
        assertTrue(out.contains("[kick Cheater] [Talon] You have been banned."), out);
        assertTrue(out.contains("Banned Cheater: Cheating detected by Talon AntiCheat (InvalidRotation)."), out);
        assertTrue(out.contains("[broadcast] Cheater was banned by Talon AntiCheat."), out);
        assertTrue(out.contains("[login denied Cheater] [Talon] You are banned from this server."), out);
        List<Path> reports;
        try (Stream<Path> s = Files.list(dir.resolve("plugins/Talon/bans/Cheater"))) {
            reports = s.toList();
        }
        assertEquals(1, reports.size());
        // The report is named after the player plus a date and time stamp in the form
        // yyyy-MM-dd_HH-mm-ss.
        assertTrue(reports.get(0).getFileName().toString().matches("Cheater_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String report = Files.readString(reports.get(0));
        // The report holds all four alerts, from both sessions.
        assertEquals(4, count(report, "\\[ALERT\\] Cheater failed InvalidRotation"), report);
    }

    @Test
    void banAfterFlagsBansAtOnceAndAnEditedBanScreenShows() throws Exception {
        StandIn.set(dir, "InvalidRotation", "action", "flag");
        StandIn.set(dir, "Punishments", "banAfterFlags", 1);
        StandIn.set(dir, "Punishments", "broadcast", false);
        // Home places categories at slots 10, 12, 14 and 16, so click 16 opens the fourth category
        // and click 2 its third section; the chat line after click 15 becomes the new ban screen
        // message.
        String out = run(dir, "join Cheater", "look Cheater 0 95", "join Staff talon.admin", "sleep 200",
                "join Cheater", "Staff: /talon settings", "click Staff 16", "click Staff 2", "click Staff 15",
                "Staff: <red>Appeal on our site", "sleep 200", "join Cheater");
        assertTrue(out.contains("[kick Cheater] [Talon] You have been banned."), out);
        // With broadcast off, neither the kick nor the ban is announced.
        assertEquals(0, count(out, "\\[broadcast\\]"), out);
        assertTrue(out.contains("[login denied Cheater] [Talon] You are banned from this server."), out);
        // MiniMessage reads <red> as a colour tag, so only the plain words show.
        assertTrue(out.contains("[login denied Cheater] Appeal on our site"), out);
    }

    @Test
    void bypassGetsNoViolationAlertOrAction() throws Exception {
        StandIn.set(dir, "InvalidRotation", "action", "flag");
        StandIn.set(dir, "Punishments", "kickAfterFlags", 1);
        String out = run(dir, "join Admin talon.bypass", "join Staff talon.alerts,talon.admin",
                "look Admin 0 95", "Staff: /talon flags Admin");
        // talon.bypass stops the check from failing, so there is no alert, no kick and no counted
        // flag.
        assertEquals(0, count(out, "failed InvalidRotation"), out);
        assertEquals(0, count(out, "\\[kick"), out);
        assertTrue(out.contains("Admin — flags 0, kicks 0"), out);
        assertTrue(out.contains("(online — all violation levels at 0)"), out);
    }
}
