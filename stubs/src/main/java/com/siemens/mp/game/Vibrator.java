/*
 * Stand-in for the Siemens SDK class com.siemens.mp.game.Vibrator: a device that is not
 * emulated, so a vibration does nothing here.
 */
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int millis) {
    }
}
