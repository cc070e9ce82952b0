/*
 * Stand-in for the Siemens SDK class com.siemens.mp.color_game.GameCanvas: hands on to the MIDP
 * 2.0 GameCanvas that MicroEmulator supplies.
 */
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
