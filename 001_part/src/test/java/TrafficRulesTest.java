/*
 * Checks game rules by calling the MIDlet's own methods. handleCommand with 600 plus a level index
 * loads that level directly, and each test starts from level 1's countdown. Car arrivals are
 * staged by writing a car's fields and calling handleBlocked under the MIDlet's lock, and the
 * clock is stepped by hand with advanceTick while the game is paused.
 */
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a game rests on: level files, scoring at exits and starts, the countdown and the clock. */
public class TrafficRulesTest {
    static Traffic traffic;

    @BeforeClass
    public static void startAtMainMenu() throws Exception {
        traffic = (Traffic) start("Traffic");
        TrafficGameTest.skipSplash();
        awaitTitle("Traffic");
    }

    @Before
    public void firstLevelCountingDown() throws Exception {
        traffic.handleCommand(600, false);
        await("level 1 counting down", () -> traffic.screenId == 11 && traffic.subState == 26 && traffic.level == 0);
    }

    @Test
    public void everyLevelFileLoadsAndAMissingOneIsReported() throws Exception {
        for (int level = 0; level < 45; level++) {
            synchronized (traffic) {
                // Zeroing the limit first lets the wait tell a freshly loaded level from the one
                // before it.
                traffic.timeLimit = 0;
            }
            traffic.handleCommand(600 + level, false);
            final int loading = level;
            await("level " + level, () -> traffic.level == loading && traffic.timeLimit > 0 && traffic.subState == 26);
            assertTrue("starts of level " + level, traffic.spawnCount > 0);
            assertTrue("exits of level " + level, traffic.exitCount >= 2);
            // All 45 levels share the same 600-tick limit.
            assertEquals(600, traffic.timeLimit);
        }
        // Index 45 has no level file: the load fails with an alert naming NullPointerException,
        // and then the Time is up form shows.
        traffic.handleCommand(645, false);
        await("the load error", () -> current() instanceof Alert);
        assertEquals("Traffic", current().getTitle());
        assertTrue(((Alert) current()).getString().contains("NullPointerException"));
        awaitTitle("Time is up");
        command("No");
        awaitTitle("Traffic");
    }

    /** Puts car 16 on the cell (column, row) of level 1, heading in the direction, and ends its way there. */
    static int arrive(int column, int row, int direction, int colour) {
        synchronized (traffic) {
            // Starting the bonus at 5 makes the return value the change the arrival caused, which
            // can be negative.
            traffic.bonus = 5;
            byte[] car = traffic.carData[16];
            car[0] = car[2] = (byte) column;
            car[1] = car[3] = (byte) row;
            car[4] = car[5] = (byte) direction;
            car[6] = car[7] = 1;
            car[9] = (byte) colour;
            car[14] = 0;
            traffic.carActive[0][16] = true;
            // The car must leave the active set once handled, whatever it scored.
            traffic.handleBlocked(16);
            assertFalse(traffic.carActive[0][16]);
            return traffic.bonus - 5;
        }
    }

    @Test
    public void carsScoreAtTheirExitLoseAtAnotherAndInAStart() throws Exception {
        // Key 48, the 0 key, pauses play so moving cars and the clock cannot change the bonus.
        key(48);
        // level 1: start at column 0 row 3 heading right; exits at column 8, row 2 for colour 0, row 4 for colour 1
        assertEquals(2, arrive(8, 2, 1, 0));
        assertEquals(2, arrive(8, 4, 1, 1));
        // The right exit gives 2, the other colour's exit costs 1, and driving back into a start
        // costs 2.
        assertEquals(-1, arrive(8, 2, 1, 1));
        assertEquals(-2, arrive(0, 3, 3, 0));
        traffic.handleCommand(8, false);
    }

    @Test
    public void countdownRunsThreeStagesAndAKeySkipsIt() throws Exception {
        await("stage 1", () -> traffic.stage == 1);
        // The clock stays at 0 during the countdown.
        assertEquals(0, traffic.tick);
        await("stage 2", () -> traffic.stage == 2);
        key(53);
        // The 5 key jumps straight to stage 3 and sets the timer to 30.
        assertEquals(3, traffic.stage);
        assertEquals(30, traffic.timer);
        await("play", () -> traffic.subState == 18);
        assertTrue(traffic.tick > 0);
        traffic.handleCommand(8, false);
    }

    @Test
    public void runningPastTheTimeLimitLosesTheLevel() throws Exception {
        await("play", () -> traffic.subState == 18);
        key(48);
        synchronized (traffic) {
            traffic.tick = traffic.timeLimit - 1;
            // One step from the last tick leaves the game paused; the next step changes the state,
            // and the Time is up form follows.
            traffic.advanceTick();
            assertEquals(25, traffic.subState);
            traffic.advanceTick();
            assertEquals(21, traffic.subState);
        }
        awaitTitle("Time is up");
        command("No");
        awaitTitle("Traffic");
    }
}
