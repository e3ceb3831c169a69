package com.evbetia.anticheat;

import static com.evbetia.anticheat.StandIn.count;
import static com.evbetia.anticheat.StandIn.run;
import static com.evbetia.anticheat.StandIn.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The movement checks, fed by console packets, with the state they are exempted by. */
class MovementChecksTest {

    @TempDir
    Path dir;

    /** A walk along +x from x0, one step of dx a packet, all on the ground at y. */
    private static String[] walk(String name, double x0, double dx, int packets, double y) {
        String[] lines = new String[packets];
        for (int i = 0; i < packets; i++) lines[i] = "pos " + name + " " + (x0 + i * dx) + " " + y + " 0.5 ground";
        return lines;
    }

    @Test
    void speedFlagsFastGroundMovementButAllowsIcePotionsAndKnockback() throws Exception {
        String out = run(dir, script("join Walker", "sleep 1100", walk("Walker", 0.5, 0.6, 8, 64),
                // Ice under the whole path
                "fill -5 63 -5 40 63 5 ICE", "join Skater", "sleep 1100", walk("Skater", 0.5, 0.6, 8, 64),
                "fill -5 63 -5 40 63 5 STONE", "join Potion", "effect Potion speed 4", "sleep 1100",
                walk("Potion", 0.5, 0.5, 8, 64),
                "join Knocked", "sleep 1100", "velocity Knocked 1.5 0 0", "sleep 100", walk("Knocked", 0.5, 1.0, 5, 64)));
        assertEquals(1, count(out, "Walker failed Speed vl=1.0 \\(speed=0.600"), out);
        assertEquals(count(out, "Walker failed Speed"), count(out, "failed Speed"), out);
    }

    @Test
    void flyFlagsHoveringUnlessExempt() throws Exception {
        String hover = "pos %s 0.5 70 0.5 air";
        String out = run(dir, script(
                "join Hover", "sleep 1100", StandIn.repeat(14, hover.formatted("Hover")), "quit Hover",
                "join Flier", "fly Flier on", StandIn.repeat(14, hover.formatted("Flier")), "quit Flier",
                "join Glider", "glide Glider on", StandIn.repeat(14, hover.formatted("Glider")), "quit Glider",
                "join Lev", "effect Lev levitation 0", "sleep 1100", StandIn.repeat(14, hover.formatted("Lev")), "quit Lev",
                "fill 0 64 0 0 75 0 LADDER", "join Climber", "sleep 1100",
                StandIn.repeat(14, hover.formatted("Climber")), "quit Climber",
                "fill 0 64 0 0 75 0 WATER", "join Swimmer", "sleep 1100",
                StandIn.repeat(14, hover.formatted("Swimmer")), "quit Swimmer",
                "fill 0 64 0 0 75 0 BUBBLE_COLUMN", "join Bubbler", "sleep 1100",
                StandIn.repeat(14, hover.formatted("Bubbler")), "quit Bubbler",
                "fill 0 64 0 0 75 0 AIR", "join Knocked", "sleep 1100", "velocity Knocked 0 1 0", "sleep 100",
                StandIn.repeat(14, hover.formatted("Knocked"))));
        assertTrue(count(out, "Hover failed Fly") >= 1, out);
        assertEquals(count(out, "Hover failed Fly"), count(out, "failed Fly"), out);
    }

    @Test
    void jesusFlagsWalkingOnWaterButNotSwimmingUnderIt() throws Exception {
        String out = run(dir, script("fill -2 58 -2 30 63 5 WATER", "join Walker", "sleep 1100",
                walk("Walker", 0.5, 0.1, 8, 64), "quit Walker",
                "join Diver", "tp Diver 0.5 60 0.5", "sleep 1100", walk("Diver", 0.5, 0.1, 8, 60)));
        assertTrue(count(out, "Walker failed Jesus") >= 1, out);
        assertEquals(0, count(out, "Diver failed Jesus"), out);
    }

    @Test
    void groundSpoofFlagsGroundClaimsInTheAir() throws Exception {
        String out = run(dir, script("join Spoofer", "join Honest", "sleep 1100",
                StandIn.repeat(7, "pos Spoofer 0.5 70 0.5 ground"), StandIn.repeat(7, "pos Honest 0.5 64 0.5 ground")));
        assertTrue(count(out, "Spoofer failed GroundSpoof") >= 1, out);
        assertEquals(0, count(out, "Honest failed GroundSpoof"), out);
    }

    @Test
    void noSlowFlagsWalkingFastWhileUsingAnItem() throws Exception {
        // Stopper lets go of the item and sprints off at once.
        String out = run(dir, script("join Eater", "join Walker", "join Stopper", "use Eater on", "use Stopper on",
                "sleep 1100", "pos Stopper 0.5 64 0.5 ground", "use Stopper off", walk("Stopper", 0.78, 0.28, 12, 64),
                walk("Eater", 0.5, 0.2, 8, 64), walk("Walker", 0.5, 0.2, 8, 64)));
        assertTrue(count(out, "Eater failed NoSlow") >= 1, out);
        assertEquals(count(out, "Eater failed NoSlow"), count(out, "failed NoSlow"), out);
    }

    /** A 10-block fall from y=75 to the stone, the client claiming ground all the way or not. */
    private static String[] fall(String name, double x, String ground) {
        return script("pos " + name + " " + x + " 75 0.5 " + ground, "pos " + name + " " + x + " 72 0.5 " + ground,
                "pos " + name + " " + x + " 69 0.5 " + ground, "pos " + name + " " + x + " 66 0.5 " + ground,
                "pos " + name + " " + x + " 64 0.5 ground", "sleep 400");
    }

    @Test
    void noFallFlagsAFallWithoutDamageUnlessExempt() throws Exception {
        String out = run(dir, script(
                "join Spoofer", "sleep 1100", fall("Spoofer", 0.5, "ground"),
                "join Honest", "sleep 1100", fall("Honest", 0.5, "air"),
                "join Builder", "gamemode Builder creative", "sleep 1100", fall("Builder", 0.5, "ground"),
                "join Feather", "effect Feather slow_falling 0", "sleep 1100", fall("Feather", 0.5, "ground"),
                "block 10 63 0 HAY_BLOCK", "join Farmer", "sleep 1100", fall("Farmer", 10.5, "ground")));
        assertEquals(1, count(out, "failed NoFall"), out);
        assertEquals(1, count(out, "Spoofer failed NoFall"), out);
        assertTrue(out.contains("[damage Honest] fall"), out);
    }

    @Test
    void stepFlagsOneTallStepUp() throws Exception {
        // Looker turns before moving: its client's join packet is where it stands.
        String out = run(dir, script("block 1 64 0 STONE", "join Cheater", "join Looker", "sleep 1100",
                "look Looker 0 10", "pos Looker 0.5 64 0.5 ground",
                "pos Cheater 0.5 64 0.5 ground", "pos Cheater 0.7 64 0.5 ground",
                // A half-block step is allowed, a whole block is not.
                "pos Cheater 0.9 64.5 0.5 ground", "pos Cheater 1.2 65.5 0.5 ground"));
        assertEquals(1, count(out, "failed Step"), out);
        assertTrue(out.contains("stepped dy=1.000"), out);
    }

    @Test
    void anomalyLearnsABaselineFlagsBurstsAndKeepsItAcrossRejoins() throws Exception {
        StandIn.set(dir, "MovementAnomaly", "minSamples", 10);
        // Speed would flag the bursts too; only the anomaly check is under test.
        StandIn.set(dir, "Speed", "enabled", false);
        String[] learn = new String[12];
        double x = 0.5;
        for (int i = 0; i < learn.length; i++) {
            x += i % 2 == 0 ? 0.20 : 0.22;
            learn[i] = "pos Walker " + x + " 64 0.5 ground";
        }
        String out = run(dir, script("join Walker", "sleep 1100", "pos Walker 0.5 64 0.5 ground", learn,
                walk("Walker", x + 1.5, 1.5, 8, 64), "quit Walker"));
        assertTrue(count(out, "failed MovementAnomaly") >= 1, out);
        assertTrue(Files.readString(dir.resolve("plugins/Talon/playerdata.json")).contains("anomalyMean"));

        // After a restart the stored baseline scores the first bursts at once.
        out = run(dir, script("join Walker", "sleep 1100", "pos Walker 0.5 64 0.5 ground",
                walk("Walker", 2.0, 1.5, 8, 64)));
        assertTrue(count(out, "failed MovementAnomaly") >= 1, out);
    }
}
