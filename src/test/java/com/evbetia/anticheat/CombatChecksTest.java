/*
 * Runs scripted sessions through run and script and checks their printed output. A pitch beyond
 * ninety degrees fails InvalidRotation, and an attack from too far away fails Reach. A hit on a
 * target behind the player, or one made just after a large turn, fails KillAura. Pong round trips
 * set the ping that Reach reports, and they decide when a teleport stops blocking judgement. Each
 * test counts the "failed <Check>" lines or looks for one message and the values in it.
 */
package com.evbetia.anticheat;

import static com.evbetia.anticheat.StandIn.count;
import static com.evbetia.anticheat.StandIn.run;
import static com.evbetia.anticheat.StandIn.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rotation, the combat checks and the transaction ping they rewind by. */
class CombatChecksTest {

    @TempDir
    Path dir;

    @Test
    void invalidRotationFlagsPitchBeyondNinety() throws Exception {
        // A pitch of exactly 90 passes and -95 fails, so there is one failure in all, and its
        // message quotes the pitch.
        String out = run(dir, "join Cheater", "look Cheater 0 90", "look Cheater 0 -95");
        assertEquals(1, count(out, "failed InvalidRotation"), out);
        assertTrue(out.contains("pitch=-95.0"), out);
    }

    @Test
    void reachFlagsAttacksFromTooFarAway() throws Exception {
        // Entity ids follow joins and spawns: the players are 1 and 2, the zombies 3 and 4.
        String out = run(dir, script("join Cheater", "join Honest", "spawn zombie 4.5 64 0.5", "spawn zombie 0.5 64 3",
                "sleep 1100", "pos Cheater 0.5 64 0.5 ground", "pos Honest 0.5 64 0.5 ground",
                StandIn.repeat(3, "attack Cheater 3"), StandIn.repeat(3, "attack Honest 4")));
        assertEquals(1, count(out, "failed Reach"), out);
        assertTrue(out.contains("Cheater failed Reach vl=1.0 (reach=3.700 allowed=3.400"), out);
    }

    @Test
    void killAuraFlagsHitsBehindTheBackAndAimSnaps() throws Exception {
        // With yaw 0 a player faces +z, so zombie 4 at z -2 is behind and zombie 5 at z 2.5 is
        // ahead. Snapper faces zombie 5, but only after turning from yaw 150.
        String out = run(dir, script("join Cheater", "join Snapper", "join Honest", "spawn zombie 0.5 64 -2",
                "spawn zombie 0.5 64 2.5", "sleep 1100",
                "pos Cheater 0.5 64 0.5 ground", StandIn.repeat(3, "attack Cheater 4"),
                "pos Honest 0.5 64 0.5 ground", StandIn.repeat(3, "attack Honest 5"),
                // Facing the target, but only after turning 150 degrees since the last rotation.
                "pos Snapper 0.5 64 0.5 ground", StandIn.repeat(3, "look Snapper 150 0\nlook Snapper 0 0\nattack Snapper 5")));
        assertTrue(out.contains("Cheater failed KillAura vl=1.0 (hit-without-facing"), out);
        assertTrue(out.contains("Snapper failed KillAura vl=1.0 (aim-snap"), out);
        assertEquals(0, count(out, "Honest failed KillAura"), out);
    }

    @Test
    void pongsGivePingAndConfirmKnockbackAndTeleports() throws Exception {
        StandIn.set(dir, "Reach", "debug", true);
        // A 200 ms lag should come back as a measured ping between 195 and 280. The attack 400 ms
        // after the teleport is skipped. The first and last attacks are judged, which gives the
        // two best= lines.
        String out = run(dir, script("join Laggy", "lag Laggy 200", "spawn zombie 2.5 64 0.5", "sleep 2100",
                "pos Laggy 0.5 64 0.5 ground", "attack Laggy 2",
                // A teleport counts from its pong: attacks right after it are not judged.
                "tp Laggy 0.5 64 0.5", "sleep 400", "attack Laggy 2", "sleep 1100", "attack Laggy 2"));
        Matcher m = Pattern.compile("\\[Reach\\] best=\\S+ allowed=\\S+ ping=(\\d+)ms").matcher(out);
        assertTrue(m.find(), out);
        int ping = Integer.parseInt(m.group(1));
        assertTrue(ping >= 195 && ping <= 280, out);
        assertEquals(1, count(out, "\\[Reach\\] skipped: recently teleported"), out);
        assertEquals(2, count(out, "\\[Reach\\] best="), out);
    }
}
