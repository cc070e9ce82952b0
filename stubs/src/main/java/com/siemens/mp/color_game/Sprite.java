/*
 * Stand-in for the Siemens SDK class com.siemens.mp.color_game.Sprite: hands on to the MIDP 2.0
 * Sprite that MicroEmulator supplies.
 */
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class Sprite extends javax.microedition.lcdui.game.Sprite {
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }
}
