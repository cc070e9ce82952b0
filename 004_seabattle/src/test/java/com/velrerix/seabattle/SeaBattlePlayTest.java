/*
 * Starts the game once for the whole class and checks the main menu, then plays the canvas with
 * keys. It checks the fleet counts each level starts with, places a level-0 fleet ship by ship and
 * places a level-2 fleet at random.
 */
package com.velrerix.seabattle;

import static com.velrerix.seabattle.Sea.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, a game at each level, and placing the fleet by hand and at random. */
public class SeaBattlePlayTest {
    @BeforeClass
    public static void startApp() throws Exception {
        start("com.velrerix.seabattle.SeaBattle");
        assertEquals("List \"Sea Battle\": Play, Settings, Help, About, Exit", describe(mainMenu()));
        // the logos may pass quicker than a look at the screen: the canvas keeps that it drew them
        assertTrue("the logos", canvasField("firstLoad") == 0 && SeaBattleMidlet.canGoBack);
    }

    @Test
    public void eachLevelStartsWithItsFleetToPlace() throws Exception {
        // Counts are indexed by ship size, with slot 0 unused: level 0 has four ships of size 1,
        // three of size 2, two of size 3 and one of size 4.
        byte[][] fleets = {{0, 4, 3, 2, 1}, {0, 4, 4, 1, 1}, {0, 5, 3, 1, 1}};
        for (int level = 0; level < 3; level++) {
            play(level);
            assertArrayEquals(fleets[level], Arrays.copyOf(BattleCanvas.shipCounts, 5));
            assertNotNull(BattleCanvas.rankImage);
            quitGame();
        }
    }

    /** Picks the ship size from the list: the highlight starts on the first row it can. */
    static void pick(final int size, int downs) throws Exception {
        // the list drops keys until it is drawn again after the last ship was placed
        await("the ship list", () -> showing(2) && !BattleCanvas.shipPlaced);
        // Each DOWN waits for menuCursorY to change before the next one, so no press is lost.
        for (int i = 0; i < downs; i++) {
            final int row = canvasField("menuCursorY");
            press(DOWN, "the highlight moved", () -> canvasField("menuCursorY") != row);
        }
        final int left = BattleCanvas.shipCounts[size];
        press(PICK, "a ship of " + size, () -> BattleCanvas.shipCounts[size] == left - 1 && showing(6));
    }

    /**
     * Turns the ship down first when asked, then steps the cursor one key at a time, rows before
     * columns, waiting on each press. The placement counts as done once playerGrid holds more
     * cells of value 1.
     */
    static void place(int row, int col, boolean down) throws Exception {
        if (down) {
            press(ROTATE, "the ship turned", () -> canvasField("orientation") == 1);
        }
        while (BattleCanvas.cursorRow != row || BattleCanvas.cursorCol != col) {
            final int r = BattleCanvas.cursorRow, c = BattleCanvas.cursorCol;
            // From (0, 0) to (2, 5) this gives DOWN, DOWN, then RIGHT five times.
            int key = row < r ? UP : row > r ? DOWN : col < c ? LEFT : RIGHT;
            press(key, "the ship moved", () -> BattleCanvas.cursorRow != r || BattleCanvas.cursorCol != c);
        }
        final int cells = count(BoardSetup.playerGrid, 1);
        press(PICK, "the ship placed", () -> count(BoardSetup.playerGrid, 1) > cells);
    }

    @Test
    public void fleetIsPlacedByHandAndTheBattleStarts() throws Exception {
        play(0);
        pick(4, 3);
        // The size-4 ship stands down column 0 from row 0 to row 3, which the loop below checks.
        place(0, 0, true);
        await("the ship list", () -> showing(2));
        pick(3, 2);
        place(0, 2, false);
        pick(3, 0);
        place(0, 6, false);
        for (int col : new int[] {2, 5}) {
            pick(2, col == 2 ? 1 : 0);
            place(2, col, false);
        }
        pick(2, 0);
        place(4, 2, false);
        for (int col = 0; col < 8; col += 2) {
            pick(1, 0);
            place(6, col, false);
        }
        // One ship of 4, two of 3, three of 2 and four of 1 give 4 + 6 + 6 + 4 = 20 cells.
        assertEquals(20, count(BoardSetup.playerGrid, 1));
        for (int row = 0; row < 4; row++) {
            assertEquals(1, BoardSetup.playerGrid[row][0]);
        }
        // No key follows the last ship, so the battle is awaited to start on its own.
        await("the battle", () -> showing(8) && SeaBattle.battleStarted);
        quitGame();
    }

    @Test
    public void fleetIsPlacedAtRandom() throws Exception {
        play(2);
        randomFleet();
        // The level-2 fleet {0, 5, 3, 1, 1} gives 5·1 + 3·2 + 1·3 + 1·4 = 18 cells.
        assertEquals(5 + 6 + 3 + 4, count(BoardSetup.playerGrid, 1));
        quitGame();
    }
}
