/*
 * Stand-in for the Siemens SDK class com.siemens.mp.color_game.TiledLayer: hands on to the MIDP
 * 2.0 TiledLayer that MicroEmulator supplies.
 */
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Image;

public class TiledLayer extends javax.microedition.lcdui.game.TiledLayer {
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }
}
