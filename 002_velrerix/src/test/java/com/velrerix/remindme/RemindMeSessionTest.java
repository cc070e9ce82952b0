/*
 * Starts the app from its MIDlet class, passes the splash, changes two settings and makes a list,
 * then restarts to check that the settings and the list were both stored. Light.on shows whether
 * the backlight setting is applied, both right after Save and again after the restart.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.siemens.mp.game.Light;

/** Start, and settings and lists kept over a restart. */
public class RemindMeSessionTest {
    @Test
    public void splashShowsThenTheMainListAndSettingsSurviveARestart() throws Exception {
        start("com.velrerix.remindme.RemindMeMIDlet");
        await("the splash", () -> current() instanceof MainCanvas);
        // The key is pressed only once the controller reports state 5, which the await names as
        // the splash with its arrow.
        await("the splash with its arrow", () -> MainController.state == 5);
        key(-4);
        assertEquals(Arrays.asList("Shopping", "Travel", "Meetings"), entries(mainList()));
        // The list is made as "Kept" but is found after the restart as "kept", in lower case.
        newList("Kept", "", new String[] {"one"});

        command("Settings");
        List settings = (List) settled("Settings");
        assertEquals(Arrays.asList("Sound", "Backlight", "Show notes"), entries(settings));
        boolean[] flags = new boolean[3];
        settings.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {true, true, true}, flags);
        assertTrue(Light.on);
        settings.setSelectedIndex(1, false);
        settings.setSelectedIndex(2, false);
        command("Save");
        mainList();
        assertFalse(Light.on);
        // The settings record holds one byte per flag, in the list's order: sound still on,
        // backlight and notes off.
        assertArrayEquals(new byte[] {1, 0, 0}, record("SettingsRS", 1));

        restart();
        mainList();
        assertTrue(entries(current()).contains("kept"));
        // The backlight is already off before Settings is opened, so the stored value is applied
        // at start.
        assertFalse(Light.on);
        command("Settings");
        ((List) settled("Settings")).getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {true, false, false}, flags);
        command("Back");
        // with notes switched off a list opens straight away
        select("Shopping");
        settled("Shopping");
        command("Back");
        mainList();
    }
}
