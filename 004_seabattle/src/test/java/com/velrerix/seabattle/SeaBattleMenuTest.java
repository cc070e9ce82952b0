/*
 * Drives the Settings, Help, About and Exit screens from the main menu as a user would. It turns
 * Backlight and Vibration off, then checks the backlight and the stored bytes. It restarts the
 * MIDlet to see those choices read back, then checks the Help, About and Exit texts, answering No
 * before Yes.
 */
package com.velrerix.seabattle;

import static com.velrerix.seabattle.Sea.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.siemens.mp.game.Light;

/** Settings kept over a restart, Help, About and Exit from the main menu. */
public class SeaBattleMenuTest {
    @Test
    public void settingsAreKeptOverARestartAndHelpAboutAndExitShow() throws Exception {
        startAtMainMenu();
        select("Settings");
        List settings = (List) awaitTitle("Settings");
        assertEquals("List \"Settings\": Sound, Backlight, Vibration", describe(settings));
        // All three options start on, and the backlight with them.
        assertTrue(settings.isSelected(0) && settings.isSelected(1) && settings.isSelected(2));
        assertTrue(Light.on);
        settings.setSelectedIndex(1, false);
        settings.setSelectedIndex(2, false);
        command("OK");
        mainMenu();
        assertFalse(Light.on);
        // Record 1 of the store "Sea" keeps one byte per option in list order: Sound on, Backlight
        // and Vibration off.
        assertArrayEquals(new byte[] {1, 0, 0}, record("Sea", 1));

        // restart loads the game's classes anew, so their static fields start afresh and the
        // choices can only come back from the record store.
        restart();
        await("the new main menu", () -> current() instanceof List && "Sea Battle".equals(current().getTitle()));
        assertFalse(Light.on);
        select("Settings");
        settings = (List) awaitTitle("Settings");
        assertTrue(settings.isSelected(0));
        assertFalse(settings.isSelected(1) || settings.isSelected(2));
        command("OK");

        awaitTitle("Sea Battle");
        select("Help");
        Form help = (Form) awaitTitle("How to play");
        assertTrue(help.get(0).toString(), ((javax.microedition.lcdui.StringItem) help.get(0)).getText()
                .startsWith("Place your ten ships"));
        command("OK");
        awaitTitle("Sea Battle");
        select("About");
        Form about = (Form) awaitTitle("About");
        assertTrue(((javax.microedition.lcdui.StringItem) about.get(about.size() - 1)).getText().contains("version 1.0.0"));
        command("OK");
        awaitTitle("Sea Battle");
        select("Exit");
        assertEquals("Exit the application?", ((javax.microedition.lcdui.StringItem) ((Form) awaitTitle("Exit")).get(0)).getText());
        command("No");
        awaitTitle("Sea Battle");
        select("Exit");
        awaitTitle("Exit");
        command("Yes");
        // The class name is compared, not the class itself, since after restart the game's class
        // comes from another class loader.
        await("the MIDlet ended", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("SeaBattle"));
    }
}
