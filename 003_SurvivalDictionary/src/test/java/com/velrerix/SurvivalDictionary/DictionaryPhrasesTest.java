/*
 * Checks the built-in content: the main list of eleven categories, phrases with their
 * translations, the tables of numbers and colours, and switching the source and target languages
 * through Options. startApp launches the app once for the class and checks that the splash thread
 * reached stage 1. Each test starts and ends at the main list. The language test stores its
 * choices as records 3 and 4 of SurvivalDictionaryRS1, and its last step sets English and German
 * again, the pair the other tests' texts are written for.
 */
package com.velrerix.SurvivalDictionary;

import static com.velrerix.SurvivalDictionary.Dictionary.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, categories, phrases and their translations, numbers, colours and the two languages. */
public class DictionaryPhrasesTest {
    @BeforeClass
    public static void startApp() throws Exception {
        start("com.velrerix.SurvivalDictionary.SurvivalDictionary");
        List main = mainList();
        // the splash may pass quicker than a look at the screen: its thread went through to the list
        assertEquals(1, SplashCanvas.stage);
        // Eleven categories, with the personal phrasebook last.
        assertEquals(11, main.size());
        assertEquals("Often heard and said", main.getString(0));
        assertEquals("Personal phrasebook", main.getString(10));
    }

    @Test
    public void phraseIsShownWithItsTranslation() throws Exception {
        mainList();
        select(1);
        List phrases = list("Introducing yourself");
        assertEquals(11, phrases.size());
        onEntry("Introducing yourself", 1, "Detail");
        assertEquals("English: What is your name?\nGerman: Wie heißen Sie?\n", text(form("Introducing yourself")));
        command("Back");
        list("Introducing yourself");
        command("Home");
        mainList();
    }

    @Test
    public void numbersAndColoursAreListed() throws Exception {
        mainList();
        select(0);
        list("Often heard and said");
        // Entries 16 and 17 of the first category open the numbers and colours forms instead of a
        // single phrase.
        onEntry("Often heard and said", 16, "Detail");
        Form numbers = form("Numbers");
        // The first item's label is the target language with the table's name, then one line for
        // each number.
        assertTrue(text(numbers), text(numbers).startsWith("German: Zahlen\n0  null\n1  eins\n2  zwei\n"));
        assertTrue(text(numbers), text(numbers).endsWith("90  neunzig\n100  hundert\n"));
        command("Back");
        list("Often heard and said");
        onEntry("Often heard and said", 17, "Detail");
        Form colours = form("Colours");
        assertTrue(text(colours), text(colours).startsWith("German: Farben\nblau\ngrün\norange\nrot\ngelb\nschwarz"));
        // each colour follows its swatch: blue first, grey last
        int[] pixel = new int[1];
        ((ImageItem) colours.get(2)).getImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF0000FF, pixel[0]);
        ((ImageItem) colours.get(colours.size() - 3)).getImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The last swatch sits third from the end, so two items follow it.
        assertEquals(0xFF808080, pixel[0]);
        command("Back");
        list("Often heard and said");
        command("Home");
        mainList();
    }

    /**
     * source and target are indices into the two choice groups of Options; Save returns to the
     * main list.
     */
    static void languages(int source, int target) throws Exception {
        command("Options");
        Form options = form("Options");
        ((ChoiceGroup) options.get(0)).setSelectedIndex(source, true);
        ((ChoiceGroup) options.get(1)).setSelectedIndex(target, true);
        command("Save");
        mainList();
    }

    @Test
    public void languagesAreChangedAndTheMenusFollowTheSource() throws Exception {
        mainList();
        languages(1, 2);
        List main = mainList();
        // main is the same List object, rewritten in place, so its first string is awaited rather
        // than read once.
        await("German menus", () -> "Oft gehört und gesagt".equals(main.getString(0)));
        assertEquals("Persönlicher Sprachführer", main.getString(10));
        // The source index is stored as one byte in record 3 and the target index in record 4.
        assertArrayEquals(new byte[] {1}, record("SurvivalDictionaryRS1", 3));
        assertArrayEquals(new byte[] {2}, record("SurvivalDictionaryRS1", 4));
        select(5);
        onEntry("Restaurant", 14, "Detail");
        // German is now the source, shown first, and French the target.
        assertEquals("German: Die Rechnung, bitte.\nFrench: L'addition, s'il vous plaît.\n", text(form("Restaurant")));
        command("Back");
        list("Restaurant");
        command("Home");

        mainList();
        // Indices 5 and 4 give Russian as the source and Spanish as the target, as the labels of
        // the form show.
        languages(5, 4);
        await("Russian menus", () -> "Часто слышишь и говоришь".equals(main.getString(0)));
        select(3);
        onEntry("В пути", 0, "Detail");
        assertEquals("Russian: Где вокзал?\nSpanish: ¿Dónde está la estación?\n", text(form("В пути")));
        command("Back");
        list("В пути");
        command("Home");

        mainList();
        // Sets English and German again for the tests that run after this one.
        languages(0, 1);
        await("English menus", () -> "Often heard and said".equals(main.getString(0)));
    }
}
