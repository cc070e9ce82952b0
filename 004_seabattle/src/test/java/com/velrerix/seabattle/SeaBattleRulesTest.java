/*
 * Checks the rules partly by calling the board directly and partly by playing. It covers the
 * overlap test against a hand-marked phone sea, a placement rejected beside another ship, and the
 * phone's layouts at each level. It also plays a game that follows one the player won while the
 * phone was hunting a hit ship. The MIDlet is started once at the main menu with sound off.
 */
package com.velrerix.seabattle;

import static com.velrerix.seabattle.Sea.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the battle rests on: placement, fleets, the phone's layout and its hunting. */
public class SeaBattleRulesTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainMenu();
        soundOff();
    }

    /**
     * Treats the grid as 9 rows by 10 columns and gives every cell the value.
     */
    static void fill(byte[][] grid, int value) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 10; col++) {
                grid[row][col] = (byte) value;
            }
        }
    }

    @Test
    public void shipsMayNotOverlapOrTouch() throws Exception {
        BoardSetup board = new BoardSetup();
        fill(BoardSetup.computerGrid, 0);
        // A player's sea full of ships would make every check true if it were consulted, so the
        // false results show only computerGrid counts.
        fill(BoardSetup.playerGrid, 1);
        board.markShip(4, 4, 1, 3, 0);
        // the phone's sea is checked, never the player's, in both directions
        assertTrue(board.overlapsShip(4, 4, 0, 2, 0));
        assertTrue(board.overlapsShip(7, 5, 1, 1, 0));
        assertTrue(board.overlapsShip(2, 3, 1, 2, 0));
        assertFalse(board.overlapsShip(0, 0, 1, 3, 0));
        assertFalse(board.overlapsShip(4, 6, 1, 3, 0));
        assertFalse(board.overlapsShip(8, 0, 0, 4, 0));

        play(0);
        key(PICK);
        await("a boat", () -> showing(6));
        key(PICK);
        await("the boat placed", () -> count(BoardSetup.playerGrid, 1) == 1 && showing(2) && !BattleCanvas.shipPlaced);
        key(PICK);
        await("another boat", () -> showing(6));
        // One RIGHT moves the new boat from column 4 to 5, beside the first.
        key(RIGHT);
        await("the boat beside the first", () -> BattleCanvas.cursorCol == 5);
        key(PICK);
        assertEquals("Ships may not touch each other.", ((javax.microedition.lcdui.Alert) awaitTitle("Not here")).getString());
        // The rejected boat leaves the player's sea with its one cell.
        assertEquals(1, count(BoardSetup.playerGrid, 1));
        await("the game", () -> current() == canvas());
        quitGame();
    }

    @Test(timeout = 60000)
    public void eachLevelHasItsFleetAndThePhoneAlwaysCompletesItsLayout() throws Exception {
        BoardSetup board = new BoardSetup();
        // Cells per level, with levels 1 to 3 here where play uses 0 to 2: {4, 3, 2, 1} gives 4 +
        // 6 + 6 + 4 = 20, {4, 4, 1, 1} gives 19 and {5, 3, 1, 1} gives 18.
        int[] cells = {4 + 6 + 6 + 4, 4 + 8 + 3 + 4, 5 + 6 + 3 + 4};
        for (char level = 1; level <= 3; level++) {
            for (int game = 0; game < 5; game++) {
                // the player's sea still holds the last game's fleet when the phone lays out its own
                fill(BoardSetup.playerGrid, 1);
                board.generateLayout(level);
                assertEquals(cells[level - 1], count(BoardSetup.computerGrid, 1));
                int[] sizes = new int[5];
                for (int ship = 0; ship < 10; ship++) {
                    // Column 3 of each of the ten rows of computerShips holds that ship's size,
                    // and the tally per size must match shipSizes.
                    sizes[BoardSetup.computerShips[ship][3]]++;
                }
                assertArrayEquals(new int[] {0, BoardSetup.shipSizes[1], BoardSetup.shipSizes[2], BoardSetup.shipSizes[3],
                        BoardSetup.shipSizes[4]}, sizes);
            }
        }
        // After the loop shipSizes holds the level-3 fleet, so generateLayout sets it for the
        // level it is given.
        assertArrayEquals(new byte[] {0, 5, 3, 1, 1}, BoardSetup.shipSizes);
    }

    /**
     * Reads the private hunting flag of the phone's player by reflection.
     */
    static boolean hunting() throws Exception {
        Field field = AiPlayer.class.getDeclaredField("hunting");
        field.setAccessible(true);
        return field.getBoolean(BattleCanvas.cpuPlayer);
    }

    static void winGame() throws Exception {
        // firstCell(1) is asked afresh after each shot, and the loop stops when none is left or
        // the game has ended.
        for (int[] ship = firstCell(1); ship != null && !BattleCanvas.gameEnded; ship = firstCell(1)) {
            fireAt(ship[0], ship[1]);
        }
        assertEquals("You won!Play again?", result());
    }

    @Test(timeout = 240000)
    public void gameAfterOneThatEndedMidHuntIsPlayedToItsEnd() throws Exception {
        play(0);
        randomFleet();
        // miss until the phone has hit a ship it has not sunk yet
        while (!hunting()) {
            if (BattleCanvas.gameEnded) {
                // the phone sank the whole fleet with no turn ending mid-hunt: play again
                assertEquals("You lost!Play again?", result());
                command("Yes");
                await("a new ship list", () -> showing(2) && !SeaBattle.battleStarted);
                randomFleet();
            }
            // A shot at water passes the turn to the phone, which may then hit and start hunting.
            int[] water = firstCell(0);
            fireAt(water[0], water[1]);
        }
        winGame();
        command("Yes");
        await("a new ship list", () -> showing(2) && !SeaBattle.battleStarted);
        // The won game ended while the phone was hunting, and the new one must start with that
        // flag cleared.
        assertFalse(hunting());
        randomFleet();
        // Three misses give the phone turns in the new game before the player wins it, so this
        // game is played to its end.
        for (int miss = 0; miss < 3; miss++) {
            int[] water = firstCell(0);
            fireAt(water[0], water[1]);
        }
        winGame();
        command("No");
        mainMenu();
    }
}
