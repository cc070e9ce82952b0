/*
 * Plays Traffic through the emulator harness with one MIDlet shared by every test: the class setup
 * starts it and passes the splash, each test clears the stored scores and presses Play, and the
 * teardown backs out to the main menu from whatever screen a test left. Tests read and set the
 * MIDlet's fields directly, holding its lock when they change game state. The splash skip,
 * countdown wait, level quit and little-endian helpers here are reused by the menu, options and
 * rules tests.
 */
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A game from the main menu: each test starts a new one at level 1 and ends at the main menu. */
public class TrafficGameTest {
    static Traffic traffic;

    @BeforeClass
    public static void startAtMainMenu() throws Exception {
        traffic = (Traffic) start("Traffic");
        skipSplash();
    }

    @Before
    public void playFromTheStart() throws Exception {
        // Play goes straight into level 1 only once the stored progress is cleared; with progress
        // stored it offers Continue and Select level instead.
        awaitTitle("Traffic");
        select("High score");
        awaitTitle("High score");
        command("Reset");
        awaitTitle("Reset");
        command("Yes");
        awaitTitle("High score");
        command("Back");
        awaitTitle("Traffic");
        select("Play");
        await("level 1 counting down", () -> traffic.screenId == 11 && traffic.subState == 26);
        // The level field counts from 0, so 0 is level 1.
        assertEquals(0, traffic.level);
    }

    /** A key ends a splash screen; given while the screen is still being drawn it would hang it. */
    static void skipSplash() throws Exception {
        await("the splash screen", () -> current() instanceof javax.microedition.lcdui.game.GameCanvas);
        Thread.sleep(500);
        // Key code 53 is the 5 key in MIDP numbering.
        key(53);
    }

    @After
    public void backToMainMenu() throws Exception {
        // Gives up after 100 tries of 200 ms, about 20 seconds. It answers each screen in turn:
        // Yes on an Exit confirmation, the quit key in the game, Back on a list and No on any
        // other form, such as Try again. Screen id 4 is the one quitLevel's check finds at the
        // main menu.
        for (int i = 0; i < 100 && traffic.screenId != 4; i++) {
            if ("Exit".equals(current().getTitle())) {
                command("Yes");
            } else if (current() instanceof GameScreen) {
                key(-4);
            } else {
                command(current() instanceof List ? "Back" : "No");
            }
            Thread.sleep(200);
        }
    }

    static void awaitPlay() throws InterruptedException {
        await("play", () -> traffic.subState == 18);
    }

    /** A level's countdown once its road is drawn: a soft key given while it is drawn only skips the countdown. */
    static void awaitCountdown(Traffic traffic) throws Exception {
        // The rendering flag is private, so it is read by reflection; waiting for it to drop keeps
        // a key from landing while the road is still drawn.
        java.lang.reflect.Field rendering = Traffic.class.getDeclaredField("rendering");
        rendering.setAccessible(true);
        await("the countdown", () -> {
            try {
                return traffic.screenId == 11 && traffic.subState == 26 && !rendering.getBoolean(traffic);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    static void quitLevel() throws Exception {
        key(-4);
        awaitTitle("Exit");
        command("Yes");
        awaitTitle("Traffic");
    }

    static byte[] littleEndian(int value) {
        // Lowest byte first, so 70000, which is 0x11170, becomes {0x70, 0x11, 0x01, 0x00}.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    @Test
    public void playStartsLevelOneFromItsFile() throws Exception {
        // level 0.ted: 600 ticks to score 12 with one start, two exits and the switch on key 5
        assertEquals(600, traffic.timeLimit);
        assertEquals(12, traffic.bonusMax);
        assertEquals(1, traffic.spawnCount);
        assertEquals(2, traffic.exitCount);
        assertEquals(3, traffic.signalData[0][4]);
        awaitPlay();
        // At least three ticks must pass, which shows the clock runs once play starts.
        int tick = traffic.tick;
        await("time passing", () -> traffic.tick > tick + 2);
    }

    @Test
    public void zeroPausesAndAnotherKeyResumes() throws Exception {
        awaitPlay();
        // Key 48 is the 0 key; the state is checked at once, so the pause must take effect before
        // key() returns.
        key(48);
        assertEquals(25, traffic.subState);
        // The first sleep lets a tick already under way finish, so the 700 ms that follow must see
        // no change.
        Thread.sleep(300);
        int tick = traffic.tick;
        Thread.sleep(700);
        assertEquals(tick, traffic.tick);
        key(49);
        assertEquals(18, traffic.subState);
        await("time passing", () -> traffic.tick > tick);
    }

    @Test
    public void inGameMenuResumesOrQuits() throws Exception {
        awaitPlay();
        // This key opens the same Exit confirmation as the main menu, and No must resume the
        // clock.
        key(-12);
        Form menu = (Form) awaitTitle("Exit");
        assertEquals("Are you sure?", ((StringItem) menu.get(0)).getText());
        command("No");
        await("the game again", () -> traffic.screenId == 11 && current() instanceof GameScreen);
        int tick = traffic.tick;
        await("time passing", () -> traffic.tick > tick);
        quitLevel();
        assertEquals(4, traffic.screenId);
    }

    @Test
    public void wonLevelIsTalliedAndTheNextOneLoads() throws Exception {
        awaitPlay();
        int[] ticks = new int[1];
        // Holding the MIDlet's lock keeps a tick from landing between filling the bonus and
        // reading the tick; the win is expected on the next tick, so ticks[0] is that one.
        synchronized (traffic) {
            traffic.bonus = traffic.bonusMax;
            ticks[0] = traffic.tick + 1;
        }
        await("the win", () -> traffic.subState == 19);
        // The win stores 1, the index of the next level, in the record Continue reads and in the
        // one the High score screen shows as the level.
        assertArrayEquals(littleEndian(1), record("ByteStorage4", 1));
        assertArrayEquals(littleEndian(1), record("ByteStorage3", 1));
        key(53);
        assertEquals(33, traffic.subState);
        // 50 a level, 1 a tick left, 2 a point scored
        assertEquals(50 + (600 - ticks[0]) + 2 * 12, traffic.totalScore);
        awaitCountdown(traffic);
        assertEquals(1, traffic.level);
        // Once the next level loads, the total goes to the record Continue resumes from and, since
        // it beats the reset best of 0, to the high score record.
        assertArrayEquals(littleEndian(traffic.totalScore), record("ByteStorage2", 1));
        assertArrayEquals(littleEndian(traffic.totalScore), record("ByteStorage1", 1));
        quitLevel();
        select("High score");
        String scores = TrafficMenuTest.text((Form) awaitTitle("High score"));
        assertTrue(scores, scores.matches("(?s).*High score:\\s+" + traffic.totalScore + "\\s.*"));
        command("Back");
    }

    @Test
    public void lostLevelAsksToTryAgainAndRestarts() throws Exception {
        awaitPlay();
        synchronized (traffic) {
            // Setting the tick to the limit forces the loss on the next step.
            traffic.tick = traffic.timeLimit;
        }
        await("the loss", () -> traffic.subState == 22);
        Form tryAgain = (Form) awaitTitle("Time is up");
        assertEquals("Try again?", ((StringItem) tryAgain.get(0)).getText());
        command("Yes");
        await("level 1 again", () -> traffic.screenId == 11 && traffic.subState == 26);
        assertEquals(0, traffic.level);
        assertEquals(0, traffic.tick);
    }
}
