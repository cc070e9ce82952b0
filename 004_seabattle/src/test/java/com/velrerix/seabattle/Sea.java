package com.velrerix.seabattle;

import static harness.Phone.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;

/** Starts Sea Battle and plays it by its keys, for the tests of this part. */
class Sea {
    /**
     * Key codes as the canvas receives them.
     */
    static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, MENU = -4, RED = -12;
    /**
     * 51 and 53 are the character codes of '3' and '5'. Each key does two jobs, depending on the
     * screen.
     */
    static final int PICK = 51, ROTATE = 53, FIRE = 53, SWITCH = 51;
    static final String[] LEVELS = {"Captain", "Commodore", "Admiral"};

    static void startAtMainMenu() throws Exception {
        start("com.velrerix.seabattle.SeaBattle");
        mainMenu();
    }

    static List mainMenu() throws Exception {
        // Compared by identity with the MIDlet's own main menu list.
        await("the main menu", () -> current() == SeaBattleMidlet.mainMenu);
        return SeaBattleMidlet.mainMenu;
    }

    /** Switches the sound off in the settings: its tunes hold up every shot. */
    static void soundOff() throws Exception {
        select("Settings");
        ((List) awaitTitle("Settings")).setSelectedIndex(0, false);
        command("OK");
        mainMenu();
    }

    /**
     * Read by reflection from the running MIDlet; a missing field fails the test.
     */
    static BattleCanvas canvas() {
        try {
            Field field = SeaBattle.class.getDeclaredField("canvas");
            field.setAccessible(true);
            return (BattleCanvas) field.get(MIDletBridge.getCurrentMIDlet());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the canvas, such as its screen state or the ships left to sink. */
    static int canvasField(String name) {
        try {
            Field field = BattleCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(canvas());
            // A boolean field reads as 1 or 0, so one helper serves both flags and numbers.
            return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean showing(int screenState) {
        return current() == canvas() && canvasField("state") == screenState;
    }

    /** Starts a game at a level and waits for the ship list. */
    static void play(int level) throws Exception {
        mainMenu();
        select("Play");
        select(LEVELS[level]);
        // State 2 alone is not enough; the ship counts must be filled in too.
        await("the ship list", () -> showing(2) && BattleCanvas.shipCounts[1] > 0);
    }

    /** Presses a key and waits until the game shows its effect. */
    static void press(int key, String effect, BooleanSupplier done) throws Exception {
        key(key);
        await(effect, done);
    }

    static void randomFleet() throws Exception {
        key(MENU);
        select("Random placement");
        await("the target sea", () -> showing(8) && SeaBattle.battleStarted);
    }

    /** Moves the target pointer to a cell with the arrow keys. */
    static void aim(final int row, final int col) throws Exception {
        // Steps one cell at a time, rows before columns, waiting after each step so key presses do
        // not pile up.
        while (BattleCanvas.cursorRow != row || BattleCanvas.cursorCol != col) {
            final int r = BattleCanvas.cursorRow, c = BattleCanvas.cursorCol;
            int key = row < r ? UP : row > r ? DOWN : col < c ? LEFT : RIGHT;
            press(key, "the pointer moved", () -> BattleCanvas.cursorRow != r || BattleCanvas.cursorCol != c);
        }
    }

    /** The game thread has no key waiting and is not working one off. */
    static boolean settled() {
        try {
            Field field = BattleCanvas.class.getDeclaredField("gameThread");
            field.setAccessible(true);
            StackTraceElement[] stack = ((Thread) field.get(canvas())).getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getMethodName().startsWith("handle") || stack[i].getMethodName().equals("resolveShot")) {
                    return false;
                }
            }
            return canvasField("threadState") == 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The cells of the player's sea the phone has fired at: missed, hit, or of a sunk ship. */
    static int phoneShots() {
        return count(BoardSetup.playerGrid, 2) + count(BoardSetup.playerGrid, 3) + count(BoardSetup.playerGrid, 4);
    }

    /** Fires at a cell of the phone's sea and waits until the shot, and the phone's turn after a miss, are over. */
    static void fireAt(final int row, final int col) throws Exception {
        aim(row, col);
        // Taken before firing, to tell when the phone has fired back.
        final int shots = phoneShots();
        final byte before = BoardSetup.computerGrid[row][col];
        press(FIRE, "the shot", () -> BoardSetup.computerGrid[row][col] != before);
        // A miss leaves 2 and passes the turn, so this waits for the phone's shot or the end of
        // the game.
        if (BoardSetup.computerGrid[row][col] == 2) {
            await("the phone's shot", () -> phoneShots() > shots || BattleCanvas.gameEnded);
        }
        await("the turn back", () -> settled() && (BattleCanvas.gameEnded || showing(8)));
    }

    /** Leaves a game, wherever it is, for the main menu. */
    static void quitGame() throws Exception {
        // Waits until the canvas is not busy, or until a form such as the end of a game is
        // showing.
        await("the game", () -> current() == canvas() && canvasField("busy") == 0 || current() instanceof javax.microedition.lcdui.Form);
        if (current() == canvas()) {
            key(MENU);
            select("Exit");
            awaitTitle("Exit");
        }
        // On the end form, No returns to the menu; during a game, Yes confirms the exit.
        command(BattleCanvas.gameEnded ? "No" : "Yes");
        mainMenu();
    }

    /** The first cell of the phone's sea that holds the value, or null. */
    static int[] firstCell(int value) {
        // Both seas are 9 rows by 10 columns.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 10; col++) {
                if (BoardSetup.computerGrid[row][col] == value) {
                    return new int[] {row, col};
                }
            }
        }
        return null;
    }

    static String text(javax.microedition.lcdui.Displayable screen) {
        StringBuffer text = new StringBuffer();
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) screen;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.StringItem) {
                text.append(((javax.microedition.lcdui.StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /** Waits for the form that ends the game, and returns its text. */
    static String result() throws Exception {
        await("the end of the game", () -> BattleCanvas.gameEnded && current() instanceof javax.microedition.lcdui.Form
                && text(current()).endsWith("Play again?"));
        return text(current());
    }

    static int count(byte[][] grid, int value) {
        int count = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 10; col++) {
                count += grid[row][col] == value ? 1 : 0;
            }
        }
        return count;
    }
}
