/*
 * Plays Sea Battle with the Sea helpers, pressing keys and reading the canvas and the boards
 * through static fields and reflection. startApp switches the sound off once for the class, and
 * backToMainMenu quits any game a test leaves open, so each test starts at the main menu. The
 * battle test fires at every ship cell of the phone's sea to win. It then sets up the boards so
 * that the phone's next shot sinks the player's last ship. The other tests walk the in-game menu
 * and the red key's prompt to quit.
 */
package com.velrerix.seabattle;

import static com.velrerix.seabattle.Sea.*;
import static harness.Phone.*;
import static org.junit.Assert.*;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The battle, its end won and lost, and the menus during a game. */
public class SeaBattleBattleTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainMenu();
        soundOff();
    }

    @After
    public void backToMainMenu() throws Exception {
        if (current() != SeaBattleMidlet.mainMenu) {
            quitGame();
        }
    }

    @Test
    public void battleIsFoughtToAWinAndPlayedAgainThenLost() throws Exception {
        play(0);
        randomFleet();
        // SWITCH toggles between the player's fleet, state 7, and the target sea, state 8.
        press(SWITCH, "own fleet", () -> showing(7));
        press(SWITCH, "the target sea", () -> showing(8));

        // A water cell holds 0; fireAt waits for the phone's reply before it returns, because a
        // miss, marked 2, passes the turn.
        int[] water = firstCell(0);
        int shots = phoneShots();
        fireAt(water[0], water[1]);
        assertEquals(2, BoardSetup.computerGrid[water[0]][water[1]]);
        assertTrue("a miss passes the turn", phoneShots() > shots);

        // the fleet of a captain: one ship of four, two of three, three of two, four of one
        for (int[] ship = firstCell(1); ship != null; ship = firstCell(1)) {
            shots = phoneShots();
            int left = canvasField("playerCellsLeft");
            fireAt(ship[0], ship[1]);
            assertEquals("a hit keeps the turn", shots, phoneShots());
            // a hit is 3; the last hit of a ship turns all its cells to 4 and counts it sunk
            int cell = BoardSetup.computerGrid[ship[0]][ship[1]];
            assertEquals(cell == 4 ? left - 1 : left, canvasField("playerCellsLeft"));
            assertTrue(cell == 3 || cell == 4);
        }
        // Every ship counted as sunk has brought the count down to zero.
        assertEquals(0, canvasField("playerCellsLeft"));
        // result joins the form's text items with nothing between them.
        assertEquals("You won!Play again?", result());

        command("Yes");
        // A new game at the same level starts from a fresh ship list, with all four one-cell ships
        // still to place.
        await("a new ship list", () -> showing(2) && BattleCanvas.shipCounts[1] == 4 && !SeaBattle.battleStarted);
        assertEquals(0, count(BoardSetup.playerGrid, 1));
        randomFleet();
        // the player's last ship afloat is a boat, the one cell the phone has not fired at yet
        AiPlayer.shipsRemaining = 1;
        SeaBattleRulesTest.fill(BoardSetup.playerGrid, 2);
        // One cell of the player's first ship is set back to 1, so it is the only cell left to
        // fire at.
        BoardSetup.playerGrid[BoardSetup.playerShips[0][0]][BoardSetup.playerShips[0][1]] = 1;
        water = firstCell(0);
        aim(water[0], water[1]);
        // The key is pressed directly, because fireAt would wait for the target sea, which never
        // shows again once the game has ended.
        key(FIRE);
        assertEquals("You lost!Play again?", result());
        command("No");
        mainMenu();
    }

    @Test
    public void gameMenuResumesRestartsAndShowsSettingsHelpAndExit() throws Exception {
        play(1);
        randomFleet();
        key(MENU);
        // describe gives the screen's kind, its title and its entries in order.
        assertEquals("List \"Menu\": Resume, New game, Settings, Help, Exit", describe(awaitTitle("Menu")));
        select("Resume");
        await("the game", () -> showing(8));

        key(MENU);
        select("Settings");
        awaitTitle("Settings");
        // OK in Settings returns to the game menu, not to the game.
        command("OK");
        awaitTitle("Menu");
        select("Help");
        assertEquals("3: switch between your fleet and the enemy sea.\n2, 4, 6, 8 or the arrows: aim. 5: fire.",
                text(awaitTitle("Help")));
        command("OK");
        awaitTitle("Menu");
        select("New game");
        assertEquals("Restart the game?", text(awaitTitle("New game")));
        // No keeps the current game and returns to the target sea.
        command("No");
        await("the game", () -> showing(8));
        key(MENU);
        select("New game");
        awaitTitle("New game");
        command("Yes");
        await("a new ship list", () -> showing(2) && !SeaBattle.battleStarted);

        randomFleet();
        key(MENU);
        select("Exit");
        assertEquals("Quit the game?", text(awaitTitle("Exit")));
        command("No");
        await("the game", () -> showing(8));
        key(MENU);
        select("Exit");
        awaitTitle("Exit");
        command("Yes");
        mainMenu();
    }

    @Test
    public void redKeyAsksToQuitTheGame() throws Exception {
        play(2);
        randomFleet();
        // The red key opens the same Exit prompt as Exit in the game menu.
        key(RED);
        assertEquals("Quit the game?", text(awaitTitle("Exit")));
        command("No");
        await("the game", () -> current() == canvas());
        key(RED);
        awaitTitle("Exit");
        command("Yes");
        mainMenu();
    }
}
