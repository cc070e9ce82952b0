/*
 * Stand-in for the Siemens SDK class com.siemens.mp.game.Light, the display backlight: a device
 * that is not emulated, so this only keeps whether the light is on.
 */
package com.siemens.mp.game;

public class Light {
    public static boolean on;

    public static void setLightOn() {
        on = true;
    }

    public static void setLightOff() {
        on = false;
    }
}
