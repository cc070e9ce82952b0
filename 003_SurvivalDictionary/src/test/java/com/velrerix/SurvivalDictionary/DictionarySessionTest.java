/*
 * Tests the main list's commands and what a restart keeps, and reads the language files straight
 * from the resources. The first test unchecks both settings and checks that the change is stored
 * and applied to the backlight both at once and after a restart. It then visits Info and About and
 * ends the MIDlet through Exit. strings reads a file's UTF strings until the end of the stream,
 * and the second test expects 50 interface strings and 194 phrase strings for each of six
 * languages.
 */
package com.velrerix.SurvivalDictionary;

import static com.velrerix.SurvivalDictionary.Dictionary.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.siemens.mp.game.Light;

/** Settings over a restart, Info, About and Exit, and the language files. */
public class DictionarySessionTest {
    @Test
    public void settingsAreKeptOverARestartAndInfoAboutAndExitShow() throws Exception {
        startAtMainList();
        assertTrue(Light.on);
        command("Settings");
        List settings = list("Settings");
        assertEquals(2, settings.size());
        assertEquals("Sound", settings.getString(0));
        assertEquals("Backlight", settings.getString(1));
        assertTrue(settings.isSelected(0) && settings.isSelected(1));
        settings.setSelectedIndex(0, false);
        settings.setSelectedIndex(1, false);
        // Back alone stores the settings; each flag has its own record, 1 and 2.
        command("Back");
        mainList();
        assertFalse(Light.on);
        assertArrayEquals(new byte[] {0}, record("SurvivalDictionaryRS1", 1));
        assertArrayEquals(new byte[] {0}, record("SurvivalDictionaryRS1", 2));

        restart();
        mainList();
        assertFalse(Light.on);
        command("Settings");
        settings = list("Settings");
        assertFalse(settings.isSelected(0) || settings.isSelected(1));
        command("Back");

        mainList();
        command("Info");
        assertTrue(text(form("Info")).startsWith("Choose a category and a phrase"));
        command("Back");
        mainList();
        command("About");
        assertTrue(form("About").get(0) instanceof ImageItem);
        command("Back");
        mainList();
        command("Exit");
        message("Exit", "Do you want to exit?");
        // No keeps the app running; the second Exit is answered Yes.
        command("No");
        mainList();
        command("Exit");
        message("Exit", "Do you want to exit?");
        command("Yes");
        // Once the MIDlet has ended, the current MIDlet is no longer the dictionary.
        await("the MIDlet ended", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("SurvivalDictionary"));
    }

    /** Counts the strings of a language file; all have text but the interface's unused 8, 16 and 28. */
    static int strings(String file) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/res/lang/" + file));
        // Phrase files lie under application/ and must have text in every string.
        boolean phrases = file.startsWith("application/");
        int count = 0;
        try {
            // Each readUTF reads a two-byte length and then that many bytes, so the loop ends only
            // with EOFException at the end of the file, and count then holds the number of strings
            // read.
            for (;; count++) {
                String text = in.readUTF();
                assertTrue(file + " " + count, text.length() > 0 || !phrases && (count == 8 || count == 16 || count == 28));
            }
        } catch (EOFException end) {
            in.close();
        }
        return count;
    }

    @Test
    public void everyLanguageFileHoldsItsFullCount() throws Exception {
        for (String language : new String[] {"en", "de", "fr", "it", "es", "ru"}) {
            assertEquals(language, 50, strings(language + ".lng"));
            assertEquals(language, 194, strings("application/" + language + ".lng"));
        }
    }
}
