/*
 * Runs the MIDlet lifecycle and game restarts: it builds one BoardSetup and one BattleCanvas and
 * reaches the display and menus through its superclass. Game phase lives in static flags spread
 * over this class, BoardSetup, BattleCanvas and AiPlayer. Those flags outlive a single game, so
 * resetGame puts each one back before startGame or newGame runs.
 */
package com.velrerix.seabattle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for Sea Battle
 * @class SeaBattle
 */

public class SeaBattle extends SeaBattleMidlet implements CommandListener, Runnable {
    
    public static boolean battleStarted = false;
    public static boolean gameStarted = false;
    public static boolean gameOver = false;
    public static boolean paused = false;
    
    private BattleCanvas canvas = null;
    private BoardSetup board = null;
    
    /**
     * startApp also runs on resume after pauseApp. The paused flag then keeps the existing game,
     * and only a first start builds it and sets canvas thread state 1.
     */
    public void startApp() {
        if (!paused) {
            createGame();
            canvas.setThreadState((byte)1);
        }
        
        paused = false;
        canvas.isShown = true;
    }
    
    public void pauseApp() {
        paused = true;
        canvas.isShown = false;
        notifyPaused();
    }
    
    public void destroyApp(boolean unconditional) {
        try {
            super.display.setCurrent(null);
            canvas = null;
        } catch (Exception e) {
        }
        notifyDestroyed();
    }
    
    public void run() {
    }
    
    public void commandAction(Command c, Displayable d) {
        super.commandAction(c, d);
    }
    
    public void createGame() {
        try {
            board = new BoardSetup();
            canvas = new BattleCanvas(this, board, Display.getDisplay(this));
            super.display.setCurrent(canvas);
            canvas.isShown = true;
        } catch (Exception e) {
        }
    }
    
    /**
     * Thread state 0 is set before the flags are cleared.
     */
    public void resetGame() {
        canvas.setThreadState((byte)0);
        BoardSetup.setupComplete = false;
        battleStarted = false;
        gameStarted = false;
        gameOver = false;
        BattleCanvas.idle = true;
        BattleCanvas.gameEnded = false;
        BattleCanvas.battleMode = false;
        BattleCanvas.shotHit = false;
        AiPlayer.sunkIndex = -1;
    }
    
    public void restartGame() {
        resetGame();
        startGame();
    }
    
    public void startGame() {
        gameStarted = true;
        canvas.isShown = true;
        BoardSetup.active = false;
        canvas.setThreadState((byte)2);
    }
    
    /**
     * Clears the flags and shows the superclass's main menu instead of starting play.
     */
    public void newGame() {
        resetGame();
        super.display.setCurrent(super.mainMenu);
        canvas.isShown = true;
    }
    
    public void exitApp() {
        try {
            destroyApp(true);
        } catch (Exception e) {
        }
    }
    
    /**
     * Stores the screen in the superclass's previousScreen field.
     */
    public void setNextDisplayable(Displayable d) {
        super.previousScreen = d;
    }
}
